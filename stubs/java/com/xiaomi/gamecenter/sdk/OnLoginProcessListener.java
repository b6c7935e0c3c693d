// Stand-in for the Xiaomi game center sign-in and billing service (login listener): not served anywhere; written only from how MiSDK calls it.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Receives the sign-in result: code 0 with the account, otherwise a failure code.
 */
public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo account);
}
