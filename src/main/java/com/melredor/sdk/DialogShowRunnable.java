package com.melredor.sdk;

import android.app.AlertDialog;

/**
 * Shows the ping dialog; the builder is made once and reused, so later title or message changes
 * are not applied.
 */
final class DialogShowRunnable implements Runnable {

    final MLSDK sdk;

    DialogShowRunnable(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        if(sdk.dialogBuilder == null) {
            sdk.dialogBuilder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
            sdk.dialogBuilder.setTitle(sdk.pingTitle);
            sdk.dialogBuilder.setMessage(sdk.pingMessage);
            sdk.dialogBuilder.setPositiveButton(sdk.pingButtonResId, new ExitDialogClickListener(this));
            sdk.dialogBuilder.setCancelable(false);
        }

        sdk.dialogBuilder.show();
    }
}
