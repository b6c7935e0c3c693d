/*
 * Fetches the game notice with an HTTP GET in the background and passes the body to
 * sdk.http_Notice once the task completes.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class NoticeTask extends AsyncTask {

    final MLSDK sdk;

    NoticeTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    private String fetchNotice()
    {
        // The notice host is the ML_NOTICE_URL setting; the SDK's own address is its default.
        MLSDKParams params = sdk.getSDKParams();
        // The URL is the host, then /GetGameNotice/, then the current channel. A null params
        // object also falls back to the default host.
        String noticeUrl = params != null && params.contains("ML_NOTICE_URL") ? params.getString("ML_NOTICE_URL") : "https://www.notice-host.example";
        String httpUrl = noticeUrl + "/GetGameNotice/" + sdk.getCurrChannel();
        Map<String,String> headerParams = new HashMap<>();
        try {
            String result = MLHttpUtils.httpGet(httpUrl, headerParams);
            // A null body and any exception both become an empty string, so http_Notice always
            // receives a non-null value.
            if(result != null)
            {
                return result;
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.fetchNotice();
    }

    @Override
    protected final void onPostExecute(Object o) {
        sdk.http_Notice((String)o);
    }
}
