/*
 * Query-string suffixes for the SDK endpoints, each meant to be appended to BASE_URL. The ac
 * parameter selects the action on the single sdk.php script, and every path shares the same ct
 * value.
 */
package com.tellerel.sdk2;

/**
 * SDK 服务器地址; 系统属性 sdk.server 可指向其他服务器
 */
public final class ApiUrls {
    /**
     * Read once, when the class loads, so the sdk.server property must be set before anything
     * touches ApiUrls. /sdk.php is appended directly, so the property value should not end in a
     * slash.
     */
    public static final String BASE_URL = System.getProperty("sdk.server", "http://sdk.gamehub.example") + "/sdk.php";

    public static final String LOGIN_PATH = "?ct=sdk2023&ac=login";
    public static final String CHANGE_PASSWORD_PATH = "?ct=sdk2023&ac=changePassword";
    public static final String VERIFY_TOKEN_PATH = "?ct=sdk2023&ac=verifyToken";
    public static final String QUERY_CODE_PATH = "?ct=sdk2023&ac=queryCode";
    public static final String refreshTokenUrl = "?ct=sdk2023&ac=refreshToken";
    public static final String sendMsgUrl = "?ct=sdk2023&ac=sendMsg";
    public static final String setIdCardUrl = "?ct=sdk2023&ac=setIdCard";
    public static final String editIdCardUrl = "?ct=sdk2023&ac=editIdCard";
    public static final String idCardInfoUrl = "?ct=sdk2023&ac=idCardInfo";
    public static final String addNumUrl = "?ct=sdk2023&ac=addNum";
    public static final String smallListUrl = "?ct=sdk2023&ac=smallList";
    public static final String floatInfoUrl = "?ct=sdk2023&ac=floatInfo";
    public static final String pushRoleInfoUrl = "?ct=sdk2023&ac=pushRoleInfo";

    private ApiUrls() {
    }
}
