/*
 * Write-only role record. Setters fill it, and the JSON the server receives uses the field names
 * as keys (the test checks roleId, roleName, roleLevel and serverName), so renaming a field
 * changes what is sent. Every value is a String, level and power included.
 */
package com.tellerel.gamesdk.bean.params;

/**
 * 游戏角色信息, 以 JSON 提交到服务器
 */
public class GameRoleParams {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String power;
    private String serverId;
    private String serverName;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
