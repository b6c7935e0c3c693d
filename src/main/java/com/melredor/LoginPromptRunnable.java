package com.melredor;

import android.widget.Toast;

import com.melredor.sdk.MLSDK;

/**
 * Asks the player to log in before paying.
 */
final class LoginPromptRunnable implements Runnable {

    final MelreDorPay pay;

    LoginPromptRunnable(MelreDorPay pay) {
        this.pay = pay;
    }

    @Override
    public void run() {
        // Uses MLSDK's context rather than pay. A Toast needs a looper thread, so run this on the
        // main thread.
        Toast.makeText(MLSDK.getInstance().getContext(), "请先登录", Toast.LENGTH_SHORT).show();
    }
}
