/*
 * Handles both a granted and a refused permission request the same way. Each marks the permission
 * as asked on MLSDK and then calls init with the current activity, so initialization goes on
 * either way.
 */
package com.melredor.sdk;

import android.util.Log;

import com.melredor.sdk.permission.PermissionCallback;

final class PermissionResultCallback implements PermissionCallback {

    final MLSDK sdk;

    PermissionResultCallback(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void permissionGranted() {
        Log.d(MLSDK.TAG, "权限申请成功");
        MLSDK.markPermissionAsked(sdk);
        sdk.init(MLSDK.getInstance().getContext());
    }

    @Override
    public final void permissionRefused() {

        Log.d(MLSDK.TAG, "权限申请失败");
        MLSDK.markPermissionAsked(sdk);
        sdk.init(MLSDK.getInstance().getContext());
    }
}
