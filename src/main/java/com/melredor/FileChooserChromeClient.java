package com.melredor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file chooser to the customer-service activity's image chooser; the activity
 * answers the stored callback in onActivityResult.
 */
final class FileChooserChromeClient extends WebChromeClient {

    final CustomerServiceActivity activity;

    FileChooserChromeClient(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true means the callback must be answered later. The activity answers it from
        // onActivityResult.
        activity.uploadMessageAboveL = filePathCallback;
        activity.openImageChooserActivity();
        return true;
    }

    /**
     * Hidden callback that WebView calls before Android 5.0.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Older WebViews use a single-Uri callback, kept in its own field next to the Uri[] one.
        activity.uploadMessage = uploadMsg;
        activity.openImageChooserActivity();
    }
}
