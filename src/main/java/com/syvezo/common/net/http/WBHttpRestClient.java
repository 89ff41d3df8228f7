/*
 * Wraps one shared asynchronous loopj client and one shared blocking loopj client behind static
 * helpers for JSON, file and image requests, and builds server URLs. Both clients are built when
 * the class loads. Every header setter writes to both clients, so a header set once applies to
 * later requests whichever client sends them. The request methods pick a client from the handler's
 * synchronous-mode flag and send bodies as UTF-8 JSON made by JsonUtil. Failures while preparing a
 * request go straight to the handler's onFailure with status -1 instead of being thrown.
 */
package com.syvezo.common.net.http;

import android.graphics.Bitmap;

import com.syvezo.common.utils.JsonUtil;
import com.syvezo.common.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;

public class WBHttpRestClient {
    private static final String FIELD_TOKEN = "token";

    private static final String BASE_URL = "/server-ue2/rest/";
    public static final String DEFAULT_SERVER_IP = "www.transit-service.example";
    private static final String DEBUG_URL = "/server-ue/rest/";
    public static final String DEBUG_SERVER_IP = "10.40.250.123:8080";
    public static final String CENTER_SERVER_IP = "www.transit-service.example";
    /**
     * Passed to setTimeout on both clients, in milliseconds.
     */
    public static final int HTTP_TIMEOUT = 30000;

    private static final String FIELD_SESSION_ID = "session-id";
    private static final String HTTP_PREFIX = "http://";

    public static final int SERVER_HTTP = 0;
    public static final int SERVER_UDP = 1;

    /**
     * Shared by every caller of this class; the matching blocking client below is shared the same
     * way.
     */
    private static AsyncHttpClient client;
    private static SyncHttpClient syncClient;

    static {
        // Runs at class load, so both clients exist before any static method, addHeader included,
        // can touch them.
        initAsyncHttpClient();
        initSyncHttpClient();
    }

    private static void initAsyncHttpClient() {
        client = new AsyncHttpClient();
        client.setTimeout(HTTP_TIMEOUT);

        // Both clients use the default Apache SSL socket factory for https requests.
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());

    }

    private static void initSyncHttpClient() {
        syncClient = new SyncHttpClient();
        syncClient.setTimeout(HTTP_TIMEOUT);

        syncClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }

    /**
     * A handler in synchronous mode gets the blocking client. SyncHttpClient extends
     * AsyncHttpClient, so callers treat both the same.
     */
    private static AsyncHttpClient getAsyncHttpClient(boolean syncMode) {
        return syncMode ? syncClient : client;
    }

    public static void addHeader(String key, String value) {
        client.addHeader(key, value);
        syncClient.addHeader(key, value);
    }

    /**
     * setSessionId and setToken work like addHeader but use fixed header names.
     */
    public static void setSessionId(String value) {
        client.addHeader(FIELD_SESSION_ID, value);
        syncClient.addHeader(FIELD_SESSION_ID, value);
    }

    public static void setToken(String token) {
        client.addHeader(FIELD_TOKEN, token);
        syncClient.addHeader(FIELD_TOKEN, token);
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = getAsyncHttpClient(responseHandler.getUseSynchronousMode());
        client.get(url, responseHandler);
    }

    public static void post(String url, Object param, AsyncHttpResponseHandler responseHandler) {
        try {
            // The param object becomes the JSON body. The explicit UTF-8 charset is what can raise
            // UnsupportedEncodingException.
            StringEntity entity = new StringEntity(JsonUtil.toJson(param), "UTF-8");
            entity.setContentType("application/json");
            AsyncHttpClient client = getAsyncHttpClient(responseHandler.getUseSynchronousMode());
            client.post(null, url, entity, "application/json;charset=utf-8", responseHandler);
        } catch (UnsupportedEncodingException e) {
            // The failure is reported on the calling thread with status -1 and no headers or body,
            // and no request is sent.
            responseHandler.onFailure(-1, null, null, new Throwable("Unsupport encoding"));
        }
    }

    /**
     * Same flow as post, but the JSON body is sent with PUT.
     */
    public static void put(String url, Object param, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity entity = new StringEntity(JsonUtil.toJson(param), "UTF-8");
            entity.setContentType("application/json");
            AsyncHttpClient client = getAsyncHttpClient(responseHandler.getUseSynchronousMode());
            client.put(null, url, entity, "application/json;charset=utf-8", responseHandler);
        } catch (UnsupportedEncodingException e) {
            responseHandler.onFailure(-1, null, null, new Throwable("Unsupport encoding"));
        }
    }

    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = getAsyncHttpClient(responseHandler.getUseSynchronousMode());
        client.delete(url, responseHandler);
    }

    public static void postFile(String url, String path, AsyncHttpResponseHandler responseHandler) {
        try {
            File file = new File(path);
            RequestParams requestParams = new RequestParams();
            // RequestParams.put throws FileNotFoundException for a missing file, and the catch
            // below turns that into a -1 failure. The file is sent as multipart field file.
            requestParams.put("file", file);

            AsyncHttpClient client = WBHttpRestClient.getAsyncHttpClient(responseHandler
                    .getUseSynchronousMode());
            client.post(null, url, requestParams, responseHandler);
        } catch (FileNotFoundException e) {
            responseHandler.onFailure(-1, null, null, new Throwable("file not found"));
        }
    }

    public static void postBitmap(String url, String path, AsyncHttpResponseHandler responseHandler) {
        Bitmap b = Utils.getBitmapFromFile(new File(path), 480, 800);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The image is re-encoded in memory as JPEG at quality 80. recycle comes after compress
        // because the encoded bytes are already in bos and the bitmap is no longer needed.
        b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        b.recycle();
        InputStream is = new ByteArrayInputStream(bos.toByteArray());

        RequestParams requestParams = new RequestParams();
        // The bytes are sent as multipart field file named image.jpg, whatever the source file is
        // called.
        requestParams.put("file", is, "image.jpg");

        AsyncHttpClient client = WBHttpRestClient.getAsyncHttpClient(responseHandler
                .getUseSynchronousMode());
        client.post(null, url, requestParams, responseHandler);
    }

    /**
     * syncGet and syncPost always use the blocking client, whatever the handler's mode. The call
     * returns only after the response has been handled.
     */
    public static void syncGet(String url, AsyncHttpResponseHandler responseHandler) {
        syncClient.get(url, responseHandler);
    }

    public static void syncPost(String url, Object param, AsyncHttpResponseHandler responseHandler) {
        try {
            StringEntity entity = new StringEntity(JsonUtil.toJson(param), "UTF-8");
            entity.setContentType("application/json");
            syncClient.post(null, url, entity, "application/json;charset=utf-8", responseHandler);
        } catch (UnsupportedEncodingException e) {
            responseHandler.onFailure(-1, null, null, new Throwable("Unsupport encoding"));
        }
    }

    public static String getAbsoluteUrl(String server, String relativeUrl) {
        // The DEBUG flag is read by name from the app config class, with false as the default.
        Boolean debug = (Boolean) Utils.getStaticProperty("com.syvezo.AppConfig", "DEBUG",
                false);
        // In debug the server argument is ignored, and DEBUG_SERVER_IP with DEBUG_URL is used
        // instead.
        if (debug) {
            return HTTP_PREFIX + DEBUG_SERVER_IP + DEBUG_URL + relativeUrl;
        } else {
            // The parts are joined with no separator added. BASE_URL already ends in a slash, so a
            // relativeUrl that starts with a slash yields a double slash. server supplies the host
            // and an optional port.
            return HTTP_PREFIX + server + BASE_URL + relativeUrl;
        }
    }
}
