/*
 * Dialog button listener whose only action is to dismiss the dialog it belongs to.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final MLSDK sdk;

    DismissClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
