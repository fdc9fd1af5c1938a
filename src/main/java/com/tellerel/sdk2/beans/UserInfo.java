/*
 * Read-only user record whose getters expose the snake_case fields under camelCase names. SDKAPI
 * copies all five into PlayerInfo and stores the token in AppConfig.
 */
package com.tellerel.sdk2.beans;

public class UserInfo {
    private String uid;
    private String token;
    private String real_name;
    private String id_card;
    private String pi;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRealName() {
        return real_name;
    }

    public String getIdCard() {
        return id_card;
    }

    public String getPi() {
        return pi;
    }
}
