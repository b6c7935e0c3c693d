package com.melredor;

import android.app.Activity;
import android.view.View;

/**
 * Close button of the web pages: finishes the page.
 */
final class PayCancelClickListener implements View.OnClickListener {

    final Activity activity;

    PayCancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Finishing triggers NetActivity.onDestroy, which destroys the WebView.
        activity.finish();
    }
}
