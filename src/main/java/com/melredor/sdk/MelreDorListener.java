/*
 * Callbacks through which the SDK hands the game its results: codes, init, login, account switch,
 * logout, verified auth, payment and custom data. It also asks the game for a screen capture or a
 * bitmap through two of them.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;

import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * The game's listener for the SDK's results and events.
 */
public interface MelreDorListener {
    void onResult(int code, String msg);

    void onInitResult(MLInitResult initResult);

    void onLoginResult(Map map);

    void onSwitchAccount();

    void onSwitchAccount(Map map);

    void onLogout();

    void onAuthResult(MelreDorToken authResult);

    void onPayResult(MLPayResult payResult);

    void onCustomData(String data);

    void onScreenCapturer(IScreenCapturerCallBack callBack);

    Bitmap onBitmap();
}
