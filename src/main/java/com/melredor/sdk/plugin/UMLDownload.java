package com.melredor.sdk.plugin;

/**
 * The download plugin; this build carries none, so there is nothing to set up.
 */
public class UMLDownload {
    private static UMLDownload instance;

    /**
     * Created on first use. Its init does nothing.
     */
    public static UMLDownload getInstance() {
        if (instance == null) {
            instance = new UMLDownload();
        }
        return instance;
    }

    public void init() {
    }
}
