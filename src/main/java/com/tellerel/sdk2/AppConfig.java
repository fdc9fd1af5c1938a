/*
 * Process-wide session state that SDKAPI and KyzhLib write and request code reads. The strings
 * start empty; userInfo starts null and returns to null on cleanData.
 */
package com.tellerel.sdk2;

import com.tellerel.sdk2.beans.UserInfo;

/**
 * SDK 运行时配置与当前登录用户
 */
public final class AppConfig {
    public static String appId = "";
    public static String loginKey = "";
    public static String memberId = "";
    public static String token = "";
    public static UserInfo userInfo;

    private AppConfig() {
    }
}
