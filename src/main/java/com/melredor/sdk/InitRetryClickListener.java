/*
 * Dialog button listener that dismisses the dialog and starts a new InitReportTask on the shared
 * thread pool, so the init report is sent again alongside other AsyncTasks.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

final class InitRetryClickListener implements DialogInterface.OnClickListener {

    final MLSDK sdk;

    InitRetryClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        try {
            InitReportTask initReportTask = new InitReportTask(sdk);
            //async
            initReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // A failure to start the task is only logged, and no further retry is scheduled.
            Log.e(MLSDK.TAG, "init fail:" + e.getMessage());
        }
    }
}
