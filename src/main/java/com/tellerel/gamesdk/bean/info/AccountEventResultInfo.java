/*
 * Immutable value handed to AccountCallBackLister: an event code from SDKAPI plus a PlayerInfo
 * copied field by field from the logged-in user. PlayerInfo holds the token, player id, name, id
 * card and pi. Its toString prints only playerId and name, so logging an event keeps the token and
 * id card out of the text.
 */
package com.tellerel.gamesdk.bean.info;

/**
 * 账号事件: 1000 登录成功, 1001 登录失败, 1002 登录取消, 1006 注销成功, 1007 注销失败
 */
public class AccountEventResultInfo {
    private final int eventType;
    private final PlayerInfo playerInfo;

    public AccountEventResultInfo(int eventType, PlayerInfo playerInfo) {
        this.eventType = eventType;
        this.playerInfo = playerInfo;
    }

    public int getEventType() {
        return eventType;
    }

    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    @Override
    public String toString() {
        return "AccountEventResultInfo{eventType=" + eventType + ", playerInfo=" + playerInfo + "}";
    }

    /**
     * When sendEvent has no user, it builds this with five empty strings, so the getters return
     * empty strings rather than null on those events.
     */
    public static class PlayerInfo {
        private final String token;
        private final String playerId;
        private final String name;
        private final String idcard;
        private final String pi;

        public PlayerInfo(String token, String playerId, String name, String idcard, String pi) {
            this.token = token;
            this.playerId = playerId;
            this.name = name;
            this.idcard = idcard;
            this.pi = pi;
        }

        public String getToken() {
            return token;
        }

        public String getPlayerId() {
            return playerId;
        }

        public String getName() {
            return name;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getPi() {
            return pi;
        }

        @Override
        public String toString() {
            return "PlayerInfo{playerId=" + playerId + ", name=" + name + "}";
        }
    }
}
