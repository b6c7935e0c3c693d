/*
 * Listens for DownloadManager's completion broadcast and shows a short toast on the
 * customer-service activity it was built with.
 */
package com.melredor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * Tells the player when a download started from the customer-service page has finished.
 */
final class DownloadCompleteReceiver extends BroadcastReceiver {

    final CustomerServiceActivity activity;

    DownloadCompleteReceiver(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Defaults to -1 when the broadcast carries no id. The id is only logged, so every
            // completed download shows the toast.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            Log.d("CustomerServiceActivity", "download complete, downloadId:" + downloadId);
            Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
        }
    }
}
