/*
 * On a background thread, signs one event's fields with the app key and posts them to a host
 * derived from the main URL. The reply is then logged on the main thread.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts one game event to "/gameEvent/{eventName}" on the ping's host.
 */
final class ExtraDataTask extends AsyncTask {

    final MLSDK sdk;

    ExtraDataTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Copies the map, so removing eventName below leaves the map returned by
        // getMapUserExtraData unchanged.
        Map<String, String> map = new HashMap<String, String>(((MLUserExtraData) params[0]).getMapUserExtraData());
        String eventName = map.remove("eventName");
        // Added before signing, so the token is covered by the X-App-Sign value.
        map.put("accessToken", sdk.getAccessToken());
        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        headers.put("X-App-Sign", MLHttpUtils.Sign(map, headers, sdk.getAppKey()));
        String mainUrl = sdk.getMainURL().replace("://", "://gd");
        return MLHttpUtils.sendPost(mainUrl + "/gameEvent/" + eventName, map, headers);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Log.d(MLSDK.TAG, "submitExtraData result:" + o);
    }
}
