/*
 * Hosts the customer-service page in a WebView at a fixed base address plus the "extContentUrl"
 * extra. Navigation to anything other than http or https is handed to the system through an
 * ACTION_VIEW intent. If no app takes it, the page's webViewErr function is called with the
 * escaped address. Downloads started by the page are queued in the system DownloadManager, with a
 * completion receiver registered in onCreate and unregistered in onDestroy. Image picks for page
 * file inputs return through onActivityResult under FILE_CHOOSER_RESULT_CODE and are passed to
 * whichever upload callback is held, which is then cleared.
 */
package com.melredor;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.JSEditBoxUtils;
import com.melredor.sdk.utils.ResourceHelper;

public class CustomerServiceActivity extends MLBaseActivity {

    private WebView webView;
    private TextView ml_pay_title_tips;
    private Button pay_cancel;
    /**
     * Base address ending in "?"; onCreate appends the intent extra directly, so the extra is used
     * as the raw query string.
     */
    private String csUrl = "https://kf.example/?";
    private final String TAG = CustomerServiceActivity.class.getSimpleName();
    /**
     * Created and registered by registerReciver during onCreate; onDestroy unregisters this same
     * instance, so the field must not be replaced in between.
     */
    private DownloadCompleteReceiver mDownloadCompleteReceiver;

    /**
     * Request code that ties openImageChooserActivity to the branch in onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10001;
    /**
     * Pending callbacks for a page file input, in single-Uri or array form; onActivityResult
     * answers whichever is non-null, preferring the array form, then sets it to null so it is
     * answered once.
     */
    ValueCallback<Uri> uploadMessage;
    ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.layout.activity_net"));
        JSEditBoxUtils.assistActivity(this);
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.net_webview"));
        ml_pay_title_tips = (TextView) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.ml_pay_title_tips"));
        pay_cancel = (Button) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.ml_btn_pay_cancel"));

        ml_pay_title_tips.setText(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_tt_customerService"));

        // API level 26 gets an unspecified orientation, while every other level is locked to
        // portrait.
        if(Build.VERSION.SDK_INT == 26)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//适配安卓8.0
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts see a JavaBind instance under the global name "JavaBind".
        webView.addJavascriptInterface(new JavaBind(this),"JavaBind");
        webView.setWebViewClient(new NetWebViewClient(this));
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        // Any download the page starts is queued in the system DownloadManager instead of being
        // loaded in the WebView.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadBySystem(url, contentDisposition, mimetype);
            }
        });
        registerReciver();
        pay_cancel.setOnClickListener(new PayCancelClickListener(this));
        Intent intent = getIntent();
        if(intent != null)
        {
            csUrl += intent.getExtras().getString("extContentUrl");
        }
        Log.d("kf",csUrl);
        if(csUrl != null && !csUrl.equals(""))
        {

            webView.loadUrl(csUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView first, then the download receiver registered in onCreate.
        webView.destroy();
        unregisterReceiver(mDownloadCompleteReceiver);
        super.onDestroy();
    }


    /**
     * Called by NetWebViewClient for addresses not starting with http: or https. If starting the
     * ACTION_VIEW intent throws, for example when no app handles the scheme, the page's webViewErr
     * function is invoked with the address as a quoted script string.
     */
    final void toDoHttp_https(String url)
    {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            CustomerServiceActivity.this.startActivity(i);
        }catch (Exception e)
        {
            String string = "javascript:webViewErr(" + toJsStringLiteral(url) + ")";
            webView.loadUrl(string);
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("\"");
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Applies the same immersive flags as the base class. The base onCreate calls this method, so
     * this version runs during super.onCreate.
     */
    @Override
    protected void hideBottomUIMenu() {
        if (getWindow() == null) {
            return;
        }
        // From API 19, sticky immersive mode hides the bars again after a swipe; older levels fall
        // back to low-profile.
        if (Build.VERSION.SDK_INT >= 19) {
            // for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Saves to the public Downloads directory under a name guessed from the URL,
     * content-disposition and MIME type. Metered networks are disallowed and roaming is allowed.
     * The returned id is only logged, so completion is seen through the ACTION_DOWNLOAD_COMPLETE
     * broadcast.
     */
    private void downloadBySystem(final String url, final String contentDisposition, final String mimeType) {
        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 不允许在计费流量下下载
        request.setAllowedOverMetered(false);
        // 该记录不在下载管理界面显示
        request.setVisibleInDownloadsUi(false);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);
        // 设置下载文件保存的路径和文件名
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        Log.d(TAG, "fileName:{}"+fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // 添加一个下载任务
        long downloadId = downloadManager.enqueue(request);
        Log.d(TAG, "downloadId:{}"+downloadId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the file-chooser request is handled here; other codes stop after super.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == this.uploadMessage && null == uploadMessageAboveL) return;

            // The array callback takes precedence; the single-Uri callback is answered only when
            // it is the only one held.
            if ( null != uploadMessageAboveL ) {
                onActivityResultAboveL(requestCode, resultCode, intent);
                return;
            }

            Uri result = null;

            // On cancel or a missing intent, a null Uri is delivered, ending the pick with no
            // file.
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }

            if (null != uploadMessage) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;

        Uri[] results = null;

        // On cancel, results stays null and null is delivered.
        if (resultCode == RESULT_OK && intent != null) {

            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();

            // Multiple picks arrive as ClipData, one Uri per item. A non-null data string then
            // replaces that array with a single-element one, so when both are present only the
            // data Uri is delivered.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        // Clearing after delivery keeps each callback to one answer.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Opens a system chooser for openable image content; the pick returns to onActivityResult
     * under FILE_CHOOSER_RESULT_CODE.
     */
    final void openImageChooserActivity() {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);

    }

    /**
     * Listens for ACTION_DOWNLOAD_COMPLETE from onCreate until onDestroy.
     */
    private void registerReciver() {
        mDownloadCompleteReceiver = new DownloadCompleteReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDownloadCompleteReceiver, intentFilter);
    }

    /**
     * The object the customer-service page sees as "JavaBind"; the page calls none of its methods yet.
     */
    static class JavaBind {

        final CustomerServiceActivity activity;

        JavaBind(CustomerServiceActivity activity) {
            this.activity = activity;
        }
    }

    static class NetWebViewClient extends WebViewClient {
        final CustomerServiceActivity activity;

        private NetWebViewClient(CustomerServiceActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty URL is left for the WebView to load.
            if(!url.equals("")) {
                try {
                    String prefix = url.substring(0, 5);
                    if(!prefix.equals("http:") && !prefix.equals("https")) {
                        this.activity.toDoHttp_https(url);
                        return true;
                    }

                    return false;
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
