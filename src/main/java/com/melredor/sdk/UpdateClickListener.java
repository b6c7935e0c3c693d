/*
 * Dialog button listener that dismisses the dialog, logs the click and passes the package URL
 * given at construction to sdk.updatePackage.GoUpdatePackage.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.util.Log;

final class UpdateClickListener implements DialogInterface.OnClickListener
{
    final MLSDK sdk;
    //download package url
    private final String packageUrl;

    UpdateClickListener(MLSDK sdk, String packageUrl) {
        this.sdk = sdk;
        this.packageUrl = packageUrl;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Log.e(MLSDK.TAG, "setPositiveButton");
        sdk.updatePackage.GoUpdatePackage(packageUrl);
    }
}
