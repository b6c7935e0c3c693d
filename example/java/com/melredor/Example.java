/*
 * Drives the SDK end to end under Robolectric. It starts a local GameServer and runs the splash
 * activity until it opens the game activity. It then calls the game's FenreliaSDK in the order a
 * platform would: init, login, pay, role events, user centre, account switch, a second login and
 * logout. Each call's return value is printed. Between calls the test polls KYPlatform's recorded
 * callbacks, the channel's last purchase or the server's event list until the asynchronous step
 * has landed. The finally block stops the server even when a wait or a call throws.
 */
package com.melredor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenrelia.GameActivity;
import com.fenrelia.ml.FenreliaSDK;
import com.melredor.sdk.SplashActivity;
import com.melredor.server.GameServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example: plays the Fenrelia platform's part against the stand-in game server. Each
 * KYPlatform callback shows in the log as "KYPlatform: callback CODE TEXT" as it arrives.
 * Run it with: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to standard out, which is where the KYPlatform callback
        // lines show up.
        ShadowLog.stream = System.out;
        GameServer server = GameServer.start(18080, "demo-app-key-1001");
        try {
            // The launcher's splash fades in, then opens the host's game activity.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Runs the main looper's tasks due within the next three seconds, so splash work
            // posted with a delay gets to run and records the started activity; if nothing was
            // started, next is null and the following line throws.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("splash opened: " + next.getComponent().getClassName());
            // The game activity holds the FenreliaSDK; the player grants the phone-state permission.
            GameActivity game = SdkTestBase.launchGame(true);
            FenreliaSDK sdk = game.sdk;
            print("callInit", sdk.callInit(""));
            print("showLogin", sdk.showLogin(""));
            // Login finishes asynchronously; the trailing space in the prefix matches code 2001
            // only, not a longer code that starts with those digits.
            SdkTestBase.waitUntil(() -> SdkTestBase.received("2001 "));
            print("loginInfo", sdk.loginInfo(""));
            print("showPay", sdk.showPay("{\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r100\",\"nick\":\"勇者\",\"level\":\"12\","
                    + "\"payNum\":\"600\",\"payName\":\"60元宝\",\"produceId\":\"p60\",\"descript\":\"60元宝\",\"billNO\":\"bill-1\"}"));
            // Pay returns before the channel purchase runs; the role events are sent only once
            // lastBuy has been set.
            SdkTestBase.waitUntil(() -> MiCommplatform.getInstance().lastBuy != null);
            String role = "\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r100\",\"nick\":\"勇者\",\"level\":\"12\",\"vipLevel\":\"1\"";
            for (String cmd : new String[] {"createRole", "enterGameServer", "levelChange", "kf"}) {
                print("sendData " + cmd, sdk.sendData("{\"cmd\":\"" + cmd + "\"," + role + "}"));
            }
            // Waits until the server has recorded at least two events, not all four commands.
            SdkTestBase.waitUntil(() -> server.events.size() >= 2);
            print("userCenter", sdk.userCenter(""));
            print("switchAccount", sdk.switchAccount(""));
            SdkTestBase.waitUntil(() -> SdkTestBase.received("2004 "));
            print("showLogin", sdk.showLogin(""));
            // A 2001 callback is already recorded from the first login, so the count of 2001
            // callbacks reaching two is what marks the second one.
            SdkTestBase.waitUntil(() -> SdkTestBase.received("2001 ") && countLogins() == 2);
            print("loginOut", sdk.loginOut(""));
            // Waits until exactly two 2006 callbacks have been recorded.
            SdkTestBase.waitUntil(() -> countOf("2006 ") == 2);
            print("loginInfo", sdk.loginInfo(""));
        } finally {
            server.stop();
        }
    }

    private static int countLogins() {
        return countOf("2001 ");
    }

    private static int countOf(String prefix) {
        int n = 0;
        // Iterates over a copy of the callback list, so callbacks added while counting do not
        // affect this pass.
        for (String callback : new java.util.ArrayList<String>(com.fenrelia.KYPlatform.getInstance().callbacks)) {
            // For example, callbacks "2001 ok", "2004 x" and "2001 ok" give countOf("2001 ") = 2.
            n += callback.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private static void print(String call, String answer) {
        System.out.println("platform -> " + call + " returned " + answer);
    }
}
