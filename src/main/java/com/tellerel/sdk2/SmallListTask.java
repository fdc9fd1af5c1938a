/*
 * Fetches the 小号 list for the current account using AppConfig.token and AppConfig.memberId and
 * passes it to a RequestListener. onResult parses the reply directly as SmallBean. On code 1,
 * getData goes to onSuccess; code 100 runs KyzhLib's logout path; other codes report the server
 * message through error.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.SmallBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

/**
 * 获取小号
 */
public final class SmallListTask implements RequestTask{
    /**
     * The only state; request inputs are read from AppConfig when doInBackground runs.
     */
    public final RequestListener listener;

    @Override
    public Object doInBackground(int taskId, Object param) {
        try {
            HashMap params = new HashMap<>();
            params.put("token", AppConfig.token);
            params.put("member_id", AppConfig.memberId);
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.smallListUrl, params);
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
        LogU.getInstance("NET").e("onTaskPrepare: getSmallList" + param);
    }

    @Override
    public void onProgress(int taskId, Object... param) {
        LogU.getInstance("NET").e("onTaskProgress: getSmallList" + param);
    }

    @Override
    public void onResult(int taskId, Object param) {
        LogU.getInstance("NET").e( "onTaskResult: " + param );
        try {
            // Parsed as SmallBean rather than Code, so getData already carries that bean's list
            // type.
            SmallBean code = new Gson().fromJson(param.toString(), SmallBean.class);
            if (code.getCode() == 1) {
                listener.onSuccess(code.getData());
            } else if (code.getCode() == 100) {
                if (KyzhLib.logoutListener != null) {
                    KyzhLib.logoutListener.success();
                }else {
                    KyzhLib.cleanData();
                    // Runs only when no logoutListener exists: data is cleared first and then the
                    // process ends, so the RequestListener never hears back.
                    System.exit(0);
                }
            }else {
                listener.error(code.getMessage());
            }
        }catch (Exception e){
            LogU.getInstance("NET").e( "解析异常:getSmallList " + e.getMessage());
            // A failed post returns "", Gson parses it to null, getCode throws, and this message
            // reaches the listener.
            listener.error("解析异常: " + e.getMessage());
        }
    }

    public SmallListTask(RequestListener listener) {

        this.listener = listener;
    }
}
