// Stand-in for the Fenrelia game platform's game activity: not served anywhere; the host activity that drives FenreliaSDK (its name fills SplashActivity's "{MLSDK_Game_Activity}").
package com.fenrelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrelia.ml.FenreliaSDK;

/**
 * The host's game activity: attaches itself to the platform and forwards its lifecycle to the
 * channel SDK.
 */
public class GameActivity extends Activity {

    public final FenreliaSDK sdk = new FenreliaSDK();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KYPlatform.getInstance().attach(this);
        sdk.setActivity(this);
        sdk.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
