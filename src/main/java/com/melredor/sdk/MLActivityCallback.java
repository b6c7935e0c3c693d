/*
 * Each method mirrors the Activity callback of the same name and arguments, so an implementation
 * can follow the game activity's lifecycle without subclassing it.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle, as MLSDK hands it on to the channel.
 */
public interface MLActivityCallback {
    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onNewIntent(Intent intent);

    /**
     * requestCode is the one given when the activity was started for a result, so an
     * implementation checks it before acting.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * permissions and grantResults are parallel arrays of the same length.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);
}
