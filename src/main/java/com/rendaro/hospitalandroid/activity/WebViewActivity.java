/*
 * Shows one of several server HTML pages in a WebView, chosen by the "from" extra. initUrl maps
 * that code to a title and URL, and for the illness, report and physical detail pages also to
 * local cache paths for the HTML and a shared stylesheet. onCreate loads the cached HTML when it
 * exists; otherwise it loads the live page while saveUrl stores the HTML and CSS through Volley.
 * The reload button rebuilds the URL and refreshes the cache, and any download started in the page
 * goes to the APK install helper.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.helper.DownloadInstallApkHelper;
import com.rendaro.hospitalandroid.helper.FileHelper;
import com.rendaro.hospitalandroid.helper.StorageHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.LOG;

import java.io.File;
import java.util.Calendar;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";

    /**
     * Values for the "from" extra; initUrl turns each into a title and page, with ABOUTUS and
     * USERREGISTER opening the same agreement page.
     */
    public static final int FROM_ABOUTUS = 1000;
    public static final int FROM_ILLNESS = 1001;
    public static final int FROM_REPORT = 1002;
    public static final int FROM_USERREGISTER = 1003;
    public static final int FROM_PHYSICAL = 1004;

    public static final int FROM_NOTICE = 1005;
    public static final int FROM_INSTRUCTION = 1006;
    /**
     * 0 when the extra is absent, which matches no case in initUrl and leaves title and URL empty.
     */
    private int mFrom;
    private String mId = "";
    private String mSessionId = "";
    private String mTitle = "";
    private String mUrl = "";

    /**
     * Set true only for the three detail pages and the notice; it controls whether the title bar's
     * reload button is shown.
     */
    private boolean isCanReload;//是否可以刷新

    /**
     * Set together, and only for the illness, report and physical detail pages; onCreate treats a
     * non-empty CSS path as the signal that caching is on.
     */
    private String mCachedHtmlPath;
    private String mCachedCssPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mFrom = intent.getIntExtra("from", 0);
        mId = intent.getStringExtra("id");
        mSessionId = MyApplication.getSessionID();

        // initUrl has to run first, since it fills mUrl, mTitle, the cache paths and isCanReload
        // that the rest of onCreate reads.
        initUrl(mId);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        final WebView webView = (WebView) findViewById(R.id.wv_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(mCachedCssPath)) {
            webView.loadUrl(mUrl);
        } else {
            // A cached copy wins over the network, so a saved page is shown unchanged until the
            // reload button fetches and saves it again.
            if (new File(mCachedHtmlPath).exists()) {
                webView.loadUrl("file://" + mCachedHtmlPath);
            } else {
                // First visit: show the live page and, in the background, store the HTML and the
                // shared stylesheet so the next visit can load from disk.
                webView.loadUrl(mUrl);
                saveUrl(mUrl, mCachedHtmlPath);
                saveUrl(BaseRequest.getApiServer() + "/css/app.css", mCachedCssPath);
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the page and spinner are hidden; the reload button makes the
                // WebView visible again.
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MyApplication.getContext(), "网络服务不可用", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Toast.makeText(MyApplication.getContext(), "开始下载", Toast.LENGTH_SHORT).show();
                // Every download from the page goes to the APK helper and is saved as
                // download.apk, whatever file name the URL carries.
                DownloadInstallApkHelper.getInstance().downloadInstallApk(MyApplication.getContext(), url, "download.apk");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports 0 to 100, which sets the bar directly.
                progressBar.setProgress(newProgress);
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(mTitle);
        Button btnReload = (Button) findViewById(R.id.btn_title_bar_right);
        btnReload.setVisibility(isCanReload ? View.VISIBLE : View.GONE);
        btnReload.setText("刷新");
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                // initUrl is called again so the URL gets a fresh timestamp and token instead of
                // those from when the screen opened.
                initUrl(mId);
                webView.loadUrl(mUrl);
                // For cached pages the fresh copy overwrites the stored HTML and CSS, replacing
                // what the next open will load.
                if (!TextUtils.isEmpty(mCachedCssPath)) {
                    saveUrl(mUrl, mCachedHtmlPath);
                    saveUrl(BaseRequest.getApiServer() + "/css/app.css", mCachedCssPath);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initUrl(String id) {

        // Seconds, not milliseconds: 12,345,678 ms becomes 12345, and that same value goes into
        // both the time parameter and the token.
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        String token = BaseRequest.getToken(timestamp);
        switch (mFrom) {
            case FROM_ABOUTUS:
            case FROM_USERREGISTER:
                mTitle = "服务协议";
                mUrl = BaseRequest.getApiServer() + "/html/service_agreement/index/v2.01";
                break;
            case FROM_INSTRUCTION:
                mTitle = "使用说明";
                mUrl = BaseRequest.getApiServer() + "/html/direction/index/v2.01";
                break;
            case FROM_ILLNESS:
                mTitle = "病历详情";
                mUrl = BaseRequest.getApiServer() + "/html/ill_ness/detail/v2.01" +
                        "?appId=android" +
                        "&time=" + timestamp +
                        "&token=" + token +
                        "&sessionId=" + mSessionId +
                        "&id=" + mId;
                // The HTML cache file is named by record id, so each record keeps its own copy,
                // while all three detail kinds share one css/app.css.
                mCachedHtmlPath = StorageHelper.getCachedFilePath("illnessdetail_" + id);
                mCachedCssPath = StorageHelper.getCachedFilePath(
                        "css" + File.separator + "app.css");
                isCanReload = true;
                break;
            case FROM_REPORT:
                mTitle = "化验单详情";
                mUrl = BaseRequest.getApiServer() + "/html/report/detail/v2.01" +
                        "?appId=android" +
                        "&time=" + timestamp +
                        "&token=" + token +
                        "&sessionId=" + mSessionId +
                        "&id=" + mId;
                mCachedHtmlPath = StorageHelper.getCachedFilePath("reportdetail_" + id);
                mCachedCssPath = StorageHelper.getCachedFilePath(
                        "css" + File.separator + "app.css");
                isCanReload = true;
                break;
            case FROM_PHYSICAL:  //体检报告详情
                mTitle = "体检报告详情";
                mUrl = BaseRequest.getApiServer() + "/html/physical/detail/v2.01" +
                        "?appId=android" +
                        "&time=" + timestamp +
                        "&token=" + token +
                        "&sessionId=" + mSessionId +
                        "&id=" + mId;
                mCachedHtmlPath = StorageHelper.getCachedFilePath("physicaldetail_" + id);
                mCachedCssPath = StorageHelper.getCachedFilePath(
                        "css" + File.separator + "app.css");
                isCanReload = true;
                break;
            case FROM_NOTICE:       //公告内容详情
                mTitle = "公告内容";
                // For a notice the id extra is itself the full URL; no cache paths are set, so the
                // page is always loaded from the network.
                mUrl = mId;
                isCanReload = true;
                break;
            // Unknown values keep the previous title and URL, which are empty strings on the first
            // call.
            default:
                break;
        }
        LOG.d(TAG, "cachedHtmlPath: " + mCachedHtmlPath);
        LOG.d(TAG, "cachedCssPath: " + mCachedCssPath);
        // the query carries the token and session id, so it is left out of the log
        int queryStart = mUrl == null ? -1 : mUrl.indexOf('?');
        LOG.d(TAG, "url: " + (queryStart < 0 ? mUrl : mUrl.substring(0, queryStart)));
    }

    private void saveUrl(String url, final String savedFilePath) {
        // The app's one request queue, so no queue or thread is left behind per save.
        RequestQueue queue = BaseRequest.getRequestQueue();

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LOG.d(TAG, response);
                        // Every "/css/" in the page becomes "css/", so stylesheet links resolve
                        // relative to the cached HTML file, matching the css/app.css name under
                        // which the stylesheet is stored.
                        FileHelper.string2File(response.replace("/css/", "css/"), savedFilePath);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure is only logged and no file is written, so the next open finds no cached
                // HTML and goes to the network again.
                LOG.e(TAG, error.getMessage());
            }
        });

        // The request runs asynchronously; the file appears only once the response arrives, so
        // reopening the screen quickly may still miss the cache.
        queue.add(stringRequest);
    }
}
