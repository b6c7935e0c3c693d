// Stand-in for the Xiaomi game center sign-in and billing service (payment listener): not served anywhere; written only from how MiSDK calls it.
package com.xiaomi.gamecenter.sdk;

/**
 * Receives the payment result code.
 */
public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
