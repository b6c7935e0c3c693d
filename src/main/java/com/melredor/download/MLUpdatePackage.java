package com.melredor.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.URLUtil;

/**
 * Downloads a new version of the game package through the system DownloadManager.
 */
public class MLUpdatePackage {

    final Activity activity;
    long downloadId;

    /**
     * The handler is not used yet.
     */
    public MLUpdatePackage(Activity activity, Handler handler) {
        // The handler argument is not kept.
        this.activity = activity;
    }

    /**
     * Saves the package under Downloads; the notification stays once the download has completed.
     */
    public void GoUpdatePackage(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification shows during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, null, "application/vnd.android.package-archive"));
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Keeps the id DownloadManager gives this request. DownloadCompleteReceiver does not
        // compare against it.
        downloadId = downloadManager.enqueue(request);
    }
}
