/*
 * Dispatches messages on the looper of the thread that created it. Codes 30 and 32 open dialogs
 * through two different customDialog overloads, PAY_FINISH passes the order response to
 * dealPayGdtResult, and 33 stores the advertising ID.
 */
package com.melredor.sdk;

import android.os.Handler;
import android.os.Message;

final class SdkMessageHandler extends Handler {

    final MLSDK sdk;

    SdkMessageHandler(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what)
        {
            case 30:
                // Every handled case calls toString on message.obj, so the sender must attach a
                // non-null object.
                sdk.customDialog(message.what, message.obj.toString());
                break;
            // PAY_FINISH carries the order check response sent by OrderCheckRunnable.
            case MLSDK.PAY_FINISH:
                sdk.dealPayGdtResult(message.obj.toString());
                break;
            case 33:
                sdk.adVertisingId = message.obj.toString();
                break;
            case 32:
                sdk.customDialog(message.obj.toString());
                break;
        }
    }
}
