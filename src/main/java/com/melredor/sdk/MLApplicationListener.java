package com.melredor.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * An application listener named in the manifest meta-data, told of the application's start.
 */
public interface MLApplicationListener {
    void onProxyAttachBaseContext(Context context);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration configuration);
}
