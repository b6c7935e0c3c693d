/*
 * Dialog button listener that dismisses the dialog and starts RealNameActivity from the SDK's
 * activity, without finishing that activity.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.RealNameActivity;

final class RealNameClickListener implements DialogInterface.OnClickListener {

    final MLSDK sdk;

    RealNameClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(sdk.activity, RealNameActivity.class);
        sdk.activity.startActivity(intent);
    }
}
