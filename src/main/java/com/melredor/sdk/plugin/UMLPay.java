package com.melredor.sdk.plugin;

import android.app.Activity;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MiSDK;

import java.util.Map;

/**
 * The pay plugin: hands payment on to the channel.
 */
public class UMLPay {

    /**
     * The channel needs no setting up for payment.
     */
    public void init() {
    }

    public void pay(MLPayParams params) {
        // Each call goes straight to the MiSDK instance. This class keeps no state.
        MiSDK.getInstance().pay(params);
    }

    public void toChannelPayExt(Activity activity, MLPayParams params, Map<String, String> channelExt) {
        // channelExt is passed on as given.
        MiSDK.getInstance().toChannelPayExt(activity, params, channelExt);
    }
}
