package com.melredor.sdk.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A loading dialog with a spinner and a message.
 */
public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // The back key cannot dismiss it, so the caller must.
        dialog.setCancelable(false);
        return dialog;
    }
}
