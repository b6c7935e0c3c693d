/*
 * Starts a PingTask on the shared thread pool and then reposts itself on mainHandler after
 * pingIntervalMs, so a single post starts a repeating ping.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

final class PingScheduleRunnable implements Runnable {

    final MLSDK sdk;

    PingScheduleRunnable(MLSDK sdk) {
        this.sdk = sdk;
    }

    @SuppressLint("NewApi")
    @Override
    public final void run() {
        PingTask pingTask = new PingTask(sdk);
        //async
        pingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,"");
        sdk.mainHandler.postDelayed(this, sdk.pingIntervalMs);
    }
}
