// Stand-in for the Xiaomi game center sign-in and billing service (MiCommplatform): not served anywhere; written only from how MiSDK calls it.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Signs the device's player in, takes role data and answers exit and payment requests; it never
 * verifies identities and never takes money.
 */
public class MiCommplatform {

    private static MiCommplatform instance;

    public boolean activityCreated;
    public Activity mainActivity;
    public final List<RoleData> roleData = Collections.synchronizedList(new ArrayList<RoleData>());
    public MiBuyInfo lastBuy;

    private int loginCode;
    private int exitChoice = 10000;
    private int payCode = -18004;

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onMainActivityCreate(Activity activity) {
        mainActivity = activity;
        activityCreated = true;
    }

    public void onMainActivityDestory() {
        mainActivity = null;
        activityCreated = false;
    }

    /** A non-zero code makes every later login fail with it; 0 signs in again. */
    public void setLoginCode(int code) {
        loginCode = code;
    }

    /** 10000 keeps playing (the default), 10001 quits. */
    public void setExitChoice(int choice) {
        exitChoice = choice;
    }

    /** The code payments answer; -18004 (not paid) unless set. */
    public void setPayCode(int code) {
        payCode = code;
    }

    /** Signs in this device's player: a stable uid and a fresh session per login. */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (loginCode != 0) {
            listener.finishLoginProcess(loginCode, null);
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("mi_stub", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            long id = new SecureRandom().nextLong() & Long.MAX_VALUE;
            uid = String.valueOf(id == 0 ? 1 : id);
            prefs.edit().putString("uid", uid).commit();
        }
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    public void submitRoleData(Activity activity, RoleData data) {
        roleData.add(data);
    }

    /** The stand-in cannot verify anyone. */
    public void realNameVerify(Activity activity, OnRealNameVerifyProcessListener listener) {
        listener.onFailure();
        listener.closeProgress();
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitChoice);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuy = buyInfo;
        listener.finishPayProcess(payCode);
    }
}
