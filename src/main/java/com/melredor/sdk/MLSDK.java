/*
 * Keeps the SDK's process-wide state in one lazily created instance and passes Android application
 * and activity lifecycle calls on to registered proxies and callbacks. onAppAttachBaseContext
 * loads the SDK params and meta-data and builds the application listeners. init(Activity) then
 * opens the preference files, may stop to request the phone-state permission, and starts
 * InitReportTask. postInit parses an init response, and http_Ping and http_Notice parse server
 * replies. Results go either straight to every MelreDorListener or to SdkMessageHandler as Handler
 * messages. An enterGame or createRole event starts a PingTask when no ping timer exists, and a
 * login result or onDestroy cancels that timer.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.manling.account.HwNoticeActivity;
import com.manling.utils.CustomDialog;
import com.melredor.CustomerServiceActivity;
import com.melredor.MelreDorPay;
import com.melredor.MelreDorUser;
import com.melredor.NetMessageActivity;
import com.melredor.download.MLUpdatePackage;
import com.melredor.sdk.manling.OrderFind;
import com.melredor.sdk.permission.PermissionManager;
import com.melredor.sdk.plugin.MLAnalytics;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.plugin.UMLDownload;
import com.melredor.sdk.plugin.UMLPush;
import com.melredor.sdk.plugin.UMLShare;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.StringUtils;
import com.melredor.sdk.verify.MelreDorToken;
import com.qq.gdt.action.GDTAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in fields of the one object that getInstance returns, apart from the public
 * static flags and the channle string that onAppCreate sets.
 */
public class MLSDK {
    /**
     * Created on the first getInstance call and never reassigned afterwards.
     */
    private static MLSDK instance = null;
    /**
     * Holds MelreDorListener objects; setSDKListener skips nulls and duplicates, and each on*
     * result method calls them in the order they were added.
     */
    protected List listeners;
    /**
     * Callbacks that receive the forwarded activity lifecycle calls, in registration order.
     */
    private List activityCallbacks;
    /**
     * Cleared and rebuilt on each onAppAttachBaseContext call, so repeated calls do not stack
     * duplicate listeners.
     */
    private List applicationListeners;
    public static String TAG = "MLSDK";
    private String publicKey;
    private String extInfo;
    /**
     * Read from the TouTiao_appid param in onAppCreate and passed as a string to the AppLog
     * InitConfig.
     */
    private int touTiaoAppId;
    public static String channle;
    private String gameName;
    /**
     * onAppCreate sets this to false when the TouTiao_gameName param is missing or empty; nothing
     * here sets it back to true.
     */
    public static boolean isContainTouTiao = true;
    /**
     * onAppCreate initialises AppLog only when both this and isContainTouTiao are true.
     */
    public static boolean isPermission = true;
    private Application application;
    private MLSDKParams sdkParams;
    private Bundle metaData;
    /**
     * Loaded in init from the "vists" preference, defaulting to 1 on a first launch; postInit
     * writes visits + 1, so the next launch reads the higher count.
     */
    private int visits;
    /**
     * Set in postInit to the server's time minus requestTime.
     */
    private long curTime;
    Activity activity;
    MLUpdatePackage updatePackage;
    private SharedPreferences cacheSp;
    private SharedPreferences msgSp;
    /**
     * The last upgrade, enterGame or createRole data passed to submitExtraData; a login result and
     * onDestroy clear it.
     */
    MLUserExtraData pendingExtraData;
    /**
     * Created once by startDelayedRunnable and reused, so removeCallbacks in onLoginResult and
     * onDestroy can find the same instance.
     */
    Runnable delayedRunnable;
    public static final int PAY_FINISH = 10110;
    Dialog dialog;
    /**
     * Non-null means a ping is already scheduled; submitExtraData and http_Ping check it so they
     * do not create a second timer.
     */
    private Timer pingTimer;
    /**
     * pingMessage, pingTitle and pingButtonResId are filled from a 302 ping reply before
     * DialogShowRunnable is posted.
     */
    String pingMessage;
    String pingTitle;
    int pingButtonResId;
    /**
     * Set by markPermissionAsked; once true, init no longer stops to ask for the phone-state
     * permission.
     */
    boolean permissionSkipped;
    String accessToken;
    String sdkUserId;
    MelreDorToken sdkToken;
    /**
     * Subtracted from the server time in postInit to give curTime.
     */
    long requestTime;
    /**
     * Orders queued by reportGdt; a check thread starts only when the first entry is added to an
     * empty list.
     */
    List<OrderFind> orderFinds;
    /**
     * Chooses the exit label rather than the normal button label for the 302 ping dialog.
     */
    boolean pingCloseFlag;
    Handler handler;
    /**
     * The last identifier getImei chose; each getImei call recomputes it.
     */
    String deviceId;
    String adVertisingId;
    private long lastClickTime;
    /**
     * Window in milliseconds used by isFastClick.
     */
    private final int fastClickInterval = 3000;
    Handler mainHandler;
    /**
     * Cached result of getLogicChannel; 0 means not yet resolved, or resolved to nothing.
     */
    private int logicChannel;
    /**
     * Delay in milliseconds before the next ping; 180000 ms is three minutes, used whenever the
     * server gives no usable value.
     */
    long pingIntervalMs;
    
    /**
     * Protected, so instances come only from getInstance or subclasses.
     */
    protected MLSDK() {
        this.visits = 0;
        this.curTime = 0L;
        this.publicKey = null;
        this.extInfo = null;
        this.accessToken = null;
        this.sdkUserId = null;
        this.sdkToken = null;
        this.requestTime = 0L;
        this.orderFinds = new ArrayList();
        this.pingCloseFlag = false;
        this.handler = new SdkMessageHandler(this);
        this.deviceId = null;
        this.adVertisingId = null;
        this.pingIntervalMs = 180000L;
        // Bound to the main looper, so runnables posted through it run on the UI thread whichever
        // thread first calls getInstance.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.listeners = new ArrayList();
        // The numbers are only initial capacities; the lists grow as needed.
        this.activityCallbacks = new ArrayList<MLActivityCallback>(1);
        this.applicationListeners = new ArrayList<MLApplicationListener>(2);
    }
    
    /**
     * Posts what and obj to the handler as a Message and sends nothing when handler is null.
     * Callers in this class use 30 with the URL from a 301 init reply, 32 with an init failure
     * text, and 33 from notifyHandler.
     */
    final void sendHandlerMessage(final int what, final String obj) {
        final Message message = new Message();
        message.what = what;
        message.obj = obj;
        if (this.handler != null) {
            this.handler.sendMessage(message);
        }
    }
    
    /**
     * Static helper that takes the instance explicitly. It stores the token only on success, so a
     * failed auth keeps the previous sdkUserId and sdkToken. Listeners are told in either case,
     * and the follow-up dialogs are shown only on success.
     */
    static void handleAuthResult(final MLSDK mlsdk, final MelreDorToken token) {
        if (token.isSuc()) {
            mlsdk.sdkUserId = token.getSdkUserID();
            mlsdk.sdkToken = token;
        }
        final Iterator iterator = mlsdk.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onAuthResult(token);
        }
        if (token.isSuc()) {
            // A real-name flag of 1 shows the real-name warning dialog on the current activity.
            if (mlsdk.sdkToken.getRealNameFlag() == 1) {
                final CustomDialog.Builder builder = new CustomDialog.Builder(mlsdk.activity, "R.layout.ml_realname_warn", "");
                builder.setPositiveButton(new RealNameClickListener(mlsdk), new DismissClickListener(mlsdk));
                builder.createCommon().show();
            }
            // Takes the last two decimal digits of the channel; for example, channel 10233 gives
            // "33". A channel from 0 to 9 gives a one-character string, and substring then throws
            // StringIndexOutOfBoundsException.
            final String channel = Integer.toString(getInstance().getCurrChannel());
            final String channelSuffix = channel.substring(channel.length() - 2, channel.length());
            // Guest users on a channel ending in 33 also get the sign-up prompt. This can appear
            // on top of the real-name dialog when both flags are set.
            if (mlsdk.sdkToken.getGuestFlag() == 1 && Integer.valueOf(channelSuffix) == 33) {
                final CustomDialog.Builder builder = new CustomDialog.Builder(mlsdk.activity, "R.layout.ml_hw_dialog_toast", "");
                builder.setPositiveButton(new SignUpClickListener(mlsdk), new DismissClickListener(mlsdk));
                builder.createCommon().show();
            }
        }
    }
    
    /**
     * Sends message 33 with the given text through sendHandlerMessage.
     */
    static void notifyHandler(final MLSDK mlsdk, final String obj) {
        mlsdk.sendHandlerMessage(33, obj);
    }
    
    /**
     * Lets the next init call go past the permission check even though the permission is still
     * missing.
     */
    static void markPermissionAsked(final MLSDK mlsdk) {
        mlsdk.permissionSkipped = true;
    }
    
    /**
     * Posting with delay 0 puts the runnable on the main queue instead of running it inline. The
     * same delayedRunnable object is reused on every call.
     */
    static void startDelayedRunnable(final MLSDK mlsdk) {
        if (mlsdk.delayedRunnable == null) {
            mlsdk.delayedRunnable = new PingScheduleRunnable(mlsdk);
        }
        mlsdk.mainHandler.postDelayed(mlsdk.delayedRunnable, 0L);
    }
    
    /**
     * Loads a proxy class by name and needs it to have an accessible no-argument constructor. A
     * leading "." is resolved under com.melredor.sdk, so ".GameApp" becomes
     * com.melredor.sdk.GameApp. A load or instantiation failure prints the stack trace and returns
     * null. A class that does not implement MLApplicationListener throws ClassCastException, which
     * is not caught here.
     */
    private static MLApplicationListener createApplicationListener(String className) {
        if (className != null && !MLSDKTools.isNullOrEmpty(className)) {
            if (className.startsWith(".")) {
                className = "com.melredor.sdk" + className;
            }
            try {
                return (MLApplicationListener)Class.forName(className).newInstance();
            }
            catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
            catch (InstantiationException ex2) {
                ex2.printStackTrace();
            }
            catch (IllegalAccessException ex3) {
                ex3.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Adds accessToken to the caller's map, so the map is changed. It then joins every key except
     * eventName (matched in any case) as key=value pairs separated by "&", with values URL-encoded
     * as UTF-8. A null value gives "key=". The order follows the map's key iteration; for example,
     * {eventName=kf, role=a b} with token t can give "role=a+b&accessToken=t". Values must be
     * Strings, or the cast throws.
     */
    private String buildParamString(final Map map) {
        if (map == null) {
            return "";
        }
        try {
            map.put("accessToken", this.getAccessToken());
            final StringBuffer sb = new StringBuffer();
            for (final String key : (Set<String>)map.keySet()) {
                // eventName is skipped before the separator check, so it never leaves a stray "&".
                if (!key.equalsIgnoreCase("eventName")) {
                    if (sb.length() != 0) {
                        sb.append("&");
                    }
                    if (map.get(key) != null) {
                        sb.append(key);
                        sb.append("=");
                        sb.append(URLEncoder.encode((String)map.get(key), "utf-8"));
                    }
                    else {
                        sb.append(key);
                        sb.append("=");
                    }
                }
            }
            return sb.toString();
        }
        catch (UnsupportedEncodingException ex) {
            return "";
        }
    }
    
    /**
     * The data object's data field is a string that is itself JSON. It is parsed as the order, and
     * the order's amount is reported as the value of a PURCHASE action. For example,
     * {"data":{"data":"{\"amount\":6}"}} reports value 6. A missing amount reports 0, and any
     * parse failure prints the stack trace and reports nothing.
     */
    final void dealPayGdtResult(final String result) {
        try {
            final JSONObject order = new JSONObject(new JSONObject(result).getJSONObject("data").getString("data"));
            final JSONObject action = new JSONObject();
            Log.d(MLSDK.TAG, "GDT REPORT");
            try {
                Log.d(MLSDK.TAG, "GDT REPORT：" + order.optString("productId") + order.optString("productName"));
                action.put("value", order.optInt("amount"));
                GDTAction.logAction("PURCHASE", action);
                Log.d(MLSDK.TAG, "GDTAction REPORT");
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        catch (JSONException ex2) {
            ex2.printStackTrace();
        }
    }
    
    /**
     * Lazily creates the single instance on its first call.
     */
    public static MLSDK getInstance() {
        if (MLSDK.instance == null) {
            MLSDK.instance = new MLSDK();
        }
        return MLSDK.instance;
    }
    
    public Application getApplication() {
        return this.application;
    }
    
    public Activity getContext() {
        return this.activity;
    }
    
    public MelreDorToken getUToken() {
        return this.sdkToken;
    }
    
    public String getPublicKey() {
        return this.publicKey;
    }
    
    public String getExtInfo() {
        return this.extInfo;
    }
    
    public long getCurTime() {
        return this.curTime;
    }
    
    /**
     * Returns "" with an error log before init has set activity.
     */
    public String getPackageName() {
        if (this.activity == null) {
            Log.e(MLSDK.TAG, "context is null ,get packageName fail");
            return "";
        }
        return this.activity.getPackageName();
    }
    
    public Bundle getMetaData() {
        return this.metaData;
    }
    
    public MLSDKParams getSDKParams() {
        return this.sdkParams;
    }
    
    /**
     * The ML_* getters return "" or 0 when sdkParams is missing or lacks the key.
     */
    public String getMainURL() {
        if (this.sdkParams != null && this.sdkParams.contains("ML_URL")) {
            return this.sdkParams.getString("ML_URL");
        }
        return "";
    }
    
    public int getAppID() {
        if (this.sdkParams != null && this.sdkParams.contains("ML_APPID")) {
            return this.sdkParams.getInt("ML_APPID");
        }
        return 0;
    }
    
    public String getAppKey() {
        if (this.sdkParams != null && this.sdkParams.contains("ML_APPKEY")) {
            return this.sdkParams.getString("ML_APPKEY");
        }
        return "";
    }
    
    /**
     * Resolves the value once and caches it only when positive, so a 0 or missing value is looked
     * up again on every call. Non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    public int getLogicChannel() {
        if (this.logicChannel > 0) {
            return this.logicChannel;
        }
        final String logicChannel = MLSDKTools.getLogicChannel(this.application, "MLchannel_");
        int intValue;
        if (!TextUtils.isEmpty(logicChannel)) {
            intValue = Integer.valueOf(logicChannel);
        }
        else {
            intValue = 0;
        }
        return this.logicChannel = intValue;
    }
    
    /**
     * Returns 0 without the ML_Channel param. The two-digit suffix code elsewhere then throws on
     * the one-character string "0".
     */
    public int getCurrChannel() {
        if (this.sdkParams != null && this.sdkParams.contains("ML_Channel")) {
            return this.sdkParams.getInt("ML_Channel");
        }
        return 0;
    }
    
    /**
     * Joins the channel, the app version name and, when present, "_" plus BId. For example,
     * channel 10233, version "1.2" and BId "x" give "102331.2_x".
     */
    public String getCurrChannelBid() {
        if (this.sdkParams != null && this.sdkParams.contains("BId")) {
            return String.valueOf(this.getCurrChannel()) + MLSDKTools.getAppVersionName(this.activity) + "_" + this.sdkParams.getString("BId");
        }
        return String.valueOf(this.getCurrChannel()) + MLSDKTools.getAppVersionName(this.activity);
    }
    
    public String getSDKUserID() {
        return this.sdkUserId;
    }
    
    public String getSDKVersionCode() {
        if (this.sdkParams != null && this.sdkParams.contains("ML_SDK_VERSION_CODE")) {
            return this.sdkParams.getString("ML_SDK_VERSION_CODE");
        }
        return "";
    }
    
    public int getVists() {
        return this.visits;
    }
    
    public String getAccessToken() {
        return this.accessToken;
    }
    
    /**
     * Ignores its argument and returns the field, which stays null until something assigns it.
     */
    public String getAdVertisingID(final Activity activity) {
        return this.adVertisingId;
    }
    
    /**
     * Returns null at API level 23 and below, because isAndroidM is true only from level 24.
     */
    public String getOAID() {
        if (!this.isAndroidM()) {
            return null;
        }
        return PhoneIUtils.getMsaId();
    }
    
    /**
     * True only when the meta-data holds app_channel_overseas with the exact value "haiwai".
     */
    public boolean isOverseasChannel() {
        return this.metaData != null && this.metaData.containsKey("app_channel_overseas") && this.metaData.getString("app_channel_overseas").equals("haiwai");
    }
    
    /**
     * Both cache methods use the "AccountVists" preferences and open them lazily if init has not
     * done so. Without an activity, get returns "" and set drops the write.
     */
    public String getCache(final String key) {
        if (this.activity == null) {
            return "";
        }
        if (this.cacheSp == null) {
            this.cacheSp = this.activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        }
        return this.cacheSp.getString(key, "");
    }
    
    public void setCache(final String key, final String value) {
        if (this.activity == null) {
            return;
        }
        if (this.cacheSp == null) {
            this.cacheSp = this.activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        }
        // commit writes synchronously, so the value is on disk before setCache returns.
        this.cacheSp.edit().putString(key, value).commit();
    }
    
    /**
     * True for API level 24 and above; level 23 returns false.
     */
    public boolean isAndroidM() {
        return Build.VERSION.SDK_INT > 23;
    }
    
    /**
     * Picks a device identifier by channel and stores generated ids, so later calls return the
     * same value. It reads cacheSp without opening it, so init must come first. Channels ending in
     * 33 or 46 and overseas builds prefer a stored or current advertising id. Other channels try
     * the IMEI and, when that is empty, fall back to the MSA id on API 24+ or to a stored or newly
     * generated id.
     */
    public String getImei(final Activity activity) {
        final String channel = Integer.toString(getInstance().getCurrChannel());
        final String channelSuffix = channel.substring(channel.length() - 2, channel.length());
        try {
            // channels ending in 33 or 46 and overseas builds use the advertising id or a stored generated id instead of the IMEI
            if (Integer.valueOf(channelSuffix) == 33 || Integer.valueOf(channelSuffix) == 46 || getInstance().isOverseasChannel()) {
                // A stored deviceAdId is checked first, so once saved it is returned even if
                // adVertisingId later changes.
                this.deviceId = this.cacheSp.getString("deviceAdId", "");
                if (!StringUtils.isNullorEmpty(this.deviceId)) {
                    return this.deviceId;
                }
                if (StringUtils.isNullorEmpty(this.adVertisingId)) {
                    this.deviceId = this.cacheSp.getString("customDeviceId", "");
                    if (!StringUtils.isNullorEmpty(this.deviceId)) {
                        return this.deviceId;
                    }
                    // The generated id is saved under customDeviceId, so later calls return the
                    // same value.
                    this.deviceId = PhoneIUtils.getDefaultId();
                    this.cacheSp.edit().putString("customDeviceId", this.deviceId).commit();
                    return this.deviceId;
                }
                // Reached only with a non-empty advertising id, which is saved under deviceAdId
                // for later calls.
                this.deviceId = this.adVertisingId;
                this.cacheSp.edit().putString("deviceAdId", this.deviceId).commit();
                if (!StringUtils.isNullorEmpty(this.deviceId)) {
                    return this.deviceId;
                }
            }
            // Channels that did not return above read the IMEI for slot 0.
            this.deviceId = PhoneIUtils.getIMEI(getInstance().getContext(), 0);
        }
        catch (SecurityException ex) {
            if (Integer.valueOf(channelSuffix) == 33 || Integer.valueOf(channelSuffix) == 46 || getInstance().isOverseasChannel()) {
                if (StringUtils.isNullorEmpty(this.adVertisingId)) {
                    this.deviceId = this.cacheSp.getString("customDeviceId", "");
                    if (!StringUtils.isNullorEmpty(this.deviceId)) {
                        return this.deviceId;
                    }
                    this.deviceId = PhoneIUtils.getDefaultId();
                    this.cacheSp.edit().putString("customDeviceId", this.deviceId).commit();
                    return this.deviceId;
                }
                this.deviceId = this.adVertisingId;
                this.cacheSp.edit().putString("deviceAdId", this.deviceId).commit();
                if (!StringUtils.isNullorEmpty(this.deviceId)) {
                    return this.deviceId;
                }
            }
        }
        // Final fallback when no identifier was found.
        if (StringUtils.isNullorEmpty(this.deviceId)) {
            if (this.isAndroidM() && PhoneIUtils.getMsaId() != null && PhoneIUtils.getMsaId().length() > 0) {
                // The MSA id is used as it is and is not saved, unlike the generated id below.
                this.deviceId = PhoneIUtils.getMsaId();
            }
            else {
                this.deviceId = this.cacheSp.getString("customDeviceId", "");
                if (!StringUtils.isNullorEmpty(this.deviceId)) {
                    return this.deviceId;
                }
                this.deviceId = PhoneIUtils.getDefaultId();
                this.cacheSp.edit().putString("customDeviceId", this.deviceId).commit();
            }
        }
        return this.deviceId;
    }
    
    /**
     * Returns true when less than 3000 ms have passed since the previous call. Every call resets
     * the reference time, so calls that come too soon also push the window forward.
     */
    public boolean isFastClick() {
        final long currentTimeMillis = System.currentTimeMillis();
        // The first call compares against 0, so it is never fast. With calls at 0, 2000 and 4500
        // ms after that, the second is fast (2000 < 3000). The third is also fast (2500 < 3000),
        // because the reference moved to 2000.
        final boolean isFast = currentTimeMillis - this.lastClickTime < this.fastClickInterval;
        this.lastClickTime = currentTimeMillis;
        return isFast;
    }
    
    /**
     * Must follow onAppAttachBaseContext, because the channel suffix check needs sdkParams to hold
     * an ML_Channel of at least two digits.
     */
    public void init(final Activity activity) {
        this.activity = activity;
        // getImei and postInit use these preference objects without null checks, so they depend on
        // this step.
        this.cacheSp = activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        this.msgSp = activity.getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);
        final String channel = Integer.toString(getInstance().getCurrChannel());
        final String channelSuffix = channel.substring(channel.length() - 2, channel.length());
        Log.d(MLSDK.TAG, "sdk initing..........");
        // Outside channel 33 and overseas builds, init stops here until the phone-state permission
        // is granted or skipped. PermissionResultCallback is expected to call init again;
        // permissionSkipped stops that second call from asking again.
        if (Integer.valueOf(channelSuffix) != 33 && !getInstance().isOverseasChannel()
                && !PermissionManager.checkBasePermission(activity) && !this.permissionSkipped) {
            PermissionManager.askForPermission(getInstance().getContext(), new String[] { "android.permission.READ_PHONE_STATE" }, new PermissionResultCallback(this));
            return;
        }
        // Runs AdvertisingIdTask on a separate thread only while no advertising id is known. init
        // does not wait for it, so getImei called right after init may still find adVertisingId
        // empty.
        if (this.adVertisingId == null || this.adVertisingId.length() <= 0) {
            new Thread(new AdvertisingIdTask(this)).start();
        }
        try {
            // MSA setup is attempted only on API 24+, and any exception it throws is swallowed.
            if (this.isAndroidM()) {
                PhoneIUtils.initMsaId(activity);
            }
        }
        catch (Exception ex2) {}
        this.updatePackage = new MLUpdatePackage(activity, this.handler);
        // Defaults to 1 when the preference has never been written.
        this.visits = this.cacheSp.getInt("vists", 1);
        MLPluginFactory.getInstance().loadPluginInfo(activity);
        try {
            Log.d(MLSDK.TAG, "sdk initinged..........");
            // If starting the task throws, the error is logged and a new task is started once. A
            // second failure propagates out of init.
            new InitReportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception ex) {
            Log.e(MLSDK.TAG, "init fail:" + ex.getMessage());
            new InitReportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // These plugin singletons are initialised after the init report has been started, in this
        // order.
        UMLPush.getInstance().init();
        MelreDorUser.getInstance().init();
        MelreDorPay.getInstance().init();
        UMLShare.getInstance().init();
        MLAnalytics.getInstance().init();
        UMLDownload.getInstance().init();
        MLDataReport.getInstance().init();
    }
    
    /**
     * mainHandler is set in the constructor and not reassigned here, so the first branch is taken.
     * The runnable runs later on the UI thread, even when the caller is already on that thread.
     */
    public void runOnMainThread(final Runnable runnable) {
        if (this.mainHandler != null) {
            this.mainHandler.post(runnable);
        }
        else if (this.activity != null) {
            this.activity.runOnUiThread(runnable);
        }
    }
    
    /**
     * Shows the init warning with a retry button and an exit button. Android dialogs must be shown
     * from the UI thread.
     */
    public void customDialog(final String message) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this.activity, "R.layout.ml_init_toast_warn", message);
        builder.setPositiveButton(new InitRetryClickListener(this), new ExitClickListener(this));
        builder.createCommon().show();
    }
    
    /**
     * Offers an update to url or dismisses the dialog.
     */
    public void customDialog(final int what, final String url) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this.activity, "R.layout.ml_init_down_toast_warn", "");
        builder.setPositiveButton(new UpdateClickListener(this, url), new DismissClickListener(this));
        builder.createCommon().show();
    }
    
    /**
     * Events with a null or empty eventName are ignored. "kf" opens CustomerServiceActivity with
     * the encoded parameter string and sends no report. Every other event is reported through
     * ExtraDataTask, and upgrade, enterGame and createRole are also kept as pendingExtraData.
     */
    public void submitExtraData(final MLUserExtraData pendingExtraData) {
        final Map mapUserExtraData = pendingExtraData.getMapUserExtraData();
        final String eventName = (String)mapUserExtraData.get("eventName");
        Log.d(MLSDK.TAG, "eventName:" + eventName);
        if (eventName == null) {
            return;
        }
        if (eventName.length() == 0) {
            return;
        }
        if (eventName.equals("kf")) {
            // Adds accessToken to the caller's map as a side effect of building the query string.
            final String paramString = this.buildParamString(mapUserExtraData);
            final Intent intent = new Intent(this.getContext(), CustomerServiceActivity.class);
            intent.putExtra("extContentUrl", paramString);
            this.getContext().startActivity(intent);
            return;
        }
        try {
            new ExtraDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pendingExtraData);
        }
        catch (Exception ex) {
            // If the task cannot start, the failure is only logged and the pending-data and ping
            // steps below still run.
            Log.e(MLSDK.TAG, "submitExtraData fail:" + ex.getMessage());
        }
        if (eventName.equals("upgrade")) {
            this.pendingExtraData = pendingExtraData;
        }
        else if (eventName.equals("enterGame") || eventName.equals("createRole")) {
            this.pendingExtraData = pendingExtraData;
            // A ping is already scheduled, so only the pending data is updated.
            if (this.pingTimer != null) {
                return;
            }
            new PingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }
    
    /**
     * Opens HwNoticeActivity with the raw reply only when its result field is 200; parse errors
     * and other codes are ignored.
     */
    public void http_Notice(final String result) {
        if (result == null || result.isEmpty()) {
            return;
        }
        try {
            if (new JSONObject(result).getInt("result") == 200) {
                final Intent intent = new Intent(this.getContext(), HwNoticeActivity.class);
                intent.putExtra("data", result);
                this.getContext().startActivity(intent);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returning early on an empty or "sdkerror" reply means no next timer is scheduled from this
     * call. Otherwise, a 200 reply takes nextPing as the next delay, a 302 reply fills the dialog
     * fields and posts the dialog, and a 301 reply opens NetMessageActivity with the given url and
     * title. For 301 and 302 the delay keeps its previous value.
     */
    public void http_Ping(final String result) {
        if (result == null || result.isEmpty() || result.startsWith("sdkerror")) {
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(result);
            final int code = jsonObject.getInt("result");
            if (code == 200) {
                // A missing nextPing gives 0, which is replaced by 180000 ms. A value of 60000
                // schedules the next run after 60000 ms.
                this.pingIntervalMs = jsonObject.getJSONObject("data").optLong("nextPing");
                if (this.pingIntervalMs == 0L) {
                    this.pingIntervalMs = 180000L;
                }
            }
            else if (code == 302) {
                final JSONObject data = jsonObject.getJSONObject("data");
                this.pingMessage = jsonObject.optString("msg");
                this.pingTitle = data.optString("title");
                this.pingCloseFlag = data.optBoolean("closeFlag");
                this.pingButtonResId = ResourceHelper.getIdentifier(getInstance().getContext(), "R.string.ml_tt_ping_btn");
                // A true closeFlag swaps the button label for the exit label.
                if (this.pingCloseFlag) {
                    this.pingButtonResId = ResourceHelper.getIdentifier(getInstance().getContext(), "R.string.ml_tt_ping_exit");
                }
                else {
                    this.pingButtonResId = ResourceHelper.getIdentifier(getInstance().getContext(), "R.string.ml_tt_ping_btn");
                }
                getInstance().runOnMainThread(new DialogShowRunnable(this));
            }
            else if (code == 301) {
                final JSONObject data = jsonObject.getJSONObject("data");
                final Intent intent = new Intent();
                intent.setClass(getInstance().getContext(), NetMessageActivity.class);
                intent.putExtra("url", data.optString("url"));
                intent.putExtra("title", data.optString("title"));
                getInstance().getContext().startActivity(intent);
            }
        }
        catch (JSONException ex) {
            // A malformed reply resets the delay to 180000 ms but still schedules the timer below.
            this.pingIntervalMs = 180000L;
        }
        // Schedules one run of SdkTimerTask after pingIntervalMs, only when no timer exists yet.
        if (this.pingTimer != null) {
            return;
        }
        (this.pingTimer = new Timer()).schedule(new SdkTimerTask(this), this.pingIntervalMs);
    }
    
    /**
     * A null, blank or literal "null" reply, or one starting with "sdkerror1", sends message 32
     * and stops. A parsed reply raises the stored visit count whatever its code. Code 200 loads
     * the keys and reports success to listeners, 301 sends message 30 with the update URL, and any
     * other code sends message 32.
     */
    public void postInit(final String result) {
        if (result == null || result.trim().equals("") || result.trim().equals("null")) {
            this.sendHandlerMessage(32, "result is null");
            Log.e(MLSDK.TAG, "初始化失败：result is null");
            return;
        }
        if (result.startsWith("sdkerror1")) {
            this.sendHandlerMessage(32, result);
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(result);
            final int code = jsonObject.getInt("result");
            // Runs as soon as a result code is read, so failed inits also count as a visit.
            this.cacheSp.edit().putInt("vists", this.visits + 1).commit();
            if (code == 200) {
                final JSONObject data = jsonObject.getJSONObject("data");
                // getLong and getString throw when time, publicKey or extInfo is missing; the
                // catch below reports that as message 32.
                this.curTime = data.getLong("time") - this.requestTime;
                this.publicKey = data.getString("publicKey");
                this.extInfo = data.getString("extInfo");
                final int flag = data.getInt("flag");
                // Checks bit 8 of the flag. For example, 257 (0x101) shows the notice and 255
                // (0xFF) does not. Negative flags are skipped even when that bit is set.
                if (flag >= 0 && (flag & 0x100) == 0x100) {
                    this.msgSp.edit().putString("showHwNoticeActivity", "true").commit();
                    new NoticeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                Log.d(MLSDK.TAG, "LOAD CONFIG suc");
                final MLInitResult mlInitResult = new MLInitResult();
                // Listeners receive the whole raw reply as the extension, not just the data
                // object.
                mlInitResult.setExtension(result);
                getInstance().onInitResult(mlInitResult);
            }
            else if (code == 301) {
                this.sendHandlerMessage(30, jsonObject.getJSONObject("data").optString("url"));
            }
            else {
                Log.e(MLSDK.TAG, "初始化失败:result =  " + code);
                this.sendHandlerMessage(32, "init fail：" + jsonObject.optString("msg") + " code:" + code);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.sendHandlerMessage(32, "init fail：" + ex.getMessage());
        }
    }
    
    /**
     * Posts TipsRunnable to the UI thread, so it may be called from any thread.
     */
    public void showTips(final String message) {
        this.runOnMainThread(new TipsRunnable(this, message));
    }
    
    public boolean isAuth() {
        return this.getMainURL() != null;
    }
    
    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }
    
    /**
     * Nulls and callbacks already in the list are skipped.
     */
    public void setActivityCallback(final MLActivityCallback mlActivityCallback) {
        if (!this.activityCallbacks.contains(mlActivityCallback) && mlActivityCallback != null) {
            this.activityCallbacks.add(mlActivityCallback);
        }
    }
    
    public void setSDKListener(final MelreDorListener melreDorListener) {
        if (!this.listeners.contains(melreDorListener) && melreDorListener != null) {
            this.listeners.add(melreDorListener);
        }
    }
    
    /**
     * MultiDex.install comes first, so classes from secondary dex files can load during the rest
     * of this method. Proxy listeners from ML_APPLICATION_PROXY_NAME are added first and the game
     * listener from ML_Game_Application last, so the game listener receives each callback after
     * the proxies.
     */
    public void onAppAttachBaseContext(final Application application, final Context context) {
        MultiDex.install(application);
        this.applicationListeners.clear();
        this.application = application;
        try {
            // Initialises JLibrary only on API 24+; any exception it throws is swallowed.
            if (this.isAndroidM()) {
                JLibrary.InitEntry(context);
            }
        }
        catch (Exception ex) {}
        this.sdkParams = MLPluginFactory.getInstance().getSDKParams(context);
        this.metaData = MLPluginFactory.getInstance().getMetaData(context);
        // A comma-separated list of class names. A name that starts with "." is resolved under
        // com.melredor.sdk. Names that fail to load are skipped.
        if (this.metaData.containsKey("ML_APPLICATION_PROXY_NAME")) {
            final String[] proxyNames = this.metaData.getString("ML_APPLICATION_PROXY_NAME").split(",");
            for (final String proxyName : proxyNames) {
                if (!TextUtils.isEmpty(proxyName)) {
                    Log.d("MLSDK", "add a new application listener:" + proxyName);
                    final MLApplicationListener applicationListener = createApplicationListener(proxyName);
                    if (applicationListener != null) {
                        this.applicationListeners.add(applicationListener);
                    }
                }
            }
        }
        // Added after every proxy, so it comes last in each forwarded call.
        if (this.metaData.containsKey("ML_Game_Application")) {
            final String className = this.metaData.getString("ML_Game_Application");
            final MLApplicationListener applicationListener2 = createApplicationListener(className);
            if (applicationListener2 != null) {
                Log.e(MLSDK.TAG, "add a game application listener:" + className);
                this.applicationListeners.add(applicationListener2);
            }
        }
        final Iterator iterator = this.applicationListeners.iterator();
        while (iterator.hasNext()) {
            ((MLApplicationListener)iterator.next()).onProxyAttachBaseContext(context);
        }
    }
    
    /**
     * Proxy onProxyCreate calls run before the TouTiao setup. Without a non-empty
     * TouTiao_gameName, isContainTouTiao becomes false and AppLog is not initialised.
     */
    public void onAppCreate(final Application application) {
        final Iterator iterator = this.applicationListeners.iterator();
        while (iterator.hasNext()) {
            ((MLApplicationListener)iterator.next()).onProxyCreate();
        }
        try {
            if (this.sdkParams == null || !this.sdkParams.contains("TouTiao_gameName")) {
                MLSDK.isContainTouTiao = false;
                return;
            }
            if (this.sdkParams.getString("TouTiao_gameName") != null && this.sdkParams.getString("TouTiao_gameName").length() > 0) {
                // Reinterprets the ISO-8859-1 bytes of the string as UTF-8. This recovers UTF-8
                // text that was read as Latin-1 characters; plain ASCII names stay unchanged.
                this.gameName = new String(this.sdkParams.getString("TouTiao_gameName").getBytes("ISO-8859-1"), "utf-8");
                MLSDK.channle = this.sdkParams.getString("TouTiao_channle");
                this.touTiaoAppId = this.sdkParams.getInt("TouTiao_appid");
                if (MLSDK.isContainTouTiao && MLSDK.isPermission) {
                    Log.d("tttt", "gameName:" + this.gameName + "   channle:" + MLSDK.channle + " appid:" + this.touTiaoAppId);
                    final InitConfig initConfig = new InitConfig(Integer.toString(this.touTiaoAppId), MLSDK.channle);
                    initConfig.setUriConfig(0);
                    AppLog.setEnableLog(false);
                    initConfig.setEnablePlay(true);
                    AppLog.init(application, initConfig);
                }
            }
            else {
                MLSDK.isContainTouTiao = false;
            }
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }
    
    public void onAppConfigurationChanged(final Application application, final Configuration configuration) {
        final Iterator iterator = this.applicationListeners.iterator();
        while (iterator.hasNext()) {
            ((MLApplicationListener)iterator.next()).onProxyConfigurationChanged(configuration);
        }
    }
    
    /**
     * Each activity lifecycle method below forwards to every registered callback in registration
     * order.
     */
    public void onCreate() {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onCreate();
            }
        }
    }
    
    public void onNewIntent(final Intent intent) {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onNewIntent(intent);
            }
        }
    }
    
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    /**
     * PermissionManager receives the result only after every callback has seen it.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        PermissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
    
    public void onSaveInstanceState(final Bundle bundle) {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onSaveInstanceState(bundle);
            }
        }
    }
    
    public void onConfigurationChanged(final Configuration configuration) {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onConfigurationChanged(configuration);
            }
        }
    }
    
    public void onStart() {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onStart();
            }
        }
    }
    
    public void onRestart() {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onRestart();
            }
        }
    }
    
    public void onResume() {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onResume();
            }
        }
    }
    
    public void onPause() {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onPause();
            }
        }
    }
    
    public void onStop() {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onStop();
            }
        }
    }
    
    public void onBackPressed() {
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onBackPressed();
            }
        }
    }
    
    /**
     * The delayed runnable and ping timer are stopped before the callbacks run. Timer.cancel
     * prevents any scheduled run that has not started yet.
     */
    public void onDestroy() {
        Log.d(MLSDK.TAG, "onDestroy....");
        if (this.delayedRunnable != null) {
            this.mainHandler.removeCallbacks(this.delayedRunnable);
        }
        if (this.pingTimer != null) {
            this.pingTimer.cancel();
            this.pingTimer = null;
        }
        if (this.activityCallbacks != null) {
            final Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ((MLActivityCallback)iterator.next()).onDestroy();
            }
        }
        this.pendingExtraData = null;
    }
    
    public void onResult(final int code, final String msg) {
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onResult(code, msg);
        }
    }
    
    public void onInitResult(final MLInitResult mlInitResult) {
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onInitResult(mlInitResult);
        }
    }
    
    /**
     * Listeners hear the login first, then AuthTask runs with the same map. The ping state is
     * reset afterwards, so the next enterGame or createRole event starts a new PingTask.
     */
    public void onLoginResult(final Map map) {
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onLoginResult(map);
        }
        if (this.isAuth()) {
            new AuthTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, map);
        }
        if (this.delayedRunnable != null) {
            this.mainHandler.removeCallbacks(this.delayedRunnable);
        }
        if (this.pingTimer != null) {
            this.pingTimer.cancel();
            this.pingTimer = null;
        }
        this.pendingExtraData = null;
    }
    
    /**
     * Unlike onLoginResult, this runs AuthTask without the isAuth check and leaves the ping timer
     * and pending data unchanged.
     */
    public void onSwitchAccount(final Map map) {
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onSwitchAccount(map);
        }
        new AuthTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, map);
    }
    
    public void onSwitchAccount() {
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onSwitchAccount();
        }
    }
    
    /**
     * A token that is present but already unsuccessful makes this return, so a second logout does
     * nothing. With no token at all, listeners are still told. Otherwise the token is marked
     * failed with an empty token string before listeners are called.
     */
    public void onLogout() {
        if (this.sdkToken != null && !this.sdkToken.isSuc()) {
            return;
        }
        if (getInstance().getUToken() != null) {
            getInstance().getUToken().setSuc(false);
            getInstance().getUToken().setToken("");
        }
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onLogout();
        }
    }
    
    public void onPayResult(final MLPayResult mlPayResult) {
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onPayResult(mlPayResult);
        }
    }
    
    public void onCustomData(final String data) {
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onCustomData(data);
        }
    }
    
    public void onScreenCapturer(final IScreenCapturerCallBack screenCapturerCallBack) {
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((MelreDorListener)iterator.next()).onScreenCapturer(screenCapturerCallBack);
        }
    }
    
    /**
     * Each listener is asked in turn and the last one's bitmap is returned; with no listeners the
     * result is null.
     */
    public Bitmap onBitmap() {
        final Iterator iterator = this.listeners.iterator();
        Bitmap bitmap = null;
        while (iterator.hasNext()) {
            bitmap = ((MelreDorListener)iterator.next()).onBitmap();
        }
        return bitmap;
    }
    
    /**
     * Queues the order id. A check thread starts only when this add makes the list size 1, so
     * orders added while others are queued do not start another thread.
     */
    public void reportGdt(final MLPayParams mlPayParams) {
        Log.d(MLSDK.TAG, "checkOrder");
        this.orderFinds.add(new OrderFind(mlPayParams.getOrderID()));
        if (this.orderFinds.size() == 1) {
            new Thread(new OrderCheckRunnable(this)).start();
        }
    }
    
    public boolean isTopActivity(final String className) {
        // Compares the top activity of the first running task against className by substring. For
        // example, "Pay" matches com.x.PayActivity. It needs init to have set activity, and since
        // API 21 getRunningTasks reports only the caller's own tasks.
        final ComponentName topActivity = ((ActivityManager)this.activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
        Log.d("classname", "isTopActivity = " + topActivity.getClassName());
        final boolean contains = topActivity.getClassName().contains(className);
        Log.d("classname", "isTop = " + contains);
        return contains;
    }
    
    static {
        // Loads the native MLFunc library when the class is first initialised, before any instance
        // exists. If the library is missing, UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("MLFunc");
    }
}
