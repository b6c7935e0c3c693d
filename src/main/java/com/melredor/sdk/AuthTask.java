/*
 * Runs MelreDorVerify.auth in the background on the map given as the first execute argument. It
 * has a loading dialog shown beforehand and hands the resulting token to MLSDK.handleAuthResult
 * afterwards.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;

import java.util.Map;

final class AuthTask extends AsyncTask {

    final MLSDK sdk;

    AuthTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return MelreDorVerify.auth((Map<String, String>)params[0]);
    }

    @Override
    protected final void onPostExecute(Object o) {
        MelreDorToken token = (MelreDorToken)o ;
        // The loading dialog is dismissed only while the activity is not finishing and the dialog
        // is still showing; the token is handed on in every case.
        if ( !(MLSDK.getInstance().getContext().isFinishing()) && sdk.dialog != null && sdk.dialog.isShowing()) {
            sdk.dialog.dismiss();
        }
        MLSDK.handleAuthResult(sdk, token);
    }

    @Override
    protected final void onPreExecute() {
        MLSDK.getInstance().runOnMainThread(new LoadingDialogRunnable(this));
    }
}
