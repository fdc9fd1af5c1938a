/*
 * Sends a password change for one user and reports the outcome to a RequestListener.
 * doInBackground builds a parameter map with a timestamp, the app identifiers and a signature,
 * turns it into JSON with Gson, and passes that string through RequestUtils.aesEcb. It then posts
 * the result as the only "value" field to the change-password path. onResult parses the reply text
 * as a LoginBean and routes it by its code. All fields are final, so each instance carries one
 * request's values.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

public final class ChangePasswordTask implements RequestTask {
    /**
     * Receives the reply's data on success, or a message string on any failure, including parse
     * failures.
     */
    public final RequestListener listener;
    public final String newPassword;
    public final String userName;

    public ChangePasswordTask(String newPassword, String userName, RequestListener listener) {
        this.newPassword = newPassword;
        this.userName = userName;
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
            String time = RequestUtils.getTime();
            map.put("repasswd", newPassword);
            map.put("user_name", userName);
            map.put("passwd", newPassword);
            map.put("time", time);
            map.put("appid", AppConfig.appId);
            map.put("member_id", AppConfig.memberId);
            // The signature is computed from userName, newPassword twice, appId and memberId; the
            // time value is sent in the map but is not one of its inputs.
            String sign = RequestUtils.getHttpSign(userName,newPassword,newPassword, AppConfig.appId, AppConfig.memberId);
            map.put("sign", sign);
            String json = new Gson().toJson(map);
            // The server gets a single form field named "value" rather than the individual keys,
            // so only the aesEcb output of the whole JSON is posted.
            String encryptValue = RequestUtils.aesEcb(json);
            HashMap<String, String> map2 = new HashMap<>();
            map2.put("value", encryptValue);
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.CHANGE_PASSWORD_PATH, map2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If anything above throws, the response becomes the empty string; Gson yields null for
        // empty text, so onResult ends up in its catch branch and the listener gets an error.
        return "";
    }

    @Override
    public void onResult(int taskCode, Object response) {
        LogU.getInstance("NET").e("onTaskResult: " + response);
        try {
            LoginBean loginBean = new Gson().fromJson(response.toString(), LoginBean.class);
            // A parsed code of 1 sends getData() to onSuccess; any other value, for example 0,
            // sends the server's message to error.
            if (loginBean.getCode() == 1) {
                listener.onSuccess(loginBean.getData());
            } else {
                // 错误
                listener.error(loginBean.getMessage());
            }
        } catch (Exception e) {
            listener.error("解析异常: " + e.getMessage());
            // The number in this log text tells this task's parse failure apart from the same
            // failure in the other tasks.
            LogU.getInstance("NET").e("解析异常7: " + e.getMessage());
        }
    }
}
