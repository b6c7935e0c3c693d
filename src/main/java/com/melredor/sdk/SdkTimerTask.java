/*
 * A TimerTask that, on each run, passes its MLSDK to MLSDK.startDelayedRunnable.
 */
package com.melredor.sdk;

import java.util.TimerTask;

final class SdkTimerTask extends TimerTask {

    final MLSDK sdk;

    SdkTimerTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        MLSDK.startDelayedRunnable(sdk);
    }
}
