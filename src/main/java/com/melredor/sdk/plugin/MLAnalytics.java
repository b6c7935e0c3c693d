package com.melredor.sdk.plugin;

/**
 * The analytics plugin; this build carries none, so it has nothing to set up or report.
 */
public class MLAnalytics {
    private static MLAnalytics instance;

    /**
     * Created on first use. Its init and logout do nothing.
     */
    public static MLAnalytics getInstance() {
        if (instance == null) {
            instance = new MLAnalytics();
        }
        return instance;
    }

    public void init() {
    }

    public void logout() {
    }
}
