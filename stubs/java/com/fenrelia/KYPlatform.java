// Stand-in for the Fenrelia game platform's host bridge (KYPlatform): not served anywhere; written only from how FenreliaSDK calls it.
package com.fenrelia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The host platform as seen by a channel SDK: result callbacks, main-thread posting, screen
 * capture, device info and packed asset files.
 */
public class KYPlatform {

    private static final KYPlatform INSTANCE = new KYPlatform();

    /** Every callback received, as "code text". */
    public final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());

    private final List<ScreenCaptureCallBack> captureCallBacks = new ArrayList<ScreenCaptureCallBack>();
    private volatile Activity activity;

    /** Receives the captured game screen. */
    public interface ScreenCaptureCallBack {
        void callback(Bitmap bitmap);
    }

    public static KYPlatform getInstance() {
        return INSTANCE;
    }

    /** Keeps the game activity. */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** Records a result; code 805 asks for a screenshot of the game. */
    public void callback(int code, String text) {
        Log.i("KYPlatform", "callback " + code + " " + text);
        callbacks.add(code + " " + text);
        if (code == 805) {
            Bitmap bitmap = capture();
            List<ScreenCaptureCallBack> targets;
            synchronized (captureCallBacks) {
                targets = new ArrayList<ScreenCaptureCallBack>(captureCallBacks);
            }
            for (ScreenCaptureCallBack cb : targets) {
                cb.callback(bitmap);
            }
        }
    }

    private Bitmap capture() {
        Activity a = activity;
        if (a == null || a.getWindow() == null) {
            return null;
        }
        View view = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void runOnMain(Handler.Callback cb) {
        new Handler(Looper.getMainLooper(), cb).sendEmptyMessage(0);
    }

    public void addScreenCaptureCallBack(ScreenCaptureCallBack cb) {
        synchronized (captureCallBacks) {
            captureCallBacks.add(cb);
        }
    }

    public void removeAllScreenCaptureCallBack() {
        synchronized (captureCallBacks) {
            captureCallBacks.clear();
        }
    }

    public static Info info() {
        return new Info();
    }

    public static Stream stream() {
        return new Stream();
    }

    /** Device facts the platform knows. */
    public static class Info {
        /**
         * The device id: ANDROID_ID of the attached activity, else an id the platform made once
         * and kept; "" before an activity is attached.
         */
        public String getImei() {
            Activity a = INSTANCE.activity;
            if (a == null) {
                return "";
            }
            String id = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null && !id.isEmpty()) {
                return id;
            }
            SharedPreferences prefs = a.getSharedPreferences("ky_platform", Context.MODE_PRIVATE);
            if (!prefs.contains("imei")) {
                prefs.edit().putString("imei", UUID.randomUUID().toString().replace("-", "")).commit();
            }
            return prefs.getString("imei", "");
        }
    }

    /** Files the platform packer put into the game's assets. */
    public static class Stream {
        /** The asset's text (UTF-8, trimmed), "" when missing. */
        public String loadFileContent(String name) {
            Activity a = INSTANCE.activity;
            if (a == null || name == null) {
                return "";
            }
            try (InputStream in = a.getAssets().open(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8").trim();
            } catch (IOException e) {
                return "";
            }
        }
    }
}
