/*
 * Fetches the 浮标 data for a given token and delivers it to a RequestListener as a UserBallBean.
 * doInBackground posts the token and AppConfig.memberId as plain form fields. On code 1, onResult
 * decrypts the reply's data with RequestUtils.aesEcbDecode and parses the decrypted JSON into
 * UserBallBean. Code 100 takes the KyzhLib logout path, and other codes report the server message
 * as an error.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.UserBallBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

/**
 * 获取浮标数据
 */
public final class FloatInfoTask implements RequestTask{
    /**
     * Supplied by the caller rather than read from AppConfig.token, as most of the other tasks
     * here do.
     */
    public final String token;
    public final RequestListener listener;

    @Override
    public Object doInBackground(int taskId, Object param) {
        try {
            HashMap params = new HashMap<>();
            params.put("token", token);
            params.put("member_id", AppConfig.memberId);
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.floatInfoUrl, params);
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
        LogU.getInstance("NET").e( "onTaskPrepare:floatInfo " + param);
    }

    @Override
    public void onProgress(int taskId, Object... param) {
        LogU.getInstance("NET").e( "onTaskProgress:floatInfo "+  param );
    }

    @Override
    public void onResult(int taskId, Object param) {
        try {
            Code code = new Gson().fromJson(param.toString(), Code.class);
            if (code.getCode() == 1) {
                // The data field arrives encrypted, so it must be decrypted before Gson can parse
                // it. A bad cipher text or malformed JSON ends in the catch below as a parse
                // error.
                String data = RequestUtils.aesEcbDecode(code.getData());
                LogU.getInstance("NET").e( "floatInfo: " + data );
                UserBallBean ball = new Gson().fromJson(data, UserBallBean.class);
                // onSuccess receives a UserBallBean object here, not a message string.
                listener.onSuccess(ball);
            }else if (code.getCode() == 100) {
                if (KyzhLib.logoutListener != null) {
                    KyzhLib.logoutListener.success();
                }else {
                    KyzhLib.cleanData();
                    System.exit(0);
                }
            }else {
                listener.error(code.getMessage());
            }
        }catch (Exception e){
            LogU.getInstance("NET").e("解析异常:floatInfo " + e.getMessage());
            listener.error("解析异常:floatInfo " + e.getMessage());
        }
    }

    public FloatInfoTask(String token, RequestListener listener) {
        this.token = token;
        this.listener = listener;
    }
}
