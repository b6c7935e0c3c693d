package com.melredor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Loads the SDK's settings from the assets and the manifest, and tells which plugin supports
 * which method.
 */
public class MLPluginFactory {
    private static MLPluginFactory instance;
    private Properties pluginInfo = new Properties();

    private MLPluginFactory() {
    }

    /**
     * Created lazily without locking, so the first call must come from one thread.
     */
    public static MLPluginFactory getInstance() {
        if (instance == null) {
            instance = new MLPluginFactory();
        }
        return instance;
    }

    /**
     * Properties.load reads the file as ISO-8859-1, one byte a character.
     */
    private static Properties loadAsset(Context context, String name) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(name)) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable file gives empty properties, so every lookup returns null.
            Log.e(MLSDK.TAG, "load " + name + " fail:" + e.getMessage());
        }
        return properties;
    }

    public MLSDKParams getSDKParams(Context context) {
        // The file is read again on each call.
        return new MLSDKParams(loadAsset(context, "ml_developer_config.properties"));
    }

    /**
     * The application's manifest meta-data; an empty bundle when it has none.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none.
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * Each entry of assets/ml_plugin_config.properties is a plugin name and its supported
     * methods, comma separated.
     */
    public void loadPluginInfo(Activity activity) {
        // Replaces the earlier settings. Until this runs, isSupport is false for everything.
        this.pluginInfo = loadAsset(activity, "ml_plugin_config.properties");
    }

    public boolean isSupport(String plugin, String method) {
        String methods = this.pluginInfo.getProperty(plugin);
        // Spaces are removed and the match is exact and case-sensitive. For example, "user=login,
        // logout" makes isSupport("user","logout") true and isSupport("user","Logout") false.
        return methods != null && Arrays.asList(methods.replace(" ", "").split(",")).contains(method);
    }
}
