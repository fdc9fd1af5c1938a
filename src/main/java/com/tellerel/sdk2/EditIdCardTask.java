/*
 * Sends a name, an id card number, a code and a session id to the edit-id-card endpoint and
 * reports the outcome to a RequestListener. doInBackground packs the four fields into one JSON
 * object, encrypts it with RequestUtils.aesEcb, and posts it as value alongside AppConfig.memberId
 * and AppConfig.token. onResult maps the reply's Code: 1 delivers the message to onSuccess, 100
 * triggers logout handling in KyzhLib, and any other code delivers the message as an error.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑身份
 */
public final class EditIdCardTask implements RequestTask{
    public final String name;
    public final String idCard;
    /**
     * A request field only; inside onResult a local Code variable with the same name shadows it.
     */
    public final String code;
    public final String sessionId;
    public final RequestListener listener;

    @Override
    public Object doInBackground(int taskId, Object param) {
        try {
            HashMap params = new HashMap<>();
            Map<String,String> values = new HashMap<>();
            values.put("name", name);
            values.put("idcard", idCard);
            values.put("code", code);
            values.put("sessionid", sessionId);
            // The encrypted JSON uses the lower-case keys idcard and sessionid, not the field
            // names, so renaming a field does not change what is sent.
            String value = RequestUtils.aesEcb(new Gson().toJson(values));
            params.put("value", value);
            params.put("member_id", AppConfig.memberId);
            params.put("token", AppConfig.token);
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.editIdCardUrl, params);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning an empty string keeps the task from throwing. onResult then fails to parse
            // it and reports through the catch branch.
            return "";
        }
    }

    @Override
    public void onStart(int taskId) {

    }

    @Override
    public void onPrepare(int taskId, Object param) {
        LogU.getInstance("NET").e( "onTaskPrepare:editIdCard "+  param );
    }

    @Override
    public void onProgress(int taskId, Object... param) {
        LogU.getInstance("NET").e("onTaskProgress:editIdCard " + param);
    }

    @Override
    public void onResult(int taskId, Object param) {
        LogU.getInstance("NET").e("onTaskResult: " + param);
        try {
            Code code = new Gson().fromJson(param.toString(), Code.class);
            if (code.getCode() == 1) {
                listener.onSuccess( code.getMessage());
            }else if (code.getCode() == 100) {
                if (KyzhLib.logoutListener != null) {
                    KyzhLib.logoutListener.success();
                }else {
                    KyzhLib.cleanData();
                    System.exit(0);
                }
            } else {
                listener.error(code.getMessage() );
            }
        }catch (Exception e){
            LogU.getInstance("NET").e( "解析异常:editIdCard " + e.getMessage());
            // The listener's message carries ":0", while the log line names editIdCard, so the two
            // texts differ for the same failure.
            listener.error("解析异常:0 " + e.getMessage());
        }
    }

    public EditIdCardTask(String name, String idCard, String code, String sessionId, RequestListener listener) {
        this.name = name;
        this.idCard = idCard;
        this.code = code;
        this.sessionId = sessionId;
        this.listener = listener;
    }
}
