/*
 * Dialog button listener that dismisses the dialog, finishes the SDK's activity and then ends the
 * process with status 0.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

    final MLSDK sdk;

    ExitClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        sdk.activity.finish();
        System.exit(0);
    }
}
