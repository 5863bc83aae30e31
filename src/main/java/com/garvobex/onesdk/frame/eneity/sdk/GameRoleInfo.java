/*
 * Holds one game role's details, which the game fills through setters and passes to the SDK's
 * createRole, enterGame, upgradRole and sdkPay calls. Only roleId, roleName, serverId and
 * serverName can be read back here; every other field is write-only in this class. Optional string
 * extras such as scene and the guild fields start as empty strings. The core strings (roleId,
 * roleName, serverId, serverName, loginTime, lastLogoutTime) stay null until they are set.
 */
package com.garvobex.onesdk.frame.eneity.sdk;

/**
 * A game role. type: 1 created, 2 entered the game, 3 upgraded, 4 sent with a payment. The
 * optional fields keep their defaults unless the game sends them.
 */
public class GameRoleInfo {
    /**
     * This is the event kind code; setType stores any int as given, so the range 1 to 4 is kept
     * only by callers.
     */
    private int type;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;
    private long roleCTime;
    private String loginTime;
    private String lastLogoutTime;
    private long registerTime;
    private int vipLevel;
    /**
     * This defaults to "" so a game that never sets it holds an empty string rather than null; the
     * same holds for every field initialised with "".
     */
    private String logoutTime = "";
    private String onlineTime = "";
    private long roleExp;
    private long expGain;
    private String scene = "";
    private String lastOperation = "";
    private long roleLevelMTime;
    private long power;
    /**
     * The balance is kept as text, not as a number.
     */
    private String gameRoleBalance = "";
    private String guildId = "";
    private String guildName = "";
    /**
     * Unlike the guild strings, this int has no explicit default and starts at 0.
     */
    private int guildLevel;
    private String guildLeader = "";

    public void setType(int type) { this.type = type; }

    public String getRoleId() { return roleId; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getRoleName() { return roleName; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }

    public String getServerId() { return serverId; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public String getServerName() { return serverName; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public void setRoleCTime(long roleCTime) { this.roleCTime = roleCTime; }

    public void setLoginTime(String loginTime) { this.loginTime = loginTime; }

    public void setLastLogoutTime(String lastLogoutTime) { this.lastLogoutTime = lastLogoutTime; }

    public void setRegisterTime(long registerTime) { this.registerTime = registerTime; }

    public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }

    public void setLogoutTime(String logoutTime) { this.logoutTime = logoutTime; }

    public void setOnlineTime(String onlineTime) { this.onlineTime = onlineTime; }

    public void setRoleExp(long roleExp) { this.roleExp = roleExp; }

    public void setExpGain(long expGain) { this.expGain = expGain; }

    public void setScene(String scene) { this.scene = scene; }

    public void setLastOperation(String lastOperation) { this.lastOperation = lastOperation; }

    public void setRoleLevelMTime(long roleLevelMTime) { this.roleLevelMTime = roleLevelMTime; }

    public void setPower(long power) { this.power = power; }

    public void setGameRoleBalance(String gameRoleBalance) { this.gameRoleBalance = gameRoleBalance; }

    public void setGuildId(String guildId) { this.guildId = guildId; }

    public void setGuildName(String guildName) { this.guildName = guildName; }

    public void setGuildLevel(int guildLevel) { this.guildLevel = guildLevel; }

    public void setGuildLeader(String guildLeader) { this.guildLeader = guildLeader; }
}
