/*
 * Robolectric tests of the SDK's start-up. Launching GameActivity asks for a permission, sends
 * POST /v2/Game/Init to the local stub server, and MLSDK keeps the reply. Other tests pass canned
 * replies straight to postInit to check notices, update offers, failure dialogs with retry, and
 * application listeners with TouTiao set-up. The MLSDK and KYPlatform singletons, the shared
 * server's request log and the static calls list all outlive a single test, so the tests compare
 * counts against a value taken before they act rather than against absolute numbers.
 */
package com.melredor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.fenrelia.GameActivity;
import com.fenrelia.KYPlatform;
import com.manling.account.HwNoticeActivity;
import com.melredor.SdkTestBase;
import com.melredor.download.MLUpdatePackage;
import com.melredor.sdk.utils.ResourceHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

public class StartupTest extends SdkTestBase {
    /**
     * This is the prefix that the stub server's request log gives an init report, so count(INIT)
     * counts init round trips.
     */
    private static final String INIT = "POST /v2/Game/Init";
    /**
     * Recorder is named only by class name in the metadata, so it records into this static list
     * rather than into an object the test holds. The list is cleared before use because earlier
     * runs may have filled it.
     */
    public static final List<String> calls = new ArrayList<String>();

    /**
     * Each callback appends one tag. The last test names this class twice in metadata, so it
     * expects every tag twice.
     */
    public static class Recorder implements MLApplicationListener {
        public void onProxyAttachBaseContext(Context context) { calls.add("attach"); }
        public void onProxyCreate() { calls.add("create"); }
        public void onProxyConfigurationChanged(Configuration configuration) { calls.add("config"); }
    }

    /**
     * Counts entries starting with prefix across a copy of the platform callbacks followed by the
     * server requests. For example, callbacks ["999999 init sdk:true"] and requests ["POST
     * /v2/Game/Init", "GET /GetGameNotice/10021"] with prefix INIT give 1. Both logs only grow, so
     * callers take a count before acting and compare to before + 1.
     */
    private static int count(String prefix) throws Exception {
        List<String> all = new ArrayList<String>(KYPlatform.getInstance().callbacks);
        all.addAll(server.requests);
        int n = 0;
        for (String r : all) {
            n += r.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private static TextView view(Dialog d, String id) {
        // Resolves the view id by its resource name through ResourceHelper, so the test needs no
        // generated R class.
        return (TextView) d.findViewById(ResourceHelper.getIdentifier(d.getContext(), "R.id." + id));
    }

    private static Dialog latestDialog() {
        // Runs the queued main-thread work first, so a dialog posted to the main looper exists
        // before the lookup instead of an older dialog being returned.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a 200 init reply with server time 5000. With requestTime set to 1000, the kept offset
     * becomes 4000. The flag is spliced in as given, so ok(0x101) has bit 0x100 set and ok(0) has
     * none.
     */
    private static String ok(int flag) {
        return "{\"result\":200,\"data\":{\"time\":5000,\"publicKey\":\"K2\",\"extInfo\":\"E2\",\"flag\":" + flag + "}}";
    }

    /** The game activity starts the SDK: permission, channel init, callInit, init report and its answer kept. */
    @Test
    public void startsUpThroughGameActivity() throws Exception {
        int before = count(INIT);
        GameActivity game = launchGame(true);
        MLSDK sdk = MLSDK.getInstance();
        // The first permission the activity asks for must be READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("true", game.sdk.callInit(""));
        assertTrue(received("2000 true"));
        waitUntil(() -> sdk.getPublicKey() != null && "".equals(sdk.adVertisingId));
        assertEquals(before + 1, count(INIT));
        assertEquals("DEMO-PUBLIC-KEY-not-a-real-key", sdk.getPublicKey());
        assertEquals("{}", sdk.getExtInfo());
        // The stub server stamps System.currentTimeMillis, and it runs on the same machine, so the
        // offset should stay within a minute.
        assertTrue(sdk.requestTime > 0 && Math.abs(sdk.getCurTime()) < 60000);
        assertEquals(2, game.getSharedPreferences("AccountVists", 0).getInt("vists", 0));
    }

    /** A refused permission still starts the SDK, once; channel 33 and overseas builds are not asked. */
    @Test
    public void permissionRefusedStillInitsOnceAndIsNotAskedFor33OrOverseas() throws Exception {
        int before = count(INIT);
        // The activity is built directly, not through launchGame, so the permission request stays
        // pending until the test answers it below.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        ShadowLooper.idleMainLooper();
        // There is no init callback before the permission answer, so start-up waits on it.
        assertFalse(received("999999"));
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        MLSDK sdk = MLSDK.getInstance();
        waitUntil(() -> sdk.getPublicKey() != null);
        assertTrue(sdk.permissionSkipped);
        // A refusal must still start the SDK exactly once.
        assertEquals(1, count("999999 init sdk:true"));
        assertEquals(before + 1, count(INIT));
        sdk.permissionSkipped = false;
        // With channel 10033, no permission is requested.
        setParam("ML_Channel", "10033");
        assertNull(shadowOf(Robolectric.buildActivity(GameActivity.class).setup().get()).getLastRequestedPermission());
        // The usual channel is restored so that the next check depends only on the overseas
        // metadata.
        setParam("ML_Channel", "10021");
        Bundle overseas = new Bundle();
        overseas.putString("app_channel_overseas", "haiwai");
        // Replaces the SDK's metadata with one carrying app_channel_overseas, which also
        // suppresses the permission request.
        setField(MLSDK.class, sdk, "metaData", overseas);
        assertNull(shadowOf(Robolectric.buildActivity(GameActivity.class).setup().get()).getLastRequestedPermission());
    }

    /** A 200 reply keeps key, extra info and time offset; only flag bit 0x100 fetches and shows the notice. */
    @Test
    public void initReplyOkKeepsAnswersAndShowsNoticeOnFlag() throws Exception {
        GameActivity game = launchGame(true);
        MLSDK sdk = MLSDK.getInstance();
        // Waits for the real init reply first, so it cannot land after the postInit calls below
        // and overwrite K2 and E2.
        waitUntil(() -> sdk.getPublicKey() != null);
        int notices = count("GET /GetGameNotice/10021");
        // Drains activities started so far, so the check below sees only what flag 0x101 starts.
        while (shadowOf(game).getNextStartedActivity() != null) { }
        sdk.requestTime = 1000;
        sdk.postInit(ok(0));
        assertEquals("K2", sdk.getPublicKey());
        assertEquals("E2", sdk.getExtInfo());
        assertEquals(4000, sdk.getCurTime());
        // With flag 0, nothing is stored under showHwNoticeActivity.
        assertFalse(game.getSharedPreferences("AccountMsg", 0).contains("showHwNoticeActivity"));
        sdk.postInit(ok(0x101));
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(HwNoticeActivity.class.getName(), intent.getComponent().getClassName());
        // Bit 0x100 fetches the notice exactly once and starts exactly one activity.
        assertEquals(notices + 1, count("GET /GetGameNotice/10021"));
        assertNull(shadowOf(game).getNextStartedActivity());
        // The notice screen is built from the captured intent. Its title and body must match what
        // the stub server's GET notice returns.
        HwNoticeActivity notice = Robolectric.buildActivity(HwNoticeActivity.class, intent).setup().get();
        assertEquals("公告", ((TextView) notice.findViewById(ResourceHelper.getIdentifier(notice, "R.id.ml_pay_title_tips"))).getText().toString());
        WebView web = notice.findViewById(ResourceHelper.getIdentifier(notice, "R.id.net_webview"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("欢迎来到游戏"));
    }

    /** A 301 reply offers the package: its button downloads the url, the other only closes. */
    @Test
    public void initReplyMovedOffersDownload() throws Exception {
        GameActivity game = launchGame(true);
        MLSDK sdk = MLSDK.getInstance();
        // A 301 reply carries the package url in data.url.
        String url = "http://localhost:18083/pkg/game.apk", moved = "{\"result\":301,\"data\":{\"url\":\"" + url + "\"}}";
        sdk.postInit(moved);
        Dialog dialog = latestDialog();
        assertEquals("发现新版本，请更新", view(dialog, "ml_dialog_message").getText().toString());
        // OK closes the dialog and enqueues one download for the url.
        view(dialog, "ml_dialog_ok").performClick();
        assertFalse(dialog.isShowing());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The download id is read by reflection, so the check below matches the enqueued request
        // to the url rather than just to the count.
        long id = (Long) getField(MLUpdatePackage.class, sdk.updatePackage, "downloadId");
        assertEquals(url, shadowOf(downloads.getRequest(id)).getUri().toString());
        sdk.postInit(moved);
        Dialog second = latestDialog();
        // Cancel only closes the dialog, so the request count stays at 1.
        view(second, "ml_dialog_cancel").performClick();
        assertFalse(second.isShowing());
        assertEquals(1, downloads.getRequestCount());
    }

    /** A failure code, sdkerror1 or an empty reply shows the reason; retry posts the init report again. */
    @Test
    public void initFailuresShowReasonAndRetry() throws Exception {
        launchGame(true);
        MLSDK sdk = MLSDK.getInstance();
        waitUntil(() -> sdk.getPublicKey() != null);
        // Each case pairs a reply with the message the dialog should show. A failure code shows
        // msg plus code. Text starting with sdkerror1 is shown as is. An empty reply gives "result
        // is null". A 200 reply without data shows the JSON error "No value for data".
        String[][] cases = {{"{\"result\":403,\"msg\":\"sign error\",\"data\":{}}", "init fail：sign error code:403"},
                {"sdkerror1:Connection refused", "sdkerror1:Connection refused"}, {"", "result is null"},
                {"{\"result\":200}", "init fail：No value for data"}};
        // Keeps the last failure dialog so its OK button can be used for the retry.
        Dialog dialog = null;
        for (String[] c : cases) {
            sdk.postInit(c[0]);
            dialog = latestDialog();
            assertEquals(c[1], view(dialog, "ml_dialog_message").getText().toString());
        }
        // The key is cleared so the wait below can only pass once the retry's fresh reply is kept.
        setField(MLSDK.class, sdk, "publicKey", null);
        int before = count(INIT);
        view(dialog, "ml_dialog_ok").performClick();
        assertFalse(dialog.isShowing());
        waitUntil(() -> sdk.getPublicKey() != null);
        assertEquals(before + 1, count(INIT));
    }

    /** Manifest-named application listeners hear attach, create, config changes; TouTiao needs its settings. */
    @Test
    public void applicationListenersAndTouTiao() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // Comma-separated listener names: a name relative to the package, an empty entry and a
        // class that does not exist. The expected tags show that only the first produces calls.
        meta.putString("ML_APPLICATION_PROXY_NAME", ".StartupTest$Recorder,,com.example.Missing");
        meta.putString("ML_Game_Application", "com.melredor.sdk.StartupTest$Recorder");
        // Puts the metadata on the application's package info, where the SDK reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        calls.clear();
        MLSDK sdk = MLSDK.getInstance();
        sdk.onAppAttachBaseContext(app, app.getBaseContext());
        // Stores the game name as UTF-8 bytes re-read as ISO-8859-1. The assertion on gameName
        // expects the SDK to give back 勇者.
        setParam("TouTiao_gameName", new String("勇者".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        setParam("TouTiao_channle", "ch1");
        setParam("TouTiao_appid", "321");
        MLSDK.isContainTouTiao = true;
        // Cleared so a set config afterwards proves AppLog was started during this test.
        AppLog.config = null;
        app.onCreate();
        app.onConfigurationChanged(new Configuration());
        // Two listeners (the proxy entry and ML_Game_Application) each hear attach, create and
        // config.
        assertEquals(Arrays.asList("attach", "attach", "create", "create", "config", "config"), calls);
        assertEquals("321", AppLog.config.appId);
        assertEquals("ch1", AppLog.config.channel);
        assertEquals("勇者", getField(MLSDK.class, sdk, "gameName"));
        AppLog.config = null;
        sdk.onAppAttachBaseContext(app, app.getBaseContext());
        sdk.onAppCreate(app);
        // After the second attach and create, the TouTiao flag is false and AppLog gets no config.
        assertFalse(MLSDK.isContainTouTiao);
        assertNull(AppLog.config);
        // Restores the static flag so later tests see the value they started with.
        MLSDK.isContainTouTiao = true;
    }
}
