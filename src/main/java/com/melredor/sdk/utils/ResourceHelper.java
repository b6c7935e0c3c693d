package com.melredor.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's resources can ship with the host app.
 */
public class ResourceHelper {

    /**
     * Takes a name such as "R.layout.ml_splash"; 0 when there is no such resource.
     */
    public static int getIdentifier(Context context, String name) {
        // Needs at least three dot-separated parts, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = name.split("\\.");
        // Looks only in the app's own package.
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
