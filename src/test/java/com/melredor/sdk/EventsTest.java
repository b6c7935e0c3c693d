/*
 * Robolectric tests for event reporting, the ping loop and its reply codes, the customer service
 * page, the splash screen, game activity lifecycle hooks, assorted SDK utilities and device id
 * selection. Most tests launch the game through the base class, pass commands as JSON to sendData
 * or call SDK methods directly, then wait on the server's request and event logs or on the
 * platform callback log. Work on AsyncTask's shared pool is waited out with settle, and work on
 * the main thread with the looper helpers, before counts and order are asserted.
 */
package com.melredor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.*;
import android.widget.TextView;

import com.fenrelia.GameActivity;
import com.fenrelia.KYPlatform;
import com.melredor.*;
import com.melredor.sdk.utils.ResourceHelper;
import com.tencent.dynamicbundle.prefs.SharedPrefsHelper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class EventsTest extends SdkTestBase {
    /**
     * Paired with a single-entry result array in each onRequestPermissionsResult call.
     */
    private static final String[] PHONE = {"android.permission.READ_PHONE_STATE"};

    private static void send(GameActivity game, String cmd) {
        // The command is spliced into the JSON unescaped, so it must not contain quotes; the
        // server id, server name and role id are fixed.
        game.sdk.sendData("{\"cmd\":\"" + cmd + "\",\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r100\"}");
    }

    private static void settle() throws Exception {
        // The wait ends only when no task is running and none is queued, so reports started
        // earlier have finished and any extra one would show.
        var pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    private static MLUserExtraData event(String name) {
        MLUserExtraData data = new MLUserExtraData();
        // A null name sets roleId instead, leaving the event with no eventName at all, which is
        // the case eventFiltering needs.
        data.setParam(name == null ? "roleId" : "eventName", name);
        return data;
    }

    /**
     * Writes a temporary zip holding one entry with the given name; tests set its path as the
     * app's sourceDir so getLogicChannel reads that entry name.
     */
    private static String zip(String entry) throws Exception {
        File f = File.createTempFile("apk", ".zip");
        f.deleteOnExit();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry(entry));
        }
        return f.getPath();
    }

    private static <T extends View> T view(Activity a, String id) {
        // Resolves the id from its name through ResourceHelper with the "R.id." prefix; the
        // generic return type lets callers assign the view without a cast.
        return a.findViewById(ResourceHelper.getIdentifier(a, "R.id." + id));
    }

    private static boolean downloadReceiver() {
        // Matches registered receivers by simple class name only; true while any such receiver is
        // registered.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver.getClass().getSimpleName().equals("DownloadCompleteReceiver"));
    }

    /** Events reach the server with the token and role events the channel; others send nothing. */
    @Test
    public void sendDataReportsEvents() throws Exception {
        var game = launchAndLogin();
        // Cleared after login so only events from the commands below are counted.
        server.events.clear();
        // Of the ten commands, nope is unknown and kf opens customer service, and setPlayerInfo
        // adds no server event either, so the remaining seven give exactly seven events.
        for (String cmd : "setPlayerInfo nope kf createRole enterGameServer levelChange vipLevelChange ybChange jbChange itemChange".split(" ")) {
            send(game, cmd);
        }
        // Waiting for seven and then settling lets any further report finish, so an unexpected
        // event would show up in the exact list below.
        waitUntil(() -> server.events.size() >= 7);
        settle();
        List<String> names = new ArrayList<>();
        for (String e : server.events) {
            // The trailing comma pins the whole token value, so a token that only starts with the
            // current one would fail.
            assertTrue(e, e.contains("accessToken=" + MLSDK.getInstance().getAccessToken() + ","));
            names.add(e.split(" ")[0]);
        }
        // Sorted because reports can arrive in any order; the uppercase ItemChange sorts before
        // the lowercase names.
        Collections.sort(names);
        assertEquals("[ItemChange, ItemChange, ItemChange, createRole, enterGame, upgrade, upgrade]", names.toString());
        // Only four of the commands also pass role data to the channel; the first entry carries
        // the sendData fields, with serverId as the zone.
        assertEquals(4, MiCommplatform.getInstance().roleData.size());
        var r = MiCommplatform.getInstance().roleData.get(0);
        assertEquals("r100 1 S1", r.roleId + " " + r.zoneId + " " + r.serverName);
    }

    /** enterGame pings with the token; 200 sets the interval and pinging goes on. */
    @Test
    public void enterGameStartsPing() throws Exception {
        var game = launchAndLogin();
        MLSDK sdk = MLSDK.getInstance();
        server.requests.clear();
        // The 1 ms value is a marker: the wait below ends only when the ping reply has set the
        // interval to 180000.
        sdk.pingIntervalMs = 1;
        send(game, "enterGameServer");
        waitUntil(() -> sdk.pingIntervalMs == 180000);
        assertEquals(1, requests("POST /gameEvent/Ping"));
        ((Timer) getField(MLSDK.class, sdk, "pingTimer")).cancel();
        setField(MLSDK.class, sdk, "pingTimer", null);
        // nextPing is stored unchanged, so 30 here becomes a 30 ms timer period.
        sdk.http_Ping("{\"result\":200,\"data\":{\"nextPing\":30}}");
        assertEquals(30, sdk.pingIntervalMs);
        // The second ping comes from the new timer; advancing the looper clock by one period and
        // waiting again shows a third, so pinging goes on.
        waitUntil(() -> requests("POST /gameEvent/Ping") == 2);
        idleMainLooper(30, TimeUnit.MILLISECONDS);
        waitUntil(() -> requests("POST /gameEvent/Ping") == 3);
    }

    /** 302 shows the dialog with its button, 301 the message page; bad replies reset the interval. */
    @Test
    public void pingReplyCodes() throws Exception {
        var game = launchGame(true);
        MLSDK sdk = MLSDK.getInstance();
        // With a 302 reply, the dialog title comes from data.title and the message from msg.
        sdk.http_Ping("{\"result\":302,\"msg\":\"维护中\",\"data\":{\"title\":\"通知\"}}");
        idleMainLooper();
        var dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("通知 维护中", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        // Without closeFlag, the positive button reads 我知道了 and dismisses the dialog; with
        // closeFlag it reads 退出游戏.
        var ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("我知道了", ok.getText().toString());
        ok.performClick();
        idleMainLooper();
        assertFalse(dialog.isShowing());
        sdk.http_Ping("{\"result\":302,\"msg\":\"停服\",\"data\":{\"closeFlag\":true}}");
        idleMainLooper();
        assertEquals("退出游戏", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // A 301 reply starts NetMessageActivity with data.url and data.title as extras, and no
        // looper idle is needed to see the start.
        sdk.http_Ping("{\"result\":301,\"data\":{\"url\":\"http://localhost/m\",\"title\":\"消息\"}}");
        var page = shadowOf(game).getNextStartedActivity();
        assertEquals(NetMessageActivity.class.getName() + " http://localhost/m 消息",
                page.getComponent().getClassName() + " " + page.getStringExtra("url") + " " + page.getStringExtra("title"));
        // Both a 200 reply without nextPing and unparsable JSON put the interval back to 180000,
        // proven from a starting value of 5.
        for (String reply : new String[] {"{\"result\":200,\"data\":{}}", "{bad"}) {
            sdk.pingIntervalMs = 5;
            sdk.http_Ping(reply);
            assertEquals(reply, 180000, sdk.pingIntervalMs);
        }
    }

    /** Nameless events are dropped, upgrade does not ping, a running ping is not doubled. */
    @Test
    public void eventFiltering() throws Exception {
        launchAndLogin();
        MLSDK sdk = MLSDK.getInstance();
        server.requests.clear();
        var upgrade = event("upgrade");
        // Events with no name and with an empty name are both dropped before any request, so
        // upgrade is the only request.
        for (var e : List.of(event(null), event(""), upgrade)) {
            MelreDorUser.getInstance().submitExtraData(e);
        }
        waitUntil(() -> !server.requests.isEmpty());
        settle();
        assertEquals("[POST /gameEvent/upgrade]", server.requests.toString());
        // The accepted event object itself is kept as the SDK's pendingExtraData.
        assertSame(upgrade, sdk.pendingExtraData);
        // upgrade also passes its role data to the channel, once.
        assertEquals(1, MiCommplatform.getInstance().roleData.size());
        // Any non-null timer marks a ping as running, so createRole reports its event without a
        // Ping request, as the exact list below shows.
        setField(MLSDK.class, sdk, "pingTimer", new Timer());
        MelreDorUser.getInstance().submitExtraData(event("createRole"));
        waitUntil(() -> server.requests.size() > 1);
        settle();
        assertEquals("[POST /gameEvent/upgrade, POST /gameEvent/createRole]", server.requests.toString());
    }

    /** kf opens customer service with the token: links, files, downloads, close. */
    @Test
    public void kfOpensCustomerService() throws Exception {
        var game = launchAndLogin();
        send(game, "kf");
        // The started intent carries the query string, including the access token, in its
        // extContentUrl extra.
        Intent intent = shadowOf(game).getNextStartedActivity();
        String query = intent.getStringExtra("extContentUrl");
        assertTrue(query, query.contains("accessToken=" + MLSDK.getInstance().getAccessToken()));
        // Building the page from that same intent makes it load the query.
        var controller = Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup();
        var cs = controller.get();
        assertEquals("客服中心", ((TextView) view(cs, "ml_pay_title_tips")).getText().toString());
        WebView web = view(cs, "net_webview");
        var page = shadowOf(web);
        // The loaded URL is the base address followed by "?" and the query exactly as passed.
        assertEquals("https://kf.example/?" + query, page.getLastLoadedUrl());
        // An https link stays in the WebView (false); the custom scheme link is handed to an
        // ACTION_VIEW intent (true).
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://kf.example/faq"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
        Intent link = shadowOf(cs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " weixin://dl/chat", link.getAction() + " " + link.getDataString());
        List<Uri[]> picked = new ArrayList<>();
        // Accepting the chooser starts an image picker with request code 10001; the picked Uris
        // reach the callback once the result arrives.
        assertTrue(page.getWebChromeClient().onShowFileChooser(web, picked::add, null));
        var chooser = shadowOf(cs).getNextStartedActivityForResult();
        assertEquals(10001, chooser.requestCode);
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(cs).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://i/1")));
        assertArrayEquals(new Uri[] {Uri.parse("content://i/1")}, picked.get(0));
        // A download enqueues one DownloadManager request and registers the completion receiver.
        page.getDownloadListener().onDownloadStart("https://kf.example/a.zip", "ua", "", "application/zip", 10);
        assertEquals(1, shadowOf(cs.getSystemService(DownloadManager.class)).getRequestCount());
        assertTrue(downloadReceiver());
        // Cancel finishes the page, but the receiver stays registered until destroy unregisters
        // it.
        view(cs, "ml_btn_pay_cancel").performClick();
        assertTrue(cs.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(downloadReceiver());
    }

    /** The chooser result gives all picked Uris, null on cancel, once, for 10001 only. */
    @Test
    public void fileChooserResult() throws Exception {
        launchGame(true);
        // An empty extContentUrl is enough to build the page for the chooser checks.
        CustomerServiceActivity cs = Robolectric.buildActivity(CustomerServiceActivity.class, new Intent().putExtra("extContentUrl", "")).setup().get();
        WebView web = view(cs, "net_webview");
        var client = shadowOf(web).getWebChromeClient();
        List<Uri[]> picked = new ArrayList<>();
        Uri a = Uri.parse("content://i/a"), b = Uri.parse("content://i/b");
        Intent many = new Intent();
        // Two ClipData items model a multi-pick result.
        many.setClipData(ClipData.newRawUri("", a));
        many.getClipData().addItem(new ClipData.Item(b));
        client.onShowFileChooser(web, picked::add, null);
        // Code 5 is ignored, the first 10001 delivers [a, b] and uses up the callback, and the
        // repeated 10001 delivers nothing.
        for (int code : new int[] {5, 10001, 10001}) {
            shadowOf(cs).callOnActivityResult(code, Activity.RESULT_OK, many);
        }
        client.onShowFileChooser(web, picked::add, null);
        // A cancelled result delivers null to the second callback even though the intent holds
        // items, so picked ends up as [a, b] and then null.
        shadowOf(cs).callOnActivityResult(10001, Activity.RESULT_CANCELED, many);
        assertEquals(2, picked.size());
        assertArrayEquals(new Uri[] {a, b}, picked.get(0));
        assertNull(picked.get(1));
    }

    /** The splash fades in, also when its image has no id, then opens the game activity. */
    @Test
    public void splashOpensGame() throws Exception {
        // Both types run the same checks; the subclass hides the image id lookup.
        for (var type : List.of(SplashActivity.class, UnnamedImageSplash.class)) {
            var controller = Robolectric.buildActivity(type).create().start().resume();
            var splash = controller.get();
            // The layout's first child is animated even when the image id cannot be found.
            assertTrue(((ViewGroup) view(splash, "ml_splash_layout")).getChildAt(0).getAnimation() instanceof AlphaAnimation);
            assertNull(shadowOf(splash).getNextStartedActivity());
            // Nothing starts before the activity is visible and three seconds of looper time have
            // passed; the start is posted to the main looper, so idling it moves the clock.
            controller.visible();
            idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }

    /** A host splash layout whose image has no ml_splash_img id. */
    public static class UnnamedImageSplash extends SplashActivity {
        @Override
        public <T extends View> T findViewById(int id) {
            // Returns null only for the ml_splash_img id; every other lookup resolves as usual.
            return id == ResourceHelper.getIdentifier(this, "R.id.ml_splash_img") ? null : super.findViewById(id);
        }
    }

    /** Permission results, back, capture and destroy reach their handlers. */
    @Test
    public void backCaptureAndLifecycle() throws Exception {
        var controller = Robolectric.buildActivity(GameActivity.class).setup();
        var game = controller.get();
        // Read from the activity's own request so the next call can pass a different code.
        int code = shadowOf(game).getLastRequestedPermission().requestCode;
        // A result for another request code is ignored: no init callback follows.
        game.onRequestPermissionsResult(code + 1, PHONE, new int[] {-1});
        idleMainLooper();
        assertFalse(received("999999"));
        // A denied (-1) phone-state permission still lets init report success.
        game.onRequestPermissionsResult(code, PHONE, new int[] {-1});
        waitUntil(() -> received("999999 init sdk:true"));
        // Init hands the game activity to the channel as its main activity.
        assertSame(game, MiCommplatform.getInstance().mainActivity);
        // PressBack answers true and leaves the game activity running.
        assertTrue(game.sdk.PressBack(""));
        idleMainLooper();
        assertFalse(game.isFinishing());
        Bitmap[] shot = new Bitmap[1];
        // No looper idle is needed: by the next checks, the 805 callback is logged and a bitmap
        // has been delivered.
        MLSDK.getInstance().onScreenCapturer(bitmap -> shot[0] = bitmap);
        KYPlatform.getInstance().removeAllScreenCaptureCallBack();
        assertTrue(received("805 "));
        assertNotNull(shot[0]);
        // Destroying the game activity clears the channel's activityCreated flag.
        controller.pause().stop().destroy();
        assertFalse(MiCommplatform.getInstance().activityCreated);
    }

    /** Cache, logic channel, channel bid, top activity and push prefs. */
    @Test
    public void sdkCalls() throws Exception {
        var game = launchGame(true);
        MLSDK sdk = MLSDK.getInstance();
        sdk.setCache("age", "18");
        // A missing key reads back as an empty string, giving "18|".
        assertEquals("18|", sdk.getCache("age") + "|" + sdk.getCache("none"));
        var info = sdk.getApplication().getApplicationInfo();
        // With no MLchannel_ entry the logic channel is 0; the entry MLchannel_7 gives 7, the
        // number after the underscore.
        info.sourceDir = zip("META-INF/MANIFEST.MF");
        assertEquals(0, sdk.getLogicChannel());
        info.sourceDir = zip("META-INF/MLchannel_7");
        assertEquals(7, sdk.getLogicChannel());
        assertEquals("100211.0", sdk.getCurrChannelBid());
        // Setting BId b2 appends "_" and b2 to the plain bid.
        setParam("BId", "b2");
        assertEquals("100211.0_b2", sdk.getCurrChannelBid());
        var task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(game, GameActivity.class);
        // The faked task list makes the short name GameActivity match the top activity's full
        // class name; a name that is not on top gives false.
        shadowOf(game.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
        assertTrue(sdk.isTopActivity("GameActivity"));
        assertFalse(sdk.isTopActivity("SplashActivity"));
        // Nulling the helper's static prefs field makes it start fresh against this test's
        // context.
        setField(SharedPrefsHelper.class, null, "prefs", null);
        SharedPrefsHelper.putInt(game, "n", 5);
        assertEquals(5, SharedPrefsHelper.getInt(game, "n", 0));
    }

    /** Device id: fallback, IMEI, and channel 33's stored ids without and with an ad id. */
    @Test
    public void deviceIdBranches() throws Exception {
        MLSDK sdk = MLSDK.getInstance();
        sdk.adVertisingId = "ad";
        server.requests.clear();
        // With phone state denied, getImei returns the id stored under customDeviceId in the
        // AccountVists prefs.
        var game = launchGame(false);
        waitUntil(() -> server.requests.contains("POST /v2/Game/Init"));
        var sp = game.getSharedPreferences("AccountVists", 0);
        String fallback = sdk.getImei(game);
        assertEquals(fallback, sp.getString("customDeviceId", ""));
        assertFalse(fallback.isEmpty());
        // Once the permission is granted and slot 0 has an IMEI, that IMEI is returned instead of
        // the stored fallback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        shadowOf(game.getSystemService(TelephonyManager.class)).setImei(0, "860000000000001");
        assertEquals("860000000000001", sdk.getImei(game));
        // On channel 10033 with no stored id and no ad id, a new id is generated, saved and
        // returned unchanged on the next call.
        setParam("ML_Channel", "10033");
        sp.edit().remove("customDeviceId").commit();
        sdk.adVertisingId = "";
        String generated = sdk.getImei(game);
        assertEquals(generated, sp.getString("customDeviceId", ""));
        assertEquals(generated, sdk.getImei(game));
        // With an ad id on channel 10033, that id is returned, saved as deviceAdId and returned
        // again.
        sdk.adVertisingId = "ad";
        assertEquals("ad", sdk.getImei(game));
        assertEquals("ad", sp.getString("deviceAdId", ""));
        assertEquals("ad", sdk.getImei(game));
    }
}
