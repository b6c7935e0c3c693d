/*
 * Dialog button listener that dismisses the dialog and then starts SignUpActivity from the SDK's
 * activity, without finishing the current activity.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.manling.account.SignUpActivity;

final class SignUpClickListener implements DialogInterface.OnClickListener {

    final MLSDK sdk;

    SignUpClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        Intent intent = new Intent(sdk.activity, SignUpActivity.class);
        sdk.activity.startActivity(intent);
    }
}
