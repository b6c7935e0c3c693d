/*
 * Posts the channel's login data to the server's /v2/User/Verify endpoint and turns the JSON reply
 * into a MelreDorToken. The params are the channel login plus appId and channelId; the headers are
 * the standard ones plus a sign computed over both. A result of 200 gives a successful token and
 * also stores the access token in MLSDK. Any other result gives a failed token, including the
 * error text MLHttpUtils returns on a transport failure.
 */
package com.melredor.sdk.verify;

import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Verifies the channel's login with the SDK's server.
 */
public class MelreDorVerify {

    /**
     * Posts the channel login (its "sid" and "token") signed; on success keeps the reply's access
     * token in MLSDK. Never returns null: any failure gives a failed token.
     */
    public static MelreDorToken auth(Map<String, String> channelLogin) {
        MLSDK sdk = MLSDK.getInstance();
        // Copied so the caller's map is left untouched; appId and channelId overwrite any
        // same-named keys.
        Map<String, String> params = new HashMap<String, String>(channelLogin);
        params.put("appId", String.valueOf(sdk.getAppID()));
        params.put("channelId", String.valueOf(sdk.getCurrChannel()));
        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        // Signed after appId and channelId are added, and over the header map that is actually
        // sent, so the server checks the same X-App-Time.
        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, sdk.getAppKey()));
        String result = MLHttpUtils.sendPost(sdk.getMainURL() + "/v2/User/Verify", params, headers);
        Log.d(MLSDK.TAG, "The auth result is " + result);
        try {
            // The transport error text is not JSON, so it throws here and ends in the catch below.
            JSONObject root = new JSONObject(result);
            if (root.getInt("result") != 200) {
                Log.e(MLSDK.TAG, "auth fail:" + root.optString("msg"));
                return new MelreDorToken();
            }
            JSONObject data = root.getJSONObject("data");
            Map<String, String> extData = new HashMap<String, String>();
            JSONObject ext = data.optJSONObject("extData");
            if (ext != null) {
                for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns a non-string value into text; a nested object becomes its
                    // JSON text.
                    extData.put(key, ext.optString(key));
                }
            }
            MelreDorToken token = new MelreDorToken(data.optString("userID"), data.optString("sdkUserID"), data.optString("token"),
                    data.optString("extension"), data.optInt("guestFlag"), data.optInt("realNameFlag"), extData);
            // getString throws when accessToken is missing, so a 200 reply without it still
            // returns a failed token, even though a token was just built.
            sdk.setAccessToken(data.getString("accessToken"));
            return token;
        } catch (Exception e) {
            Log.e(MLSDK.TAG, "auth fail:" + e.getMessage());
            return new MelreDorToken();
        }
    }
}
