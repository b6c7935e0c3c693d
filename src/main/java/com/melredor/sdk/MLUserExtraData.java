/*
 * Holds one game event for reporting. Free-form string values sit in a map under their names, and
 * the role fields (data type, server, role, level, money) are set one by one. setParam writes into
 * the same map that getMapUserExtraData returns.
 */
package com.melredor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A game event: its name ("eventName") and values as strings, plus the role data fields.
 */
public class MLUserExtraData {
    /**
     * The getter returns this map itself, not a copy, so values added later through setParam show
     * through it. Setting a key again overwrites its earlier value.
     */
    private final Map<String, String> mapUserExtraData = new HashMap<String, String>();
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleCTime;
    private String roleLevel;
    private int moneyNum;

    public void setParam(String key, String value) {
        this.mapUserExtraData.put(key, value);
    }

    public Map<String, String> getMapUserExtraData() {
        return this.mapUserExtraData;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }
}
