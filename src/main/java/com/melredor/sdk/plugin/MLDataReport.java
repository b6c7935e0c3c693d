package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPluginFactory;

/**
 * The data report plugin; this build carries none, so it supports what the plugin settings
 * name for "dataReport" and reports nothing.
 */
public class MLDataReport {
    private static MLDataReport instance;

    public static MLDataReport getInstance() {
        if (instance == null) {
            instance = new MLDataReport();
        }
        return instance;
    }

    public void init() {
    }

    public boolean isSupport(String method) {
        // Asks the plugin factory under "dataReport", so support follows those settings even
        // though pay reports nothing.
        return MLPluginFactory.getInstance().isSupport("dataReport", method);
    }

    public void pay(MLPayParams params) {
    }
}
