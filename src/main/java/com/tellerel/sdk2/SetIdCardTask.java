/*
 * Submits a name and an id card number for verification and relays the result to a
 * RequestListener. Both values go into a JSON map that RequestUtils.aesEcb encrypts; the result is
 * posted as value with AppConfig.token and AppConfig.memberId. onResult treats code 1 as success
 * with the server message. Every other code, 100 included, is reported as an error, and there is
 * no logout handling.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证身份 服务器
 */
public final class SetIdCardTask implements RequestTask{
    public final String name;
    public final String idCard;
    public final RequestListener listener;

    @Override
    public Object doInBackground(int taskId, Object param) {
        try {
            Map<String,String> values = new HashMap<>();
            values.put("name", name);
            values.put("idcard", idCard);
            // Encryption happens before params is built, so if aesEcb throws, nothing is posted
            // and an empty string is returned.
            String value = RequestUtils.aesEcb(new Gson().toJson(values));
            HashMap params = new HashMap<>();
            params.put("token", AppConfig.token);
            params.put("value", value);
            params.put("member_id", AppConfig.memberId);
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.setIdCardUrl, params);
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
        LogU.getInstance("NET").e("onTaskPrepare: setIdCard" + param);
    }

    @Override
    public void onProgress(int taskId, Object... param) {
        LogU.getInstance("NET").e("onTaskProgress: setIdCard" + param);
    }

    @Override
    public void onResult(int taskId, Object param) {
        LogU.getInstance("NET").e( "onTaskResult: setIdCard"+  param );
        try {
            Code code = new Gson().fromJson(param.toString(), Code.class);
            if (code.getCode() == 1) {
                // Success passes the server message, not any data field.
                listener.onSuccess(code.getMessage());
            }else {
                listener.error(code.getMessage());
            }
        }catch (Exception e){
            // The listener gets the bare exception message, without the 解析异常 prefix the other
            // tasks add, and it is called before the log line.
            listener.error(e.getMessage());
            LogU.getInstance("NET").e( "解析异常:setIdCard " + e.getMessage());
        }
    }

    public SetIdCardTask(String name, String idCard, RequestListener listener) {
        this.name = name;
        this.idCard = idCard;
        this.listener = listener;
    }
}
