package com.melredor.sdk.plugin;

/**
 * The share plugin; this build carries none, so there is nothing to set up.
 */
public class UMLShare {
    private static UMLShare instance;

    /**
     * Created on first use. Its init does nothing.
     */
    public static UMLShare getInstance() {
        if (instance == null) {
            instance = new UMLShare();
        }
        return instance;
    }

    public void init() {
    }
}
