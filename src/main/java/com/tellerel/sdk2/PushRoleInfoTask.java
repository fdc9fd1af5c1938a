/*
 * Uploads role info together with the logged-in user's uid and token, and reports plain success or
 * failure to a NoticeListener. The role object arrives as the param of doInBackground and is
 * serialized with Gson into the role field. onResult only distinguishes code 1 from everything
 * else; this task has no code 100 logout branch.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.listener.NoticeListener;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

/**
 * 提交角色信息到服务器
 */
public final class PushRoleInfoTask implements RequestTask{
    public final NoticeListener listener;

    @Override
    public Object doInBackground(int taskId, Object param) {
        try {
            HashMap params = new HashMap<>();
            // uid and token come from AppConfig.userInfo, not AppConfig.token. If userInfo is
            // null, the resulting exception is caught and an empty string is returned.
            params.put("uid", AppConfig.userInfo.getUid());
            params.put("member_id", AppConfig.memberId);
            params.put("token", AppConfig.userInfo.getToken());
            // Whatever object is passed as param becomes JSON; a null param serializes to the text
            // "null".
            params.put("role", new Gson().toJson(param));
            return HttpUtils.post(ApiUrls.BASE_URL + ApiUrls.pushRoleInfoUrl, params);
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
        LogU.getInstance("NET").e("onTaskPrepare: pushRoleInfo" + param);
    }

    @Override
    public void onProgress(int taskId, Object... param) {
        LogU.getInstance("NET").e("onTaskProgress:pushRoleInfo " + param);
    }

    @Override
    public void onResult(int taskId, Object param) {
        LogU.getInstance("NET").e("onTaskResult: " + param);
        try {
            Code code = new Gson().fromJson(param.toString(), Code.class);
            if (code.getCode() == 1) {
                // NoticeListener.success takes no argument, so the server message is dropped on
                // success.
                listener.success();
            }else {
                listener.error(code.getMessage());
            }
        }catch (Exception e){
            LogU.getInstance("NET").e( "解析异常: pushRoleInfo" + e.getMessage());
            // Reached for malformed replies and for the empty string returned after a failed post.
            listener.error("解析异常: " + e.getMessage());
        }
    }

    public PushRoleInfoTask(NoticeListener listener) {
        this.listener = listener;
    }
}
