package com.melredor.sdk;

import android.app.AlertDialog;

/**
 * Shows the ping dialog; the builder is made anew each time on the current activity, with the
 * latest title, message and button.
 */
final class DialogShowRunnable implements Runnable {

    final MLSDK sdk;

    DialogShowRunnable(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
        dialogBuilder.setTitle(sdk.pingTitle);
        dialogBuilder.setMessage(sdk.pingMessage);
        dialogBuilder.setPositiveButton(sdk.pingButtonResId, new ExitDialogClickListener(this));
        dialogBuilder.setCancelable(false);

        dialogBuilder.show();
    }
}
