/*
 * Shared Robolectric base for the SDK tests. Before each test it starts one GameServer, on the
 * port and app key read from the SDK's settings, if none is running yet, and it empties the
 * platform's callback log. After each test it destroys the SDK and nulls the static instance field
 * of each listed singleton class, so the next test builds them again. Subclasses drive the SDK
 * through launchGame or launchAndLogin, poll with waitUntil, and check results through requests,
 * received and the reflection helpers. The server is static, so its request and event logs build
 * up across tests unless a test clears them.
 */
package com.melredor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.fenrelia.GameActivity;
import com.fenrelia.KYPlatform;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MiSDK;
import com.melredor.server.GameServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the stand-in game server once, launches the host's game activity as the platform does,
 * and gives every test fresh SDK singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so every test class in the JVM shares this one server; startServer creates it only
     * while this field is still null.
     */
    protected static GameServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // The port comes from the SDK's main URL, so the server listens where the SDK sends
            // its requests; for example, a main URL on port 8080 binds the server to 8080.
            MLSDK sdk = MLSDK.getInstance();
            server = GameServer.start(new URL(sdk.getMainURL()).getPort(), sdk.getAppKey());
        }
        // Without this, callbacks left over from the previous test would make received() checks
        // pass at once.
        KYPlatform.getInstance().callbacks.clear();
    }

    @After
    public void resetSingletons() throws Exception {
        // onDestroy runs before the instances are nulled, so it acts on the SDK the finished test
        // used and not on a freshly built one.
        MLSDK.getInstance().onDestroy();
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // and teardown fails.
        for (Class<?> c : new Class<?>[] {MLSDK.class, MiSDK.class, MelreDorUser.class, MelreDorPay.class, MiCommplatform.class, MLPluginFactory.class}) {
            setField(c, null, "instance", null);
        }
    }

    /**
     * Pass a null target for a static field. getDeclaredField searches only c itself, so inherited
     * fields need their declaring class; a wrong name throws NoSuchFieldException.
     */
    public static void setField(Class<?> c, Object target, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Same lookup rules as setField: only fields declared on c, with a null target for statics.
     */
    public static Object getField(Class<?> c, Object target, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Runs the main looper, where the SDK's background tasks post their results, until the
     * condition holds; fails after ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // A condition that is already true returns at once, without idling the looper or checking
        // the deadline.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling delivers results posted to the main looper; the short sleep gives background
            // threads time between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** How often the server got the request, as "METHOD /path". */
    public static int requests(String request) {
        // Counts exact matches in a snapshot of the server log, so "POST /v2/User/Verify" after
        // two verifications gives 2.
        return Collections.frequency(new ArrayList<String>(server.requests), request);
    }

    /** Replaces the SDK's settings with a copy that has the one value changed. */
    public static void setParam(String key, String value) throws Exception {
        // Builds a new MLSDKParams from a copy of the current properties instead of editing them,
        // so values set by earlier setParam calls carry over.
        Properties p = new Properties();
        p.putAll((Properties) getField(MLSDKParams.class, MLSDK.getInstance().getSDKParams(), "properties"));
        p.setProperty(key, value);
        // Swapping the sdkParams field makes the changed value visible to later getSDKParams
        // calls.
        setField(MLSDK.class, MLSDK.getInstance(), "sdkParams", new MLSDKParams(p));
    }

    public static boolean received(String prefix) {
        for (String callback : new ArrayList<String>(KYPlatform.getInstance().callbacks)) {
            // A prefix match, so "2001 " accepts any login callback, while "2001 comsdk_token="
            // accepts only one with a payload.
            if (callback.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Launches the game activity and answers the phone-state permission as the player would.
     */
    public static GameActivity launchGame(boolean grant) throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // No request means no permission answer is given; the method still waits for init.
        if (request != null) {
            if (grant) {
                // Granting on the shadow application first makes later permission checks agree
                // with the result delivered below.
                shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        }
        // Returns only after the platform has logged a successful init and the SDK holds a public
        // key.
        waitUntil(() -> received("999999 init sdk:true") && MLSDK.getInstance().getPublicKey() != null);
        return game;
    }

    public static GameActivity launchAndLogin() throws Exception {
        GameActivity game = launchGame(true);
        game.sdk.showLogin("");
        // Waits for any 2001, successful or empty, so callers must check the payload themselves.
        waitUntil(() -> received("2001 "));
        return game;
    }
}
