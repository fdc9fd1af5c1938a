/*
 * Fetches the SDK configuration for the current app and member and hands it to a RequestListener.
 * doInBackground posts four plain form fields to the base URL itself, where the "ct" and "ac"
 * values select the action instead of a path. This request is not signed and has no aesEcb step,
 * unlike the login tasks. onResult parses the reply as a Config and calls onSuccess with its data
 * when the code is 1, or error with its message otherwise.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

// 配置请求任务
public final class ConfigRequestTask implements RequestTask {
    public final RequestListener listener;

    public ConfigRequestTask(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(int taskCode) {

    }

    @Override
    public void onPrepare(int taskCode, Object param) {
        LogU.getInstance("NET").e("onTaskPrepare:GetConfig " + param);
    }

    @Override
    public void onProgress(int taskCode, Object... values) {
        LogU.getInstance("NET").e("onTaskProgress: " + values);
    }

    @Override
    public Object doInBackground(int taskCode, Object param) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("ct","sdk2023");
            map.put("ac","config");
            map.put("member_id", AppConfig.memberId);
            map.put("appid", AppConfig.appId);
            // AppConfig.memberId and appId are read only at this moment, so whatever they hold
            // when the task runs is what gets sent.
            return HttpUtils.post(ApiUrls.BASE_URL,map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result makes Gson return null in onResult, and the getCode call there throws
        // into the catch branch.
        return "";
    }

    @Override
    public void onResult(int taskCode, Object response) {
        LogU.getInstance("NET").e("onTaskResult:GetConfig " + response);
        try {
            Config config = new Gson().fromJson(response.toString(), Config.class);
            if (config.getCode() == 1) {
                listener.onSuccess(config.getData());
            } else {
                // 错误
                listener.error(config.getMessage());
            }
        } catch (Exception e) {
            // This failure path only informs the listener and writes no log line, unlike the other
            // tasks.
            listener.error("get config error" + e.getMessage());
        }
    }
}
