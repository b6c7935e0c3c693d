/*
 * Robolectric tests of the pay flow. They launch the game through SdkTestBase, then either call
 * showPay or feed replies straight into MLOrderTask.onPostExecute. Each test checks what reaches
 * the channel stub, the test server, toasts, dialogs, started activities or the log. Several tests
 * read or set private SDK fields by reflection (orders, orderFinds, lastClickTime) to inspect or
 * reset state. Background work is awaited with waitUntil, and main-thread posts are run with
 * ShadowLooper.
 */
package com.melredor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenrelia.GameActivity;
import com.manling.utils.CustomDialog;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.manling.OrderFind;
import com.melredor.sdk.utils.ResourceHelper;
import com.qq.gdt.action.GDTAction;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {
    /**
     * A complete pay request. Its payNum 600 reaches the server as amount 600 and the channel as
     * 6, as asserted below.
     */
    static final String PAY = "{\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r100\",\"nick\":\"勇者\",\"level\":\"12\","
            + "\"payNum\":\"600\",\"payName\":\"60元宝\",\"produceId\":\"p60\",\"descript\":\"60元宝\",\"billNO\":\"bill-1\"}";

    /** showPay orders from the server, gives the channel its order id and whole-unit amount; unpaid 11, paid 10. */
    @Test
    public void payOrdersAndReportsChannelResult() throws Exception {
        GameActivity game = launchAndLogin();
        List<Integer> results = new ArrayList<>();
        // A dynamic proxy stands in for the listener and records each onResult code. equals
        // answers by identity, and every other method returns null.
        MLSDK.getInstance().setSDKListener((MelreDorListener) Proxy.newProxyInstance(MelreDorListener.class.getClassLoader(),
                new Class<?>[] {MelreDorListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onResult")) results.add((Integer) a[0]);
                    return m.getName().equals("equals") ? (Object) (p == a[0]) : null;
                }));
        game.sdk.showPay(PAY);
        // Polled, since showPay returns before the order reply and the channel's result arrive.
        waitUntil(() -> results.contains(11));
        MiBuyInfo buy = MiCommplatform.getInstance().lastBuy;
        // The test server keeps its orders keyed by order id. Looking one up with the channel's
        // cpOrderId checks that both sides saw the same order.
        JSONObject order = (JSONObject) ((Map<?, ?>) getField(server.getClass(), server, "orders")).get(buy.cpOrderId);
        assertEquals(600, order.getInt("amount"));
        assertEquals("p60", order.getString("productId"));
        assertEquals(6, buy.amount);
        assertEquals("r100", buy.extraInfo.getString("roleId"));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog shown while ordering must already be dismissed by the time the
        // channel has answered.
        assertTrue(loading instanceof ProgressDialog && !loading.isShowing());
        // With pay code 0 the channel stub reports success, so the second round must bring code
        // 10.
        MiCommplatform.getInstance().setPayCode(0);
        game.sdk.showPay(PAY);
        waitUntil(() -> results.contains(10));
    }

    /** Each missing key parameter stops pay with the tip; without login it asks to log in and posts nothing. */
    @Test
    public void payNeedsKeyParamsAndLogin() throws Exception {
        GameActivity game = launchGame(true);
        // Counted before and after, so the check holds however many orders setup has already
        // posted.
        int orders = requests("POST /v2/Pay/Order");
        for (String key : new String[] {"payName", "produceId", "roleId", "nick", "descript"}) {
            // Reset so that each key's assertion reads only the toast from that key's attempt.
            ShadowToast.reset();
            JSONObject json = new JSONObject(PAY);
            json.remove(key);
            game.sdk.showPay(json.toString());
            // Runs posted main-thread work, such as a tip runnable, before the toast is read.
            ShadowLooper.idleMainLooper();
            // The key serves as the assertion message, naming which removal failed.
            assertEquals(key, "支付关键参数缺失，请参照文档检查", ShadowToast.getTextOfLatestToast());
        }
        // Every key is present now, so the only thing missing is the login.
        game.sdk.showPay(PAY);
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, requests("POST /v2/Pay/Order"));
    }

    /** realNameFlag 1 shows the real-name prompt instead of paying, and its button opens RealNameActivity. */
    @Test
    public void realNameFlagShowsPrompt() throws Exception {
        GameActivity game = launchAndLogin();
        // Skips the network by feeding the reply straight in. realNameFlag sits at the top level
        // beside result, not inside data.
        task(game).onPostExecute("{\"result\":200,\"realNameFlag\":1,\"data\":{\"orderId\":\"o1\",\"extData\":\"\"}}");
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No channel purchase was started.
        assertNull(MiCommplatform.getInstance().lastBuy);
        dialog.findViewById(ResourceHelper.getIdentifier(game, "R.id.ml_dialog_ok")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(RealNameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** 301 opens the pay page (ML_URL before a relative payUrl) once in 3 s, not over an open pay page; no GDT queue. */
    @Test
    public void webPayOpensOncePerWindow() throws Exception {
        GameActivity game = launchGame(true);
        // A static flag, so it is set here rather than trusting what an earlier test left.
        MLSDK.isContainTouTiao = false;
        // Drops activities started during launch, so getNextStartedActivity sees only pay pages.
        shadowOf(game).clearNextStartedActivities();
        // The game is reported as the top activity, so no pay page counts as open yet.
        top(game, game.getClass().getName());
        task(game).onPostExecute(reply301("o1", "/pay/web?o=1"));
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(NetActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(MLSDK.getInstance().getMainURL() + "/pay/web?o=1", page.getStringExtra("url"));
        task(game).onPostExecute(reply301("o2", "http://pay.example/o2"));
        // A second 301 inside the three-second window starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
        // Zeroing lastClickTime puts the last open far in the past, which reopens the window.
        setField(MLSDK.class, MLSDK.getInstance(), "lastClickTime", 0L);
        task(game).onPostExecute(reply301("o3", "http://pay.example/o3"));
        assertEquals("http://pay.example/o3", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        setField(MLSDK.class, MLSDK.getInstance(), "lastClickTime", 0L);
        // The pay page itself is now on top, so nothing opens even though the window is open
        // again.
        top(game, NetActivity.class.getName());
        task(game).onPostExecute(reply301("o4", "/pay/web?o=4"));
        assertNull(shadowOf(game).getNextStartedActivity());
        // GDT is not configured in this test.
        assertTrue(((List<?>) getField(MLSDK.class, MLSDK.getInstance(), "orderFinds")).isEmpty());
    }

    /** With GDT set a 301 order is polled till paid and reported as PURCHASE; an order at its 25th check is dropped. */
    @Test
    public void gdtReportsPaidWebOrder() throws Exception {
        GameActivity game = launchAndLogin();
        MLSDK sdk = MLSDK.getInstance();
        MLSDK.isContainTouTiao = false;
        GDTAction.actions.clear();
        // Setting this parameter turns on GDT reporting for the rest of the test.
        setParam("GDT_USER_ACTION_SET_ID", "1110");
        game.sdk.showPay(PAY);
        waitUntil(() -> MiCommplatform.getInstance().lastBuy != null);
        String orderId = MiCommplatform.getInstance().lastBuy.cpOrderId;
        top(game, game.getClass().getName());
        task(game).onPostExecute(reply301(orderId, "/pay/web"));
        MLPayParams other = new MLPayParams();
        other.setOrderID("MLunknown");
        // An unknown order id still gets its own queue entry; that entry is used below for the
        // drop case.
        sdk.reportGdt(other);
        List<?> queue = (List<?>) getField(MLSDK.class, sdk, "orderFinds");
        assertEquals(orderId, ((OrderFind) queue.get(0)).getOrderId());
        ((OrderFind) queue.get(1)).setCount(24);
        // The next poll of the first order now finds it paid.
        server.markPaid(orderId);
        // The checker is found by a frame of OrderCheckRunnable in its stack. After the interrupt
        // the test expects the paid report and the end of the thread.
        waitUntil(() -> checker() != null);
        Thread checker = checker();
        checker.interrupt();
        waitUntil(() -> !GDTAction.actions.isEmpty());
        // The order's 600 is reported as the PURCHASE value.
        assertEquals(Collections.singletonList("PURCHASE {\"value\":600}"), GDTAction.actions);
        checker.join(5000);
        // With one entry paid and the other dropped, the queue is empty and the thread ends.
        assertFalse(checker.isAlive());
        assertTrue(queue.isEmpty());
    }

    /** Another code shows "code reason:msg"; an empty or unreadable reply is only logged. */
    @Test
    public void failedOrderReplies() throws Exception {
        GameActivity game = launchGame(true);
        // Any code other than 200, 301 or a real-name reply is shown as a toast built from the
        // code and msg.
        task(game).onPostExecute("{\"result\":500,\"msg\":\"boom\",\"data\":{}}");
        ShadowLooper.idleMainLooper();
        assertEquals("500 reason:boom", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        task(game).onPostExecute("");
        task(game).onPostExecute("<html>");
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());
        // Each failure is logged under its own tag; the messages must match exactly.
        assertTrue(logged("MelreDorSDK", "获取订单号失败，orderId为空"));
        assertTrue(logged("MLSDK", "获取订单号失败，解析服务端返回失败.reponse:<html>"));
    }

    /**
     * Builds an order task aimed at the test server's order URL, with a 600 price set by
     * reflection in its private payParams. Replies can then be fed straight to onPostExecute.
     */
    private static MLOrderTask task(Activity game) throws Exception {
        MLOrderTask task = new MLOrderTask(game, MLSDK.getInstance().getMainURL() + "/v2/Pay/Order", null);
        MLPayParams params = new MLPayParams();
        params.setPrice(600);
        setField(MLOrderTask.class, task, "payParams", params);
        return task;
    }

    /**
     * payUrl may be relative or absolute. The orderId is inserted unescaped, so it must contain no
     * quote.
     */
    private static String reply301(String orderId, String url) {
        return "{\"result\":301,\"data\":{\"orderId\":\"" + orderId + "\",\"payUrl\":\"" + url + "\"}}";
    }

    /**
     * Fakes a running-task list with one task whose top activity has the given class name. This
     * tells the SDK what is on screen.
     */
    private static void top(Activity game, String activity) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = new ComponentName(game, activity);
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(info));
    }

    /**
     * Returns null when no thread is running OrderCheckRunnable; otherwise the first match found
     * in the map.
     */
    private static Thread checker() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals("com.melredor.sdk.OrderCheckRunnable")) return e.getKey();
            }
        }
        return null;
    }

    /**
     * True if any log under the tag has exactly this message.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }
}
