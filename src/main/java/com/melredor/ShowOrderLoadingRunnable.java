package com.melredor;

import com.melredor.sdk.utils.LoadingDialog;

/**
 * Shows the loading dialog while the order number is fetched; nothing is shown on a finishing
 * activity.
 */
final class ShowOrderLoadingRunnable implements Runnable {

    final MLOrderTask task;

    ShowOrderLoadingRunnable(MLOrderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Showing a dialog on a finishing activity fails, so nothing is shown. task.dialog then
        // keeps its earlier value.
        if (task.activity.isFinishing()) {
            return;
        }
        // Stored on the task so whoever ends the order request can dismiss it.
        task.dialog = LoadingDialog.createLoadingDialog(task.activity, "正在获取订单号");
        task.dialog.show();
    }
}
