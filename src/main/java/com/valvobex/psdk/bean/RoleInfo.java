/*
 * Plain data holder for the game's role, with getters and setters only; every field stays null or
 * 0 until the game sets it.
 */
package com.valvobex.psdk.bean;

/**
 * The game's role, as submitted through IUser.submitExtraData and used for payments.
 */
public class RoleInfo {
    /**
     * What each dataType value means is left to the code that reads it.
     */
    private int dataType;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Kept as a String rather than a number, so the level stays exactly as the game wrote it.
     */
    private String roleLevel;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
