package com.melredor;

import android.widget.Toast;

/**
 * Shows why the order could not be created (the task's errorMessage).
 */
final class ShowOrderFailedRunnable implements Runnable {

    final MLOrderTask task;

    ShowOrderFailedRunnable(MLOrderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // task.errorMessage must be set before this runs. Toasts need the main thread.
        Toast.makeText(task.activity, task.errorMessage, Toast.LENGTH_SHORT).show();
    }
}
