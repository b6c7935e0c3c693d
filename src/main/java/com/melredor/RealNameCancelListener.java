package com.melredor;

import android.content.DialogInterface;

/**
 * Cancel button of the order's real-name dialog: closes it.
 */
final class RealNameCancelListener implements DialogInterface.OnClickListener {

    final MLOrderTask task;

    RealNameCancelListener(MLOrderTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses the dialog. No page is opened.
        dialog.dismiss();
    }
}
