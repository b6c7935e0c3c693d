package com.melredor.sdk.plugin;

/**
 * The push plugin; this build carries none, so there is nothing to set up.
 */
public class UMLPush {
    private static UMLPush instance;

    /**
     * Created on first use. Its init does nothing.
     */
    public static UMLPush getInstance() {
        if (instance == null) {
            instance = new UMLPush();
        }
        return instance;
    }

    public void init() {
    }
}
