/*
 * Holds the role details the game submits, set field by field.
 */
package com.valvobex.center.bean;

public class RoleBean {
    /**
     * An int with no meaning defined here; the other fields are all strings, including the level.
     */
    private int dataType;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String roleLevel;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
