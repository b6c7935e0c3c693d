/*
 * Sends a signed ping in the background, carrying the access token, cached age and pending role
 * data. Once the task completes, the response is handed to sdk.http_Ping.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class PingTask extends AsyncTask {

    final MLSDK sdk;

    PingTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    private String requestPing(){
        try {
            // Without pending extra data, no request is made and http_Ping receives an empty
            // string.
            if(sdk.pendingExtraData == null)
                return "";

            String mainUrl = MLSDK.getInstance().getMainURL();
            // The host is changed by putting gd right after the scheme separator, directly before
            // the host name of the main URL.
            mainUrl = mainUrl.replace("://","://gd");
            Map<String,String> params = new HashMap<String,String>();
            params.put("accessToken", sdk.accessToken);
            params.put("roleId",sdk.pendingExtraData.getMapUserExtraData().get("roleId"));
            String tempAge = sdk.getCache("age");
            // An empty cached age is sent as -1.
            if(tempAge.equals(""))
                tempAge = "-1";
            params.put("age",tempAge);
            params.put("roleName",sdk.pendingExtraData.getMapUserExtraData().get("roleName"));
            params.put("serverId",sdk.pendingExtraData.getMapUserExtraData().get("serverId"));
            params.put("serverName",sdk.pendingExtraData.getMapUserExtraData().get("serverName"));
            Map<String, String> headers =MLHttpUtils.getHeaderParams();
            // The signature covers the body params and the headers fetched just before it, and is
            // then added as one more header.
            headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
            String result = MLHttpUtils.sendPost(mainUrl + "/gameEvent/Ping", params, headers);
            if(result == null) {
                return "";
            }

            Log.d(MLSDK.TAG, " The auth result is " + result);
            return result;
        } catch (Exception e) {
            // Any exception gives an empty string, so http_Ping always receives a non-null value.
            return "";
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.requestPing();
    }

    @Override
    protected final void onPostExecute(Object o) {
        sdk.http_Ping((String)o);
    }


}
