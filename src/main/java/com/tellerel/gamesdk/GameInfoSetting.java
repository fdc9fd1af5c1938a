/*
 * Immutable holder of the integration values that SDKAPI.init copies into AppConfig; only appId
 * and loginKey have getters.
 */
package com.tellerel.gamesdk;

/**
 * 游戏接入参数
 */
public class GameInfoSetting {
    private final String appId;
    private final String loginKey;
    private final String payKey;

    public GameInfoSetting(String appId, String loginKey, String payKey) {
        this.appId = appId;
        this.loginKey = loginKey;
        this.payKey = payKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getLoginKey() {
        return loginKey;
    }
}
