/*
 * Handles the positive button of the dialog built by DialogShowRunnable, which is always
 * dismissed. When the SDK's pingCloseFlag is set, the current activity is also finished and the
 * process exits.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final DialogShowRunnable runnable;

    ExitDialogClickListener(DialogShowRunnable dialogShowRunnable) {
        this.runnable = dialogShowRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if(runnable.sdk.pingCloseFlag) {
            dialogInterface.dismiss();
            MLSDK.getInstance().getContext().finish();
            System.exit(0);
        }else {
            dialogInterface.dismiss();
        }
    }
}
