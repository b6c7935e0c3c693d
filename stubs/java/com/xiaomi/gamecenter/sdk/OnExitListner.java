// Stand-in for the Xiaomi game center sign-in and billing service (exit listener): not served anywhere; written only from how MiSDK calls it.
package com.xiaomi.gamecenter.sdk;

/**
 * Receives the player's exit choice.
 */
public interface OnExitListner {
    void onExit(int code);
}
