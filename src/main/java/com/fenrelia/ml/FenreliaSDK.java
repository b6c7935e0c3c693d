/*
 * Connects the game's platform layer (KYPlatform) to the MelreDor channel SDK. Game requests
 * arrive as methods that mostly take JSON text; they are parsed, mapped to channel calls for
 * login, payment, account center, logout and role-data reporting, and most are posted to the main
 * thread. Channel outcomes come back through the listener registered in onCreate and are passed to
 * KYPlatform.callback as a numeric code plus a string payload. Activity lifecycle events are
 * forwarded to MLSDK. Shared state is loginJson, which holds the latest login, and three IDs that
 * are read lazily, cached, and added to the login result string.
 */
package com.fenrelia.ml;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.fenrelia.IFenreliaSDK;
import com.fenrelia.KYPlatform;
import com.melredor.MelreDorPay;
import com.melredor.MelreDorUser;
import com.melredor.sdk.IScreenCapturerCallBack;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.MLInitResult;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPayResult;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.plugin.MLAnalytics;
import com.melredor.sdk.verify.MelreDorToken;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mostly one-line adapters. Lifecycle overrides return null and SDK operations return "true", a
 * support flag, or null, so callers must not treat null as failure.
 */
public class FenreliaSDK extends IFenreliaSDK {


    private static final String TAG = "channel_ml";
    /**
     * The three ID fields start empty and are filled on first use by the getters near the end of
     * the class. An empty string means "not loaded yet".
     */
    private String sdkchannelId = "";
    private String sdkgameId = "";
    private String sdkidConfig= "";

    /**
     * 判断后退事件
     *
     * @param jObj
     * @return 渠道是否支持退出
     */
    @Override
    public Boolean PressBack(String jObj) {
        // The exit call is queued on the main thread and runs later. The return value is a fresh
        // isSupport query, so the caller learns at once whether the channel handles back/exit
        // itself.
        if (MelreDorUser.getInstance().isSupport("exit")) {
            MLSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MelreDorUser.getInstance().exit();
                }
            });
        }
        return MelreDorUser.getInstance().isSupport("exit");
    }

    @Override
    public String SetCallback(String jObj) {
        // No callback registration is needed here. Results always go through KYPlatform.callback.
        return null;
    }

    /**
     * 通知初始化完成
     *
     * @param jObj
     */
    @Override
    public String callInit(String jObj) {
        // Reports success to the platform straight away. The channel's own init outcome arrives
        // separately through onResult, under another code.
        Log.i(TAG, "callInit");
        KYPlatform.getInstance().callback(2000, "true");
        return "true";
    }

    @Override
    public String confirmUserName(String jObj) {
        // Echoes the input unchanged. No name confirmation happens on this channel.
        return jObj;
    }

    @Override
    public String customExtraData(final String data) {
        // When the channel does not support this feature, nothing is sent. The method still
        // returns "true", unlike PressBack and loginOut, which return the support flag.
        if (MelreDorUser.getInstance().isSupport("customExtraData")) {
            MLSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MelreDorUser.getInstance().customExtraData(data);
                }
            });
        }
        return "true";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(TAG, "dispatchKeyEvent");
        // Returns false, so the key event is never consumed here and is left to the normal
        // dispatch.
        return false;
    }

    @Override
    public String getSDKId() {
        // The SDK ID is read from the config file on first use. See getSdkIdConfig.
        return getSdkIdConfig();
    }

    @Override
    public String getSuffix(String jObj) {
        // The suffix is fixed. It does not depend on the input.
        return "mlg";
    }

    @Override
    public Boolean isSupport(int function) {
        // Maps three platform function codes to channel feature names. For example,
        // isSupport(2006) becomes MelreDorUser.isSupport("logout"). Any other code is answered by
        // the superclass.
        switch (function) {
            case 2006:
                return MelreDorUser.getInstance().isSupport("logout");
            case 2003:
                return MelreDorUser.getInstance().isSupport("showAccountCenter");
            case 2010:
                return MelreDorUser.getInstance().isSupport("customExtraData");
            default:
                return super.isSupport(function);
        }
    }

    // 登录信息
    private String loginRet;
    /**
     * loginInfo serialises this object. It is "{}" before any successful login and after either
     * logout path replaces it with a new empty object.
     */
    private JSONObject loginJson = new JSONObject();

    @Override
    public String loginInfo(String jObj) {
        // Returns the raw token and extension, not the URL-encoded forms that go into loginRet.
        return loginJson.toString();
    }

    @Override
    public String loginOut(String jObj) {
        // Returns "true" or "false" as text. The logout itself runs later on the main thread, and
        // its completion is reported through onLogout or onResult code 8.
        if (MelreDorUser.getInstance().isSupport("logout")) {
            KYPlatform.getInstance().runOnMain(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    MelreDorUser.getInstance().logout();
                    return false;
                }
            });
        }
        return String.valueOf(MelreDorUser.getInstance().isSupport("logout"));
    }

    @Override
    public Boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // The result is forwarded so the channel can finish flows such as login or payment screens
        // it started. Returning null leaves the handled state undecided.
        MLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        return null;
    }

    @Override
    public Boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        return null;
    }

    @Override
    public Boolean onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        return null;
    }

    @Override
    public Boolean onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // The listener is set before init and onCreate are forwarded below, so results raised by
        // those calls already have a receiver. Callbacks that touch loginJson or the platform are
        // re-posted to the main thread.
        MLSDK.getInstance().setSDKListener(new MelreDorListener() {
            @Override
            public void onScreenCapturer(final IScreenCapturerCallBack callBack) {
                // Clears earlier capture callbacks so that only this request's channel callback
                // receives the next bitmap. Without this, a stale callback could also get it.
                KYPlatform.getInstance().removeAllScreenCaptureCallBack();
                KYPlatform.getInstance().addScreenCaptureCallBack(new KYPlatform.ScreenCaptureCallBack() {
                    @Override
                    public void callback(Bitmap bitmapIn) {
                        // If the bitmap is null, the channel callback is never called and only an
                        // error is logged.
                        if (null != bitmapIn) {
                            callBack.setScreenCapturer(bitmapIn);
                        } else {
                            Log.e(TAG, "bitmap 为空截图失败。。。");
                        }
                    }
                });
                // Asks the platform to take the screenshot. The bitmap arrives later through the
                // callback registered just above.
                KYPlatform.getInstance().callback(805, "");
            }

            @Override
            public void onInitResult(MLInitResult initResult) {

            }

            @Override
            public void onAuthResult(final MelreDorToken authResult) {
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onAuthResult");
                        // Both success and failure are reported under code 2001. Success carries
                        // the query string and failure carries an empty payload, so the platform
                        // must check for emptiness.
                        if (authResult.isSuc()) {
                            //登陆成功回调
                            String token = authResult.getToken();
                            String extension = authResult.getExtension();
                            int guestFlag = authResult.getGuestFlag();
                            int realNameFlag = authResult.getRealNameFlag();
                            String sdkUserID = authResult.getSdkUserID();
                            String userID = authResult.getUserID();
                            try {
                                // loginJson holds the last successful login, whose keys a later
                                // login overwrites in place; logout clears it.
                                loginJson.put("token", token);
                                loginJson.put("extension", extension);
                                loginJson.put("guestFlag", guestFlag);
                                loginJson.put("realNameFlag", realNameFlag);
                                loginJson.put("sdkUserID", sdkUserID);
                                loginJson.put("userID", userID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only token and extension are URL-encoded, using the one-argument
                            // encoder and the platform default charset. The user IDs, flags and
                            // cached IDs are inserted as they are, so they must not contain '&' or
                            // '='.
                            token = URLEncoder.encode(token);
                            extension = URLEncoder.encode(extension);
                            // The result looks like
                            // comsdk_token=a%2Bb&extension=x&guestFlag=0&realNameFlag=1&sdkUserID=42&userID=7&game_id=...&gcid=...&sdk_id=...&url_original=1&ky_code=<imei>.
                            // The three cached IDs are loaded here on first login if they are not
                            // already.
                            loginRet = String.format("comsdk_token=%s&extension=%s&guestFlag=%s&realNameFlag=%s&sdkUserID=%s&userID=%s&game_id=%s&gcid=%s&sdk_id=%s&url_original=1&ky_code=%s",
                                    token, extension, guestFlag, realNameFlag, sdkUserID, userID,
                                    getSdkGameId(),getSdkChannelId(),getSdkIdConfig(), KYPlatform.info().getImei());
                            KYPlatform.getInstance().callback(2001, loginRet);
                        } else {
                            //登陆失败回调
                            KYPlatform.getInstance().callback(2001, "");
                        }

                    }
                });
            }

            @Override
            public void onPayResult(MLPayResult payResult) {
                //支付结果不在此处理
            }

            @Override
            public void onLogout() {
                Log.i(TAG, "onLogout");
                //注销回调
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new empty object makes loginInfo return "{}" from now on. The
                        // platform is told through code 2006.
                        loginJson = new JSONObject();
                        KYPlatform.getInstance().callback(2006, "");
                    }
                });
            }

            @Override
            public void onResult(final int code, final String msg) {
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MelreDorSDK", "onResult:" + msg);
                        // Codes 1 and 2 are reported under 999999 as text, codes 5 and 8 reuse the
                        // login and logout codes, and any other code is only logged.
                        switch (code) {
                            case 1: {//初始化成功
                                Log.i(TAG, "初始化成功");

                                KYPlatform.getInstance().callback(999999, "init sdk:true");
                                break;
                            }
                            case 2:
                                Log.i(TAG, "初始化失败");

                                KYPlatform.getInstance().callback(999999, "init sdk:false");
                                break;
                            case 5:
                                // This toast needs getActivity() to be non-null. The empty 2001
                                // payload matches the failure branch of onAuthResult.
                                Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                                //登陆失败回调
                                KYPlatform.getInstance().callback(2001, "");
                                break;
                            case 8:
                                //注销成功回调
                                MLAnalytics.getInstance().logout();
                                loginJson = new JSONObject();
                                KYPlatform.getInstance().callback(2006, "");
                                break;
                            default:
                                Log.d("MelreDorSDK", "message:" + msg);
                                break;
                        }

                    }
                });

            }

            @Override
            public void onLoginResult(Map map) {
                //未使用
            }

            @Override
            public void onSwitchAccount() {
                Log.i(TAG, "onSwitchAccount");
                //切换账号回调
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both onSwitchAccount overloads send the same empty 2004 notice. The Map
                        // form ignores its argument.
                        KYPlatform.getInstance().callback(2004, "");
                    }
                });
            }

            @Override
            public void onCustomData(String data) {
                //自定义的数据
            }

            @Override
            public Bitmap onBitmap() {
                //不提供分享截图
                return null;
            }

            @Override
            public void onSwitchAccount(Map map) {
                Log.i(TAG, "onSwitchAccount Map");
                //切换账号回调
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        KYPlatform.getInstance().callback(2004, "");
                    }
                });
            }
        });

        // init gets the host activity first, then the channel's onCreate is forwarded. This keeps
        // the channel's lifecycle in step with the activity.
        MLSDK.getInstance().init(getActivity());
        MLSDK.getInstance().onCreate();
        return null;
    }

    @Override
    public Boolean onDestroy() {
        Log.i(TAG, "onDestroy");
        // Each lifecycle override below logs its event and forwards it to MLSDK when the channel
        // has a matching hook. onConfigurationChanged, onRestoreInstanceState, onSaveInstanceState
        // and onWindowFocusChanged only log.
        MLSDK.getInstance().onDestroy();
        return null;
    }

    @Override
    public Boolean onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        MLSDK.getInstance().onNewIntent(intent);
        return null;
    }

    @Override
    public Boolean onPause() {
        Log.i(TAG, "onPause");
        MLSDK.getInstance().onPause();
        return null;
    }

    @Override
    public Boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This is the only lifecycle override whose return value comes from the superclass, after
        // the channel has seen the permission result.
        MLSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        return super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Boolean onRestart() {
        Log.i(TAG, "onRestart");
        MLSDK.getInstance().onRestart();
        return null;
    }

    @Override
    public Boolean onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState");
        return null;
    }

    @Override
    public Boolean onResume() {
        Log.i(TAG, "onResume");
        MLSDK.getInstance().onResume();

        return null;
    }

    @Override
    public Boolean onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        return null;
    }

    @Override
    public Boolean onStart() {
        Log.i(TAG, "onStart");
        MLSDK.getInstance().onStart();
        return null;
    }

    @Override
    public Boolean onStop() {
        Log.i(TAG, "onStop");
        MLSDK.getInstance().onStop();
        return null;
    }

    @Override
    public Boolean onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWindowFocusChanged");
        return null;
    }

    /**
     * 提交上报数据
     *
     * @param jobj //cmd 上报类型 serverId,roleId,account,nick,level,vipLevel,yb,clubName
     *             <p>
     *             serverName,createRoleTime,levelUpTime,allChongZhi,allXiaoFei
     *             <p>
     *             createRole、enterGameServer、levelChange、vipLevelChange、ybChange、jbChange、itemChange、kf
     */
    @Override
    public String sendData(String jobj) {
        Log.i(TAG, "sendData");
        // Each field is read with a default. allChongZhi defaults to "-1", so an event sent
        // without it reports recharge "-1".
        JSONObject data = str2Json(jobj);
        String cmd = getJValue(data, "cmd", "");//cmd 上报类型
        String serverId = getJValue(data, "serverId", "");
        String roleId = getJValue(data, "roleId", "");
        String account = getJValue(data, "account", "");
        String roleName = getJValue(data, "nick", "");
        String level = getJValue(data, "level", "");
        String vipLevel = getJValue(data, "vipLevel", "");
        String yb = getJValue(data, "yb", "");
        String clubName = getJValue(data, "clubName", "");

        String serverName = getJValue(data, "serverName", "");
        String createRoleTime = getJValue(data, "createRoleTime", "");
        String levelUpTime = getJValue(data, "levelUpTime", "");
        String recharge = getJValue(data, "allChongZhi", "-1");
        String allXiaoFei = getJValue(data, "allXiaoFei", "");

        MLUserExtraData mlUserExtraData = null;
        // setPlayerInfo builds no event, and neither does any unrecognised cmd. In both cases
        // nothing is submitted.
        if ("setPlayerInfo".equals(cmd)) {


        } else if ("createRole".equals(cmd)) {

            //创建角色
            mlUserExtraData = buildCreateRoleEvent(roleId, roleName, serverId, serverName, createRoleTime, level);

        } else if ("enterGameServer".equals(cmd)) {

            //进入游戏
            mlUserExtraData = buildEnterGameEvent(roleId, roleName, serverId, serverName, createRoleTime, level, vipLevel);

        } else if ("levelChange".equals(cmd) || "vipLevelChange".equals(cmd)) {

            //升级
            mlUserExtraData = buildUpgradeEvent(roleId, roleName, serverId, serverName, createRoleTime, level, vipLevel);

        } else if ("ybChange".equals(cmd) || "jbChange".equals(cmd) || "itemChange".equals(cmd)) {

            //货币变化
            String itemName = getJValue(data, "itemName", "");
            String count = getJValue(data, "count", "");
            String reason = getJValue(data, "reason", "");
            String balance = getJValue(data, "balance", "");
            mlUserExtraData = buildItemChangeEvent(roleId, roleName, serverId, serverName, createRoleTime, level, vipLevel, itemName, count, reason, balance);

        }else if ("kf".equalsIgnoreCase(cmd)) {

            //充值
            mlUserExtraData = buildKfEvent(roleId, roleName, serverId, serverName, createRoleTime, level, vipLevel, recharge);

        }
        // recharge is added to every event that is built. For a kf event it overwrites the same
        // value that buildKfEvent already set. Example: {"cmd":"levelChange","level":"12"} gives
        // eventName "upgrade", roleLevel "12", recharge "-1", and empty strings for the other
        // fields.
        if (null != mlUserExtraData) {
            //总充值金额
            mlUserExtraData.setParam("recharge", recharge);
            sumbitGameEvent(mlUserExtraData);
        }
        // The result is always null, whether or not an event was submitted or the channel supports
        // submission.
        return null;
    }


    /**
     * All values are strings exactly as received. The SDK gets level and time fields without
     * conversion.
     */
    private MLUserExtraData buildUpgradeEvent(String roleId, String roleName, String serverId, String serverName, String createRoleTime, String level, String vipLevel) {
        MLUserExtraData mlUserExtraData = new MLUserExtraData();
        mlUserExtraData.setParam("eventName", "upgrade");
        mlUserExtraData.setParam("roleId", roleId);
        mlUserExtraData.setParam("roleName", roleName);
        mlUserExtraData.setParam("serverId", serverId);
        mlUserExtraData.setParam("serverName", serverName);
        mlUserExtraData.setParam("roleCTime", createRoleTime);
        mlUserExtraData.setParam("roleLevel", level);
        mlUserExtraData.setParam("vipLevel", vipLevel);
        return mlUserExtraData;
    }

    private MLUserExtraData buildEnterGameEvent(String roleId, String roleName, String serverId, String serverName, String createRoleTime, String level, String vipLevel) {
        MLUserExtraData mlUserExtraData = new MLUserExtraData();
        mlUserExtraData.setParam("eventName", "enterGame");
        mlUserExtraData.setParam("roleId", roleId);
        mlUserExtraData.setParam("roleName", roleName);
        mlUserExtraData.setParam("serverId", serverId);
        mlUserExtraData.setParam("serverName", serverName);
        mlUserExtraData.setParam("roleCTime", createRoleTime);
        mlUserExtraData.setParam("roleLevel", level);
        mlUserExtraData.setParam("vipLevel", vipLevel);
        return mlUserExtraData;
    }

    /**
     * The create-role event has no vipLevel parameter, unlike the other builders.
     */
    private MLUserExtraData buildCreateRoleEvent(String roleId, String roleName, String serverId, String serverName, String createRoleTime, String level) {
        MLUserExtraData mlUserExtraData = new MLUserExtraData();
        mlUserExtraData.setParam("eventName", "createRole");
        mlUserExtraData.setParam("roleId", roleId);
        mlUserExtraData.setParam("roleName", roleName);
        mlUserExtraData.setParam("serverId", serverId);
        mlUserExtraData.setParam("serverName", serverName);
        mlUserExtraData.setParam("roleCTime", createRoleTime);
        mlUserExtraData.setParam("roleLevel", level);
        return mlUserExtraData;
    }

    /**
     * The event name is "ItemChange" with a capital I, unlike the other lower-camel event names.
     * The ybChange, jbChange and itemChange commands all share it.
     */
    private MLUserExtraData buildItemChangeEvent(String roleId, String roleName, String serverId, String serverName, String createRoleTime, String level, String vipLevel, String itemName, String count, String reason, String balance) {
        MLUserExtraData mlUserExtraData = new MLUserExtraData();
        mlUserExtraData.setParam("eventName", "ItemChange");
        mlUserExtraData.setParam("roleId", roleId);
        mlUserExtraData.setParam("roleName", roleName);
        mlUserExtraData.setParam("serverId", serverId);
        mlUserExtraData.setParam("serverName", serverName);
        mlUserExtraData.setParam("itemName", itemName);
        mlUserExtraData.setParam("count", count);
        mlUserExtraData.setParam("reason", reason);
        mlUserExtraData.setParam("balance", balance);
        mlUserExtraData.setParam("roleCTime", createRoleTime);
        mlUserExtraData.setParam("roleLevel", level);
        mlUserExtraData.setParam("vipLevel", vipLevel);
        return mlUserExtraData;
    }

    private MLUserExtraData buildKfEvent(String roleId, String roleName, String serverId, String serverName, String createRoleTime, String level, String vipLevel, String recharge) {
        MLUserExtraData mlUserExtraData = new MLUserExtraData();
        mlUserExtraData.setParam("eventName", "kf");
        mlUserExtraData.setParam("roleId", roleId);
        mlUserExtraData.setParam("roleName", roleName);
        mlUserExtraData.setParam("serverId", serverId);
        mlUserExtraData.setParam("serverName", serverName);
        mlUserExtraData.setParam("roleCTime", createRoleTime);
        mlUserExtraData.setParam("roleLevel", level);
        mlUserExtraData.setParam("vipLevel", vipLevel);
        mlUserExtraData.setParam("recharge", recharge);
        return mlUserExtraData;
    }

    @Override
    public String showLogin(String jObj) {
        Log.i(TAG, "showLogin");
        // Login is asynchronous. "true" only means the request was queued, and the outcome arrives
        // through onAuthResult or onResult code 5.
        KYPlatform.getInstance().runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MelreDorUser.getInstance().login();
                return false;
            }
        });
        return "true";
    }

    @Override
    public String showPay(final String data) {
        Log.i(TAG, "showPay");
        KYPlatform.getInstance().runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The JSON is parsed on the main thread inside the callback, so problems with the
                // input surface there, after "true" has already been returned.
                JSONObject infoJson = str2Json(data);
                String serverId = getJValue(infoJson, "serverId", "");
                String roleId = getJValue(infoJson, "roleId", "");
                String account = getJValue(infoJson, "account", "");
                String roleName = getJValue(infoJson, "nick", "");
                String level = getJValue(infoJson, "level", "");

                String vipLevel = getJValue(infoJson, "vipLevel", "");
                String payNum = getJValue(infoJson, "payNum", "");
                String payName = getJValue(infoJson, "payName", "");
                String payCount = getJValue(infoJson, "payCount", "");

                String payId = getJValue(infoJson, "billNO", "");
                String payUrl = getJValue(infoJson, "payUrl", "");

                String yb = getJValue(infoJson, "yb", "");
                String clubName = getJValue(infoJson, "clubName", "");
                String serverName = getJValue(infoJson, "serverName", "");
                String produceId = getJValue(infoJson, "produceId", "");
                String descript = getJValue(infoJson, "descript", "");
                String exchange = getJValue(infoJson, "exchange", "");

                final MLPayParams mlPayParams = new MLPayParams();
                mlPayParams.setProductId(produceId);//商品id
                mlPayParams.setProductName(payName);//商品名称
                mlPayParams.setProductDesc(descript);//商品描述
                // Integer parsing with defaults: payNum "6" gives a price of 6, while "6.00", ""
                // or a missing key gives 0. A missing payCount gives 1.
                mlPayParams.setPrice(stringToInt(payNum, 0));//商品价格
                mlPayParams.setCurrency("CNY");//货币类型
                mlPayParams.setBuyNum(stringToInt(payCount, 1));//购买数量,默认一个
                mlPayParams.setCoinNum(stringToInt(yb, 0));//游戏币数量
                mlPayParams.setServerId(serverId);//服务器id
                mlPayParams.setServerName(serverName);//服务器name
                mlPayParams.setRoleId(roleId);//角色id
                mlPayParams.setRoleName(roleName);//角色name
                mlPayParams.setRoleLevel(stringToInt(level, 0));//角色等级
                mlPayParams.setVip(vipLevel);//VIP等级
                // The platform order number (billNO) travels in the extension field, so the
                // channel can link its payment back to the order.
                mlPayParams.setExtension(payId);//透传字段,订单号
                Log.i(TAG, "showPay2:" + mlPayParams.toString());
                // The payment result is not handled in this class, because onPayResult is empty.
                MelreDorPay.getInstance().pay(getActivity(), mlPayParams);

                Log.i(TAG, "showPay3");
                return false;
            }
        });
        return "true";
    }

    @Override
    public String switchAccount(String jObj) {
        Log.i(TAG, "switchAccount");
        KYPlatform.getInstance().runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Completion of the switch arrives through one of the onSwitchAccount callbacks as
                // code 2004.
                MelreDorUser.getInstance().switchLogin();
                return false;
            }
        });
        return "true";
    }

    @Override
    public String userCenter(String jObj) {
        Log.i(TAG, "userCenter");
        if (MelreDorUser.getInstance().isSupport("showAccountCenter")) {
            KYPlatform.getInstance().runOnMain(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    MelreDorUser.getInstance().showAccountCenter();
                    return false;
                }
            });
        }
        // Like loginOut, this returns the support flag as "true" or "false", while the account
        // center opens later on the main thread.
        return String.valueOf(MelreDorUser.getInstance().isSupport("showAccountCenter"));
    }

    //按需读取并缓存
    private String getSdkChannelId() {
        // The value is cached only when it is non-empty. A null or empty result is fetched again
        // on the next call.
        if (null == sdkchannelId || "".equals(sdkchannelId)) {
            sdkchannelId = String.valueOf(MLSDK.getInstance().getCurrChannel());
        }
        return sdkchannelId;
    }

    private String getSdkGameId() {
        if (null == sdkgameId || "".equals(sdkgameId)) {
            // If the file content comes back empty or null, it is read from storage again on every
            // call.
            sdkgameId = KYPlatform.stream().loadFileContent("sdkgameId.txt");
        }
        return sdkgameId;
    }

    private String getSdkIdConfig() {
        if (null == sdkidConfig || "".equals(sdkidConfig)) {
            // This value is used both by getSDKId and as sdk_id in the login string.
            sdkidConfig = KYPlatform.stream().loadFileContent("sdkidConfig.txt");
        }
        return sdkidConfig;
    }

    /**
     * 获取json值，解析出错时为null
     *
     * @param params
     * @param key
     * @param defValue
     */
    private String getJValue(JSONObject params, String key, String defValue) {
        // With null params or a missing key, the default is returned. Only a JSONException on a
        // present key gives null, so callers can receive null even when they passed "" as the
        // default.
        String ret = defValue;
        if (null != params && params.has(key)) {
            try {
                ret = params.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }


    /**
     * 转为int,失败为defValue
     *
     * @param value
     * @param defValue
     */
    private int stringToInt(String value, int defValue) {
        int ret = defValue;
        try {
            // A null, empty, decimal or out-of-range value (e.g. "3000000000") throws
            // NumberFormatException and leaves the default in place.
            ret = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 渐隐动画
     * @param v
     */
    public static void fadeOut(View v){

        int visibility = v.getVisibility();
        // Only a VISIBLE view is faded. An INVISIBLE or GONE view returns at once without being
        // disabled.
        if(visibility != View.VISIBLE) return;

        // The view is disabled before the fade starts, so it stops taking input while it fades.
        v.setEnabled(false);

        float from = 1.0f;
        float to = 0.0f;
        Animation alpha = new AlphaAnimation(from,to);
        // The fade lasts 6000 ms. Visibility is set to INVISIBLE right after the animation starts,
        // so the view's final state is hidden whatever happens to the animation.
        alpha.setDuration(6000);
        v.startAnimation(alpha);
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * 提交角色数据（参数未使用，提交空值）
     *
     * @param type
     * @param serverId
     * @param serverName
     * @param roleId
     * @param roleName
     * @param createRoleTime
     * @param level
     * @param number
     */
    private void sumbitGameData(int type, String serverId, String serverName, String roleId, String roleName, String createRoleTime, String level, String number) {
        // Unlike sumbitGameEvent, this does not check isSupport("submitExtraData") before
        // submitting. It uses the typed setters instead of setParam keys.
        MLUserExtraData mlUserExtraData = new MLUserExtraData();
        //数据类型
        mlUserExtraData.setDataType(1);
        //区服ID
        mlUserExtraData.setServerID("");
        //区服名称
        mlUserExtraData.setServerName("");
        //角色ID
        mlUserExtraData.setRoleID("");
        //角色名称
        mlUserExtraData.setRoleName("");
        //角色创建时间
        mlUserExtraData.setRoleCTime("");
        //角色等级
        mlUserExtraData.setRoleLevel("");
        //充值数
        mlUserExtraData.setMoneyNum(0);

        MelreDorUser.getInstance().submitExtraData(mlUserExtraData);
    }

    private void sumbitGameEvent(MLUserExtraData event) {
        // If the channel lacks submitExtraData support, the event is dropped silently and
        // sendData's caller is not told.
        if (MelreDorUser.getInstance().isSupport("submitExtraData")) {
            MelreDorUser.getInstance().submitExtraData(event);
        }
    }
}
