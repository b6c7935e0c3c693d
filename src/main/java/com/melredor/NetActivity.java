package com.melredor;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The web pay page: shows extra "url" under a title bar (extra "title", when given) with a close
 * button. The other web pages of the SDK extend it and override loadPage.
 */
public class NetActivity extends MLBaseActivity {

    protected WebView webView;
    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views are found by resource name. activity_net must contain net_webview,
        // ml_pay_title_tips and ml_btn_pay_cancel.
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.activity_net"));
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.net_webview"));
        titleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_pay_title_tips"));
        findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_pay_cancel")).setOnClickListener(new PayCancelClickListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        String title = getIntent().getStringExtra("title");
        // Without a "title" extra the layout's own title text stays.
        if (title != null) {
            titleView.setText(title);
        }
        // Called last because subclasses use webView and titleView, which are set above.
        loadPage();
    }

    /**
     * Loads extra "url".
     */
    protected void loadPage() {
        // Without a "url" extra the page stays empty.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Loads a page of the SDK server for the current player: main URL + path + "?accessToken=" and
     * the URL-encoded access token (empty when there is none).
     */
    protected final void loadServerPage(String path) {
        String token = MLSDK.getInstance().getAccessToken();
        try {
            webView.loadUrl(MLSDK.getInstance().getMainURL() + path + "?accessToken="
                    + URLEncoder.encode(token == null ? "" : token, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // utf-8 is always supported
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity so it does not outlive it.
        webView.destroy();
        super.onDestroy();
    }
}
