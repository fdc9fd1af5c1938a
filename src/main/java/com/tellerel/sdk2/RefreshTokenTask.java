/*
 * Exchanges a token for fresh login data. doInBackground posts the given token with
 * AppConfig.memberId. onResult parses the reply as LoginBean and passes getData to onSuccess when
 * the code is 1. Every other code, 100 included, goes to error, so this task never triggers the
 * KyzhLib logout path or exits the process.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

/**
 * 刷新token
 */
public final class RefreshTokenTask implements RequestTask{
    /**
     * The token to refresh, sent unencrypted as a form field.
     */
    public final String token;
    public final RequestListener listener;

    @Override
    public Object doInBackground(int taskId, Object param) {
        try {
            HashMap params = new HashMap<>();
            params.put("token", token);
            params.put("member_id", AppConfig.memberId);
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.refreshTokenUrl, params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onStart(int taskId) {

    }

    @Override
    public void onPrepare(int taskId, Object param) {
        LogU.getInstance("NET").e("onTaskPrepare: " + param);
    }

    @Override
    public void onProgress(int taskId, Object... param) {
        LogU.getInstance("NET").e("onTaskProgress: refreshToken" + param);
    }

    @Override
    public void onResult(int taskId, Object param) {
        try {
            LoginBean code = new Gson().fromJson(param.toString(), LoginBean.class);
            if (code.getCode() == 1) {
                // Nothing here writes the new data into AppConfig; storing it is up to the
                // listener.
                listener.onSuccess(code.getData());
            }else {
                listener.error(code.getMessage());
            }
        }catch (Exception e){
            LogU.getInstance("NET").e("解析异常:refreshToken " + e.getMessage());
            listener.error("解析异常:11refreshToken " + e.getMessage());
        }
    }

    public RefreshTokenTask(String token, RequestListener listener) {
        this.token = token;
        this.listener = listener;
    }
}
