package com.melredor;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Confirm button of the order's real-name dialog: closes it and opens the real-name page.
 */
final class RealNameConfirmListener implements DialogInterface.OnClickListener {

    final MLOrderTask task;

    RealNameConfirmListener(MLOrderTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the page opens, so it is not left showing under the page.
        dialog.dismiss();
        // Started from the task's activity, so closing the real-name page returns to it.
        task.activity.startActivity(new Intent(task.activity, RealNameActivity.class));
    }
}
