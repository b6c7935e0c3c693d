/*
 * Builds the login verification loading dialog on the current activity and shows it. It stores the
 * dialog in sdk.dialog so that AuthTask can dismiss it later.
 */
package com.melredor.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

final class LoadingDialogRunnable implements Runnable {

    final AuthTask task;

    LoadingDialogRunnable(AuthTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        String verify = "登陆验证中";
        try {
            // The text comes from the ml_login_verify string resource, looked up by name. If that
            // lookup throws, the built-in default is kept, and it is replaced by an English key
            // only when the locale language ends with en.
            verify = task.sdk.activity.getResources().getString(ResourceHelper.getIdentifier(task.sdk.activity,"R.string.ml_login_verify"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Configuration config =  task.sdk.activity.getResources().getConfiguration();
            String language =config.locale.getLanguage();
            Log.e("MLSDK", "language :" + language);

            if(language.endsWith("en"))
            {
                verify = "login_verify";
            }

        }

        // Nothing is shown while the activity is finishing, and sdk.dialog then keeps its previous
        // value.
        if ((MLSDK.getInstance().getContext().isFinishing())) {
            return;
        }

        task.sdk.dialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), verify);
        if(!task.sdk.dialog.isShowing())
            task.sdk.dialog.show();
    }
}
