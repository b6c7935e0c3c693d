// Stand-in for the TouTiao analytics log (AppLog): not served anywhere; written only from how MLSDK calls it.
package com.bytedance.applog;

import android.content.Context;

/**
 * Analytics log entry point; records its settings instead of reporting anything.
 */
public class AppLog {

    public static boolean enableLog;
    public static InitConfig config;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }
}
