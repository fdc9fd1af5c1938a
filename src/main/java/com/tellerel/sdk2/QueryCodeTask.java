/*
 * Asks the server for a code tied to the configured member and hands the result to a
 * RequestListener. doInBackground posts only member_id, unsigned and as a plain form field, to the
 * query-code path. onResult parses the reply as a Code and calls onSuccess with its data when the
 * code is 1, or error with its message otherwise.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

public final class QueryCodeTask implements RequestTask {
    public final RequestListener listener;

    public QueryCodeTask(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(int taskCode) {

    }

    @Override
    public void onPrepare(int taskCode, Object param) {
        LogU.getInstance("NET").e("onTaskPrepare: " + param);
    }

    @Override
    public void onProgress(int taskCode, Object... values) {
        LogU.getInstance("NET").e("onTaskProgress: " + values);
    }

    @Override
    public Object doInBackground(int taskCode, Object param) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("member_id", AppConfig.memberId);
            // No appid, time or sign is sent, so the request depends only on AppConfig.memberId as
            // it stands when this runs.
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.QUERY_CODE_PATH, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onResult(int taskCode, Object response) {
        LogU.getInstance("NET").e("onTaskResult: " + response);
        try {
            Code code = new Gson().fromJson(response.toString(), Code.class);
            if (code.getCode() == 1) {
                listener.onSuccess(code.getData());
            } else {
                // 错误
                listener.error(code.getMessage());
            }
        } catch (Exception e) {
            // Also reached when the post failed: the empty string parses to null and getCode
            // throws.
            listener.error("解析异常: " + e.getMessage());
            LogU.getInstance("NET").e("解析异常9: " + e.getMessage());
        }
    }
}
