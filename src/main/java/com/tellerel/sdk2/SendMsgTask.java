/*
 * Requests a verification code for a phone number and reports the server's reply to a
 * RequestListener. Instead of encrypting a payload, doInBackground signs the request. It takes a
 * timestamp from RequestUtils.getTime, computes an MD5 over phone, type, that time and a fixed
 * suffix, and posts all of them with AppConfig.memberId. onResult treats code 1 as success and
 * passes getData, sends code 100 to KyzhLib logout, and reports the message for anything else.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

/**
 * 发送验证码
 */
public final class SendMsgTask implements RequestTask{
    public final String phone;
    /**
     * Sent as-is and also part of the signed text, so changing it changes the sign.
     */
    public final String type;
    public final RequestListener listener;

    @Override
    public Object doInBackground(int taskId, Object param) {
        try {
            HashMap params = new HashMap<>();
            // The time is read once so that the value sent and the value signed are identical;
            // reading it twice could make them disagree.
            String time = RequestUtils.getTime();
            params.put("phone", phone);
            params.put("time", time);
            params.put("type", type);
            // Concatenation order is phone, type, time, then the constant. For example, phone "1",
            // type "2" and time "3" give signed text starting "123".
            String sign = RequestUtils.md5(phone + type + time + "YOUR_SIGN_KEY");
            params.put("sign", sign);
            params.put("member_id", AppConfig.memberId);
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.sendMsgUrl, params);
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
        LogU.getInstance("NET").e("onTaskProgress: sendMsg" + param);
    }

    @Override
    public void onResult(int taskId, Object param) {
        LogU.getInstance("NET").e("onTaskResult: " + param);
        try {
            Code code = new Gson().fromJson(param.toString(), Code.class);
            if (code.getCode() == 1) {
                // Unlike most of the other tasks, success delivers code.getData() rather than the
                // message.
                listener.onSuccess(code.getData());
            } else if (code.getCode() == 100) {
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
            LogU.getInstance("NET").e( "解析异常: sendMsg"+e.getMessage());
            // Reached when the reply is malformed, or when it is the empty string from a failed
            // post, which Gson parses to null.
            listener.error("解析异常: " + e.getMessage());
        }
    }

    public SendMsgTask(String phone, String type, RequestListener listener) {
        this.phone = phone;
        this.type = type;
        this.listener = listener;
    }
}
