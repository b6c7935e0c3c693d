/*
 * A Runnable that shows a tip as a short toast on the SDK's activity, to be posted to the thread
 * that owns the UI.
 */
package com.melredor.sdk;

import android.widget.Toast;

/**
 * Shows a short tip to the player.
 */
final class TipsRunnable implements Runnable {

    final MLSDK sdk;
    private final String tips;

    TipsRunnable(MLSDK sdk, String tips) {
        this.sdk = sdk;
        this.tips = tips;
    }

    @Override
    public final void run() {
        Toast.makeText(sdk.activity, tips, Toast.LENGTH_SHORT).show();
    }
}
