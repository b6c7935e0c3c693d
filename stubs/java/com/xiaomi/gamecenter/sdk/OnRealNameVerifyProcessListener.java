// Stand-in for the Xiaomi game center sign-in and billing service (real-name verify listener): not served anywhere; written only from how MiSDK calls it.
package com.xiaomi.gamecenter.sdk;

/**
 * Receives the real-name verification outcome.
 */
public interface OnRealNameVerifyProcessListener {
    void closeProgress();

    void onSuccess();

    void onFailure();
}
