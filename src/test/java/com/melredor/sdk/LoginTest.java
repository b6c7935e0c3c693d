/*
 * Robolectric tests for the login flow across the platform facade, the SDK and the channel: a good
 * login, logout, account switching, offline and refused logins, a login the server rejects,
 * real-name and guest prompts, and which features the user plugin settings turn on. Results are
 * read from the platform's callback log filtered by code prefix, from result codes caught by a
 * proxy listener added to the SDK, and from the server's request log and issued token set. Helpers
 * build tokens, raise the auth prompt, and read or press dialog views by resource name.
 */
package com.melredor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.fenrelia.GameActivity;
import com.fenrelia.KYPlatform;
import com.fenrelia.ml.FenreliaSDK;
import com.manling.account.SignUpActivity;
import com.melredor.NetActivity;
import com.melredor.RealNameActivity;
import com.melredor.SdkTestBase;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.server.GameServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    /** showLogin verifies the channel login with the server and hands the token to the platform. */
    @Test
    public void login() throws Exception {
        // Read before launch because the request log is shared across tests; only the increase is
        // asserted.
        int verifies = requests("POST /v2/User/Verify");
        GameActivity game = launchAndLogin();
        MLSDK sdk = MLSDK.getInstance();
        // The uid comes from the channel's prefs: the user id passed to the platform is the uid
        // itself, and the SDK user id is "ml" followed by it.
        String uid = game.getSharedPreferences("mi_stub", 0).getString("uid", ""), token = sdk.getUToken().getToken(), ext = "{\"channel\":\"10021\"}";
        // The 2001 payload is a query string: the token and extension are URL-encoded, ky_code is
        // the platform's IMEI value, and the rest are fixed in this setup.
        assertEquals(Arrays.asList("2001 comsdk_token=" + URLEncoder.encode(token, "utf-8") + "&extension=" + URLEncoder.encode(ext, "utf-8")
                + "&guestFlag=0&realNameFlag=0&sdkUserID=ml" + uid + "&userID=" + uid + "&game_id=1001&gcid=10021&sdk_id=mlg_xiaomi&url_original=1&ky_code="
                + KYPlatform.info().getImei()), callbacks("2001"));
        // loginInfo gives the same login data as unencoded JSON, with the channel token under
        // "token".
        assertEquals(new JSONObject().put("token", token).put("extension", ext).put("guestFlag", 0).put("realNameFlag", 0).put("sdkUserID", "ml" + uid)
                .put("userID", uid).toString(), game.sdk.loginInfo(""));
        assertEquals("ml" + uid, sdk.getSDKUserID());
        assertEquals(verifies + 1, requests("POST /v2/User/Verify"));
        // The server issued the access token given to the platform, but never the channel token
        // sent in comsdk_token.
        Set<?> issued = (Set<?>) getField(GameServer.class, server, "tokens");
        assertTrue(issued.contains(sdk.getAccessToken()));
        assertFalse(issued.contains(token));
        // The progress dialog stays on the SDK and is hidden once verification ends.
        assertEquals("登陆验证中", shadowOf((ProgressDialog) sdk.dialog).getMessage().toString());
        assertFalse(sdk.dialog.isShowing());
        assertSame(sdk.dialog, ShadowDialog.getLatestDialog());
    }

    /** loginOut logs the channel out and reports 2006 once, however often logout is asked for. */
    @Test
    public void logout() throws Exception {
        GameActivity game = launchAndLogin();
        // A second loginOut and a direct onLogout below must not add another 2006.
        assertEquals("true", game.sdk.loginOut(""));
        game.sdk.loginOut("");
        waitUntil(() -> received("2006 "));
        MLSDK.getInstance().onLogout();
        // Idling delivers anything onLogout posted, so a late duplicate would be caught.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("2006 "), callbacks("2006"));
        assertFalse(MiSDK.getInstance().isLogined());
        assertFalse(MLSDK.getInstance().getUToken().isSuc());
    }

    /** switchAccount logs out and reports 2006 then 2004; the next showLogin signs a new session in. */
    @Test
    public void switchAccount() throws Exception {
        GameActivity game = launchAndLogin();
        String first = MLSDK.getInstance().getUToken().getToken();
        // Cleared so the exact order of the switch callbacks can be checked.
        KYPlatform.getInstance().callbacks.clear();
        assertEquals("true", game.sdk.switchAccount(""));
        waitUntil(() -> received("2004 "));
        assertEquals(Arrays.asList("2006 ", "2004 "), callbacks(""));
        assertFalse(MiSDK.getInstance().isLogined());
        game.sdk.showLogin("");
        waitUntil(() -> received("2001 "));
        assertTrue(received("2001 comsdk_token="));
        // A new token shows that the second showLogin ran a fresh login instead of reusing the
        // first session.
        assertNotEquals(first, MLSDK.getInstance().getUToken().getToken());
    }

    /** Offline, login reports 0 and reaches nobody; a channel refusal reports 5, toasts and sends an empty 2001. */
    @Test
    public void channelFailures() throws Exception {
        GameActivity game = launchGame(true);
        // Attached after launch, so only this test's login results are recorded, in order.
        List<Integer> codes = resultCodes();
        int verifies = requests("POST /v2/User/Verify");
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, showLogin fails with code 0 before the channel login or server
        // verification.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.sdk.showLogin("");
        waitUntil(() -> codes.contains(0));
        assertFalse(MiSDK.getInstance().isLogined());
        assertFalse(received("2001"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // The channel now refuses the login: code 5, the 登录失败 toast and a 2001 with no payload.
        MiCommplatform.getInstance().setLoginCode(-102);
        game.sdk.showLogin("");
        waitUntil(() -> received("2001 "));
        assertEquals(Arrays.asList(0, 5), codes);
        assertEquals(Arrays.asList("2001 "), callbacks("2001"));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // Neither failure reached the Verify endpoint.
        assertEquals(verifies, requests("POST /v2/User/Verify"));
    }

    /** A login the server refuses sends an empty 2001 and keeps the previous good token. */
    @Test
    public void serverRefusalKeepsToken() throws Exception {
        GameActivity game = launchAndLogin();
        MLSDK sdk = MLSDK.getInstance();
        MelreDorToken good = sdk.getUToken();
        String user = sdk.getSDKUserID(), access = sdk.getAccessToken(), info = game.sdk.loginInfo("");
        KYPlatform.getInstance().callbacks.clear();
        // The server refuses this token, and the refusal must leave the token, ids and login info
        // stored by the earlier login unchanged.
        sdk.onLoginResult(Collections.singletonMap("token", "session"));
        waitUntil(() -> received("2001 "));
        assertEquals(Arrays.asList("2001 "), callbacks(""));
        assertSame(good, sdk.getUToken());
        assertTrue(good.isSuc());
        assertEquals(user, sdk.getSDKUserID());
        assertEquals(access, sdk.getAccessToken());
        assertEquals(info, game.sdk.loginInfo(""));
    }

    /** Real-name tokens prompt for the real-name page, guests on channel 33 only for sign-up. */
    @Test
    public void accountPrompts() throws Exception {
        GameActivity game = launchGame(true);
        MLSDK sdk = MLSDK.getInstance();
        // Earlier starts are dropped so getNextStartedActivity sees only what the prompts open.
        shadowOf(game).clearNextStartedActivities();
        // A non-guest token with the real-name flag shows the real-name dialog, and OK opens the
        // real-name page.
        Dialog d = prompt(0, 1);
        assertEquals("根据国家规定，请先完成实名认证", text(d));
        click(d, "ml_dialog_ok");
        assertEquals("实名认证", title(RealNameActivity.class, shadowOf(game).getNextStartedActivity()));
        d = prompt(0, 1);
        // Cancel closes the dialog without starting a page.
        click(d, "ml_dialog_cancel");
        assertNull(shadowOf(game).getNextStartedActivity());
        // A guest token on the default channel shows no new dialog: the latest one is still the
        // closed prompt.
        MLSDK.handleAuthResult(sdk, token(1, 0));
        assertSame(d, ShadowDialog.getLatestDialog());
        // On channel 10033, a guest token shows the sign-up prompt instead.
        setParam("ML_Channel", "10033");
        d = prompt(1, 0);
        assertEquals("您当前为游客账号，请注册正式账号以保障账号安全", text(d));
        click(d, "ml_dialog_ok");
        assertEquals("注册账号", title(SignUpActivity.class, shadowOf(game).getNextStartedActivity()));
    }

    /** isSupport, userCenter and loginOut answer from the "user" plugin settings. */
    @Test
    public void supportFollowsUserSettings() throws Exception {
        FenreliaSDK f = launchGame(true).sdk;
        // With the default plugin settings, only 2006 is supported and userCenter answers false.
        assertEquals(Arrays.asList(true, false, false, false), Arrays.asList(f.isSupport(2006), f.isSupport(2003), f.isSupport(2010), f.isSupport(2001)));
        assertEquals("false", f.userCenter(""));
        Properties p = new Properties();
        // Entries are split on commas with stray spaces allowed; with this list, support moves to
        // 2003 and 2010, and 2006 and loginOut turn false.
        p.setProperty("user", "login, showAccountCenter,customExtraData");
        setField(MLPluginFactory.class, MLPluginFactory.getInstance(), "pluginInfo", p);
        assertEquals(Arrays.asList(false, true, true, false), Arrays.asList(f.isSupport(2006), f.isSupport(2003), f.isSupport(2010), f.isSupport(2001)));
        assertEquals("true", f.userCenter(""));
        assertEquals("false", f.loginOut(""));
    }

    private static List<String> callbacks(String prefix) {
        // Filters a copy of the log by prefix; an empty prefix returns every callback in order.
        return new ArrayList<String>(KYPlatform.getInstance().callbacks).stream().filter(c -> c.startsWith(prefix)).collect(Collectors.toList());
    }

    private static List<Integer> resultCodes() {
        List<Integer> codes = new CopyOnWriteArrayList<Integer>();
        // The proxy records the first argument of each onResult call and answers null for any
        // other method; the copy-on-write list can be read while results are added.
        MLSDK.getInstance().listeners.add(Proxy.newProxyInstance(MelreDorListener.class.getClassLoader(), new Class<?>[] {MelreDorListener.class},
                (proxy, method, args) -> method.getName().equals("onResult") ? codes.add((Integer) args[0]) : null));
        return codes;
    }

    private static MelreDorToken token(int guest, int realName) {
        // Builds a token with the given guest and real-name flags; the other fields are fixed.
        return new MelreDorToken("u1", "mlu1", "t1", "{}", guest, realName, new HashMap<String, String>());
    }

    private static Dialog prompt(int guest, int realName) {
        // The test fails unless handleAuthResult leaves a dialog showing.
        MLSDK.handleAuthResult(MLSDK.getInstance(), token(guest, realName));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Opens the page the intent names, which must be the given one, and answers its title. */
    private static String title(Class<? extends NetActivity> page, Intent intent) {
        // Fails unless the intent names the expected page class before the page is built.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        NetActivity a = Robolectric.buildActivity(page, intent).setup().get();
        return ((TextView) a.findViewById(ResourceHelper.getIdentifier(a, "R.id.ml_pay_title_tips"))).getText().toString();
    }

    private static String text(Dialog d) {
        return ((TextView) d.findViewById(ResourceHelper.getIdentifier(d.getContext(), "R.id.ml_dialog_message"))).getText().toString();
    }

    private static void click(Dialog d, String button) {
        // Presses the button found by its id name, and the test fails unless that closes the
        // dialog.
        d.findViewById(ResourceHelper.getIdentifier(d.getContext(), "R.id." + button)).performClick();
        assertFalse(d.isShowing());
    }
}
