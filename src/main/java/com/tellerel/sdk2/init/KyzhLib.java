/*
 * Static home for the logout hook and the session reset. SDKAPI.init installs the hook, whose
 * success path calls cleanData before it reports LOGOUT_SUCCESS.
 */
package com.tellerel.sdk2.init;

import com.tellerel.sdk2.AppConfig;
import com.tellerel.sdk2.listener.NoticeListener;

public final class KyzhLib {
    /** 登录失效(code 100)时通知 */
    public static NoticeListener logoutListener;

    private KyzhLib() {
    }

    /** 清除登录用户 */
    public static void cleanData() {
        // Resets the token to empty rather than null, matching AppConfig's initial value.
        AppConfig.token = "";
        AppConfig.userInfo = null;
    }
}
