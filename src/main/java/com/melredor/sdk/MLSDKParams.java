package com.melredor.sdk;

import java.util.Properties;

/**
 * The developer settings (assets/ml_developer_config.properties) as read by MLPluginFactory.
 */
public class MLSDKParams {
    private final Properties properties;

    public MLSDKParams(Properties properties) {
        this.properties = properties;
    }

    public boolean contains(String key) {
        // True even when the value is empty.
        return this.properties.containsKey(key);
    }

    /**
     * Null when the key is missing.
     */
    public String getString(String key) {
        return this.properties.getProperty(key);
    }

    /**
     * A missing or non-numeric value makes Integer.parseInt throw.
     */
    public int getInt(String key) {
        // Surrounding spaces are trimmed, so " 12 " gives 12. A missing key fails at trim with a
        // NullPointerException.
        return Integer.parseInt(this.properties.getProperty(key).trim());
    }
}
