package com.melredor.sdk;

import android.graphics.Bitmap;

/**
 * Receives the screenshot the game takes for the SDK.
 */
public interface IScreenCapturerCallBack {
    /**
     * Receives the bitmap the game captured.
     */
    void setScreenCapturer(Bitmap bitmap);
}
