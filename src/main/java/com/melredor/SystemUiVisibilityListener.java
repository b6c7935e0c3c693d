package com.melredor;

import android.view.View;

/**
 * Hides the system bars again when they come back (the FULLSCREEN flag is cleared).
 */
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final MLBaseActivity activity;

    SystemUiVisibilityListener(MLBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // A cleared FULLSCREEN bit means the bars came back, for example after a swipe, so they
        // are hidden again.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            activity.hideBottomUIMenu();
        }
    }
}
