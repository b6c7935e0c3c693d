/*
 * Replaces NetActivity's URL loading. It parses the notice JSON passed in extra "data" and uses
 * its inner "data" object for the title text and the HTML body shown in the web view.
 */
package com.manling.account;

import android.util.Log;

import com.melredor.NetActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the game notice. Extra "data" is the server's reply
 * {"result":200,"data":{"title":...,"content":html}}.
 */
public class HwNoticeActivity extends NetActivity {

    @Override
    protected void loadPage() {
        try {
            // A reply with no inner "data" object makes getJSONObject throw; the catch below
            // handles it and leaves the page empty.
            JSONObject notice = new JSONObject(getIntent().getStringExtra("data")).getJSONObject("data");
            titleView.setText(notice.optString("title"));
            webView.loadDataWithBaseURL(null, notice.optString("content"), "text/html", "utf-8", null);
        } catch (JSONException e) {
            Log.e("MLSDK", "bad notice data: " + e.getMessage());
        }
    }
}
