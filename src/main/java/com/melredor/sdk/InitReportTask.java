package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the signed init report in the background and hands the reply to postInit.
 */
final class InitReportTask extends AsyncTask {

    final MLSDK sdk;

    InitReportTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", String.valueOf(sdk.getAppID()));
        map.put("channelId", String.valueOf(sdk.getCurrChannel()));
        // Needs sdk.activity to be set before the task runs.
        map.put("deviceId", sdk.getImei(sdk.activity));
        map.put("visits", String.valueOf(sdk.getVists()));
        map.put("sdkVersion", sdk.getSDKVersionCode());
        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        // Signed over the complete map. Adding a field after this line would leave it out of the
        // signature.
        headers.put("X-App-Sign", MLHttpUtils.Sign(map, headers, sdk.getAppKey()));
        // postInit takes the server time less this moment as the time offset.
        sdk.requestTime = System.currentTimeMillis();
        return MLHttpUtils.sendPost(sdk.getMainURL() + "/v2/Game/Init", map, headers);
    }

    @Override
    protected final void onPostExecute(Object o) {
        // Runs on the main thread with the reply string returned by sendPost.
        sdk.postInit((String) o);
    }
}
