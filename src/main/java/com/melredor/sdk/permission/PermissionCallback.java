package com.melredor.sdk.permission;

/**
 * Told whether the permissions asked for were granted.
 */
public interface PermissionCallback {
    /**
     * PermissionManager calls exactly one of these, once per request.
     */
    void permissionGranted();

    void permissionRefused();
}
