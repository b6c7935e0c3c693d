// Stand-in for the Xiaomi game center sign-in and billing service (purchase info): not served anywhere; written only from how MiSDK calls it.
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

/**
 * One purchase request: the game's order id, user info, amount and extra role data.
 */
public class MiBuyInfo {
    public String cpOrderId;
    public String cpUserInfo;
    public int amount;
    public Bundle extraInfo;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
