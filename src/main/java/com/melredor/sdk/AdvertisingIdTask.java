/*
 * Looks up the advertising ID for the SDK's activity and stores it in sdk.adVertisingId, then
 * passes it to MLSDK.notifyHandler. Any exception sets the ID to an empty string, and that empty
 * value is still passed on.
 */
package com.melredor.sdk;

import com.melredor.sdk.utils.AdvertisingIdClient;

final class AdvertisingIdTask implements Runnable {

    final MLSDK sdk;

    AdvertisingIdTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        try {
            AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(sdk.activity);
            sdk.adVertisingId = info.getId();
        } catch (Exception e) {
            sdk.adVertisingId = "";
        }

        MLSDK.notifyHandler(sdk, sdk.adVertisingId);
    }
}
