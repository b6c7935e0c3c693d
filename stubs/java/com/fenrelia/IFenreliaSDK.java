// Stand-in for the Fenrelia game platform's channel SDK base class: not served anywhere; written only from how FenreliaSDK uses it.
package com.fenrelia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class the host platform drives a channel SDK through: lifecycle forwarding plus the
 * platform's text commands.
 */
public abstract class IFenreliaSDK {

    private Activity activity;

    public void setActivity(Activity a) {
        this.activity = a;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Parses JSON text; null for null or unparsable text. */
    public JSONObject str2Json(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public Boolean isSupport(int function) {
        return false;
    }

    public Boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public abstract Boolean PressBack(String jObj);

    public abstract String SetCallback(String jObj);

    public abstract String callInit(String jObj);

    public abstract String confirmUserName(String jObj);

    public abstract String customExtraData(String data);

    public abstract boolean dispatchKeyEvent(KeyEvent event);

    public abstract String getSDKId();

    public abstract String getSuffix(String jObj);

    public abstract String loginInfo(String jObj);

    public abstract String loginOut(String jObj);

    public abstract Boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract Boolean onBackPressed();

    public abstract Boolean onConfigurationChanged(Configuration newConfig);

    public abstract Boolean onCreate(Bundle savedInstanceState);

    public abstract Boolean onDestroy();

    public abstract Boolean onNewIntent(Intent intent);

    public abstract Boolean onPause();

    public abstract Boolean onRestart();

    public abstract Boolean onRestoreInstanceState(Bundle savedInstanceState);

    public abstract Boolean onResume();

    public abstract Boolean onSaveInstanceState(Bundle outState);

    public abstract Boolean onStart();

    public abstract Boolean onStop();

    public abstract Boolean onWindowFocusChanged(boolean hasFocus);

    public abstract String sendData(String jobj);

    public abstract String showLogin(String jObj);

    public abstract String showPay(String data);

    public abstract String switchAccount(String jObj);

    public abstract String userCenter(String jObj);
}
