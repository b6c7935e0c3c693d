/*
 * Carries the result of server login verification to the game. The no-argument constructor gives a
 * failed token with empty strings, zero flags and an empty map. The full constructor marks success
 * and stores each field as given. Only suc and token can change afterwards.
 */
package com.melredor.sdk.verify;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer to a channel login. Its fields are never null; a failed token has isSuc
 * false and empty fields.
 */
public class MelreDorToken {
    private boolean suc;
    private String userID = "";
    private String sdkUserID = "";
    private String token = "";
    private String extension = "";
    private int guestFlag;
    private int realNameFlag;
    private Map<String, String> extData = new HashMap<String, String>();

    public MelreDorToken() {
    }

    /**
     * Sets suc to true whatever values it gets. Fields stay non-null only if the caller passes
     * non-null values, because they are stored as given.
     */
    public MelreDorToken(String userID, String sdkUserID, String token, String extension, int guestFlag, int realNameFlag, Map<String, String> extData) {
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.token = token;
        this.extension = extension;
        this.guestFlag = guestFlag;
        this.realNameFlag = realNameFlag;
        // Kept without copying, so later changes to the caller's map show through getExtData.
        this.extData = extData;
    }

    public boolean isSuc() {
        return this.suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getUserID() {
        return this.userID;
    }

    public String getSdkUserID() {
        return this.sdkUserID;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtension() {
        return this.extension;
    }

    public int getGuestFlag() {
        return this.guestFlag;
    }

    public int getRealNameFlag() {
        return this.realNameFlag;
    }

    public Map<String, String> getExtData() {
        return this.extData;
    }
}
