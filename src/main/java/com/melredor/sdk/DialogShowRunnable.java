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
        sdk.dialogBuilder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
        sdk.dialogBuilder.setTitle(sdk.pingTitle);
        sdk.dialogBuilder.setMessage(sdk.pingMessage);
        sdk.dialogBuilder.setPositiveButton(sdk.pingButtonResId, new ExitDialogClickListener(this));
        sdk.dialogBuilder.setCancelable(false);

        sdk.dialogBuilder.show();
    }
}
