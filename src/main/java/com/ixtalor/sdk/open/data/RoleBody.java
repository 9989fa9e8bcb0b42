/*
 * Holds the role details a game reports. Every field is a string that starts empty rather than
 * null, and each setter returns this so calls can be chained, for example new
 * RoleBody().setServerId("1").setRoleLevel("10"). Setters store whatever they are given, including
 * null, so only fields that were never set are sure to be non-null. Number-like values such as
 * level, gold, diamond and combat are kept as strings, so callers format the numbers themselves.
 */
package com.ixtalor.sdk.open.data;

/**
 * 游戏角色信息（setUserPlayerCharacters 上报），每个字段对应一个请求参数。
 */
public class RoleBody {
    /**
     * An empty default means a field that was never set reads as "" instead of null.
     */
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String roleVipLevel = "";
    private String roleGold = "";
    private String roleDiamond = "";
    private String roleProfession = "";
    private String reincarnationLevel = "";
    private String combat = "";
    /**
     * A free-form string field with no fixed format in this class.
     */
    private String extend = "";

    public String getServerId() {
        return serverId;
    }

    public RoleBody setServerId(String serverId) {
        // Returns this so a whole role can be built in one chained expression.
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleBody setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleBody setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RoleBody setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public RoleBody setRoleLevel(String roleLevel) {
        // Stored as given, with no check that it is numeric.
        this.roleLevel = roleLevel;
        return this;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public RoleBody setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
        return this;
    }

    public String getRoleGold() {
        return roleGold;
    }

    public RoleBody setRoleGold(String roleGold) {
        this.roleGold = roleGold;
        return this;
    }

    public String getRoleDiamond() {
        return roleDiamond;
    }

    public RoleBody setRoleDiamond(String roleDiamond) {
        this.roleDiamond = roleDiamond;
        return this;
    }

    public String getRoleProfession() {
        return roleProfession;
    }

    public RoleBody setRoleProfession(String roleProfession) {
        this.roleProfession = roleProfession;
        return this;
    }

    public String getReincarnationLevel() {
        return reincarnationLevel;
    }

    public RoleBody setReincarnationLevel(String reincarnationLevel) {
        this.reincarnationLevel = reincarnationLevel;
        return this;
    }

    public String getCombat() {
        return combat;
    }

    public RoleBody setCombat(String combat) {
        this.combat = combat;
        return this;
    }

    public String getExtend() {
        return extend;
    }

    public RoleBody setExtend(String extend) {
        this.extend = extend;
        return this;
    }
}
