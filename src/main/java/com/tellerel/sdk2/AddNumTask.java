/*
 * Submits a user name to the add-number endpoint and routes the server's JSON reply to a
 * RequestListener. doInBackground wraps the name in a JSON map, encrypts it with
 * RequestUtils.aesEcb, and posts it together with the shared AppConfig member id and token.
 * onResult parses the reply as a Code and branches on its numeric code: 1 passes the message to
 * onSuccess, 100 ends the session through KyzhLib, and anything else goes to error.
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
 * 小号提交接口
 */
public final class AddNumTask implements RequestTask{
    /**
     * Sent as user_name inside the encrypted value, never as a form field of its own.
     */
    public final String userName;
    public final RequestListener listener;

    @Override
    public Object doInBackground(int taskId, Object param) {
        try {
            HashMap params = new HashMap<>();
            Map<String,String> values = new HashMap<>();
            values.put("user_name", userName);
            // Only the JSON map is encrypted; member_id and token are put into params unencrypted
            // beside it.
            String value = RequestUtils.aesEcb(new Gson().toJson(values));
            params.put("value", value);
            params.put("member_id", AppConfig.memberId);
            params.put("token", AppConfig.token);
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.addNumUrl, params);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or posting yields an empty string instead of throwing, so
            // the task always returns a value.
            return "";
        }
    }

    @Override
    public void onStart(int taskId) {

    }

    @Override
    public void onPrepare(int taskId, Object param) {
        LogU.getInstance("NET").e( "onTaskPrepare:addNum "+ param );
    }

    @Override
    public void onProgress(int taskId, Object... param) {
        LogU.getInstance("NET").e( "onTaskProgress:addNum "+  param );
    }

    @Override
    public void onResult(int taskId, Object param) {
        LogU.getInstance("NET").e( "onTaskResult:addNum "+  param );
        try {
            Code code = new Gson().fromJson(param.toString(), Code.class);
            // Code 100 hands control to KyzhLib.logoutListener if one is registered; otherwise
            // stored data is cleared and the process exits with status 0, so no RequestListener
            // callback fires in that branch.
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
                listener.error( code.getMessage() );
            }
        }catch (Exception e){
            // If the post failed and returned "", Gson parses it to null, getCode throws, and the
            // listener receives this parse error instead.
            LogU.getInstance("NET").e( "解析异常:addNum " + e.getMessage());
            listener.error("解析异常:21 " + e.getMessage());
        }
    }

    public AddNumTask(String userName, RequestListener listener) {
        this.userName = userName;
        this.listener = listener;
    }
}
