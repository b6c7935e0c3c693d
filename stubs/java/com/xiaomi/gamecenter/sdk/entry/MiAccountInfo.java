// Stand-in for the Xiaomi game center sign-in and billing service (account info): not served anywhere; written only from how MiSDK calls it.
package com.xiaomi.gamecenter.sdk.entry;

/**
 * A signed-in player: uid and session id.
 */
public class MiAccountInfo {
    private final String uid;
    private final String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
