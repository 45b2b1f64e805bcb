/*
 * Sends form and multipart POSTs to the API server through one shared Volley queue. Each request
 * adds appId, time, token and sessionId. Success and failure both go through deliver, which shows
 * a toast for a failed response that carries an error, then calls every listener in the list. A
 * response carrying a sessionId stores it before delivery, and that is how the session reaches
 * MyApplication. The file also offers a blocking GET, Gson helpers and a cached Volley image
 * loader.
 */
package com.rendaro.hospitalandroid.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.util.LOG;
import com.rendaro.hospitalandroid.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求: form POSTs to the API server, signed with appId, time and token and carrying the session.
 * Every listener is called on the main thread, also when the request fails.
 */
public class BaseRequest {

    private static final String TAG = BaseRequest.class.getName();

    /**
     * The token mixes APP_ID and APP_KEY with the request time, so the server can check it without
     * the key being sent.
     */
    private static final String APP_ID = "android";
    private static final String APP_KEY = "hospitalandroid";
    /** manifest meta-data that names the API server */
    private static final String META_API_SERVER = "api_server";
    /**
     * Used as the Volley timeout and as both timeouts of doSyncHttpGet.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Stays empty until initApiServer finds the meta-data, and getApiServer keeps retrying while
     * it is empty.
     */
    private static String mApiServer = "";
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    public static void initApiServer() {
        Context context = MyApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without the meta-data the server stays "", and request URLs are then the bare path.
            if (info.metaData != null && info.metaData.getString(META_API_SERVER) != null) {
                mApiServer = info.metaData.getString(META_API_SERVER);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(TAG, e.toString());
        }
    }

    public static String getApiServer() {
        if (TextUtils.isEmpty(mApiServer)) {
            initApiServer();
        }
        return mApiServer;
    }

    public static String getToken(long time) {
        // For time 1000 this is MD5("android1000hospitalandroid").
        return Util.toMD5(APP_ID + time + APP_KEY);
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(MyApplication.getContext());
        }
        return mRequestQueue;
    }

    private static Map<String, String> getCommonParams() {
        // Time is in seconds, and the token is built from the same value.
        long time = System.currentTimeMillis() / 1000;
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", APP_ID);
        params.put("time", String.valueOf(time));
        params.put("token", getToken(time));
        // "" when no session is stored yet, and the server then issues one.
        params.put("sessionId", MyApplication.getSessionID());
        return params;
    }

    public void doAsyncHttpPost(String path, Map<String, String> params, List<OnParseHttpResponse> httpParseList) {
        final Map<String, String> allParams = getCommonParams();
        if (params != null) {
            // Caller params are added last, so a key such as "time" from the caller replaces the
            // common one and no longer matches the token.
            allParams.putAll(params);
        }
        LOG.d(TAG, path + " " + allParams);
        // The URL is plain concatenation, so the server value and the path together must form the
        // slash between them.
        StringRequest request = new StringRequest(Request.Method.POST, getApiServer() + path,
                getListener(httpParseList), getErrorListener(httpParseList)) {
            @Override
            protected Map<String, String> getParams() {
                return allParams;
            }
        };
        send(request);
    }

    /**
     * Multipart POST: the common params as fields and every file as a part named by its key.
     */
    public void doAsyncHttpPostFile(String path, Map<String, File> files, List<OnParseHttpResponse> httpParseList) {
        // The time in the boundary keeps it distinct between requests.
        final String boundary = "----hospitalandroid" + System.currentTimeMillis();
        final byte[] body;
        try {
            // The whole body, file contents included, is built in memory on the calling thread
            // before anything is queued.
            body = buildMultipartBody(boundary, getCommonParams(), files);
        } catch (IOException e) {
            LOG.e(TAG, e.toString());
            // A file that cannot be read is reported through deliver straight away on the calling
            // thread, and no request is sent.
            deliver(failure(e.toString()), httpParseList);
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, getApiServer() + path,
                getListener(httpParseList), getErrorListener(httpParseList)) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body;
            }
        };
        send(request);
    }

    private static byte[] buildMultipartBody(String boundary, Map<String, String> params, Map<String, File> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each common param becomes a part: boundary line, Content-Disposition with the name,
            // a blank line, the value, then CRLF.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // Each file part is named by its map key and carries the file's own name and a
                // generic binary content type.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at end of file, which ends the loop.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The CRLF closes the file's bytes before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        // The boundary followed by "--" marks the end of the body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private void send(StringRequest request) {
        // 10 s timeout, 0 retries and backoff 1, so each request is tried exactly once.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        // Responses are never taken from Volley's cache, so each call reaches the server.
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    private Response.Listener<String> getListener(final List<OnParseHttpResponse> httpParseList) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LOG.d(TAG, response);
                HttpRequestResponse httpRequestResponse = parseHttpRequestResponse(response);
                // only a login answer carries the session; caches are parsed elsewhere and never store it
                if (!TextUtils.isEmpty(httpRequestResponse.sessionId)) {
                    // Any non-empty sessionId replaces the stored one before listeners run, so
                    // they already see the new session.
                    SharedPreferencesHelper.putString(SharedPreferencesHelper.KEY_SESSIONID, httpRequestResponse.sessionId);
                }
                deliver(httpRequestResponse, httpParseList);
            }
        };
    }

    private Response.ErrorListener getErrorListener(final List<OnParseHttpResponse> httpParseList) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LOG.e(TAG, String.valueOf(error));
                // Every Volley error, whether timeout, no connection or an HTTP error, reaches
                // listeners as this one failure message.
                deliver(failure("网络服务不可用"), httpParseList);
            }
        };
    }

    private static void deliver(HttpRequestResponse httpRequestResponse, List<OnParseHttpResponse> httpParseList) {
        // Only a failed response that has an error text shows a toast. Listeners are called either
        // way, and a null list is allowed.
        if (!httpRequestResponse.result && !TextUtils.isEmpty(httpRequestResponse.error)) {
            Toast.makeText(MyApplication.getContext(), httpRequestResponse.error, Toast.LENGTH_SHORT).show();
        }
        if (httpParseList != null) {
            for (OnParseHttpResponse onParseHttpResponse : httpParseList) {
                onParseHttpResponse.onParseHttpResponse(httpRequestResponse);
            }
        }
    }

    private static HttpRequestResponse failure(String error) {
        HttpRequestResponse httpRequestResponse = new HttpRequestResponse();
        httpRequestResponse.result = false;
        // code is "", never null, in line with what parseHttpRequestResponse guarantees.
        httpRequestResponse.code = "";
        httpRequestResponse.error = error;
        return httpRequestResponse;
    }

    /**
     * Blocking GET of an absolute URL; call it off the main thread.
     */
    public String doSyncHttpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A non-2xx status makes getInputStream throw, so such responses also return null.
            return Util.convertStreamToString(connection.getInputStream());
        } catch (IOException e) {
            LOG.e(TAG, e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Never null: text that is not a response gives a failed one.
     */
    public HttpRequestResponse parseHttpRequestResponse(String json) {
        HttpRequestResponse httpRequestResponse = gsonParse(json, HttpRequestResponse.class);
        // Gson gives null for empty input, and a malformed one becomes null in gsonParse; both
        // become this failure.
        if (httpRequestResponse == null) {
            return failure("数据解析错误");
        }
        // code is made non-null so callers can compare it without a null check.
        if (httpRequestResponse.code == null) {
            httpRequestResponse.code = "";
        }
        return httpRequestResponse;
    }

    public <T> T gsonParse(JsonElement json, Type type) {
        try {
            // Parse and type errors are RuntimeExceptions and become null here.
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            LOG.e(TAG, e.toString());
            return null;
        }
    }

    public <T> T gsonParse(String json, Type type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            LOG.e(TAG, e.toString());
            return null;
        }
    }

    public void loadImageByVolley(Context context, String url, ImageView imageView, int defaultResId, int errorResId) {
        // Made on first use and kept static, so all instances share one loader and one cache.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // Holds at most 40 bitmaps, since entries are counted one each.
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(40);

                @Override
                public Bitmap getBitmap(String key) {
                    return mCache.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    mCache.put(key, bitmap);
                }
            });
        }
        // The listener shows defaultResId while loading and errorResId if the load fails.
        mImageLoader.get(url, ImageLoader.getImageListener(imageView, defaultResId, errorResId));
    }
}
