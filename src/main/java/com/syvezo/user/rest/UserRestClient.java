/*
 * Wraps two loopj HTTP clients, one asynchronous and one synchronous, built once in the static
 * initializer with the same timeout and SSL socket factory. Every header setter writes to both
 * clients, so they always send the same headers. Each request method picks a client from the
 * handler's getUseSynchronousMode flag, so a handler in synchronous mode runs its request on the
 * calling thread. JSON bodies come from JsonUtil, and local encoding or file errors go to the
 * handler's onFailure with status -1 instead of being thrown. getAbsoluteUrl builds the full URLs
 * that callers pass in.
 */
package com.syvezo.user.rest;

import com.syvezo.common.utils.JsonUtil;
import com.syvezo.common.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;

public class UserRestClient {
	private static final String DEBUG_URL = "/server-ue/rest/";
	private static final String BASE_URL = "/server-ue2/rest/";
	private static final String HTTP_PREFIX = "http://";
	public static final String CENTER_SERVER_IP = "www.server.example";
	public static final String DEBUG_SERVER_IP = "10.40.250.123:8080";
	public static final String DEFAULT_SERVER_IP = "www.server.example";
	
	/**
	 * Timeout in milliseconds, applied to both clients when they are built.
	 */
	public static final int HTTP_TIMEOUT = 10000;
	public static final int SERVER_HTTP = 0;
	public static final int SERVER_UDP = 1;
	
	private static AsyncHttpClient client;
	private static SyncHttpClient syncClient;
	
	private static final String FIELD_SESSION_ID = "session-id";
	private static final String FIELD_TOKEN = "token";

	static {
		// Runs at class load, so both clients exist before any static method touches them; every
		// later call reuses these two shared instances.
		initAsyncHttpClient();
		initSyncHttpClient();
	}
	
	private static void initAsyncHttpClient() {
		client = new AsyncHttpClient();
		client.setTimeout(HTTP_TIMEOUT);
		client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
	}
	
	private static void initSyncHttpClient() {
		syncClient = new SyncHttpClient();
		syncClient.setTimeout(HTTP_TIMEOUT);
		syncClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
	}

	/**
	 * SyncHttpClient is a subclass of AsyncHttpClient, so either one can be returned under the
	 * same type and callers use one code path for both modes.
	 */
	private static AsyncHttpClient getAsyncHttpClient(boolean useSyncWay) {
		return useSyncWay ? syncClient : client;
	}

	/**
	 * The header goes to both clients so a request carries it whichever mode its handler selects.
	 */
	public static void addHeader(String header, String value) {
		client.addHeader(header, value);
		syncClient.addHeader(header, value);
	}
	
	public static void setSessionId(String sessionId) {
		client.addHeader(FIELD_SESSION_ID, sessionId);
		syncClient.addHeader(FIELD_SESSION_ID, sessionId);
	}

	public static void setToken(String token) {
		client.addHeader(FIELD_TOKEN, token);
		syncClient.addHeader(FIELD_TOKEN, token);
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient ahc = getAsyncHttpClient(responseHandler
				.getUseSynchronousMode());
		ahc.get(url, responseHandler);
	}

	public static void post(String url, Object params,
			AsyncHttpResponseHandler responseHandler) {
		try {
			// The body is the JSON form of params; an UnsupportedEncodingException here is caught
			// below and reported to the handler with status -1 and null headers and body.
			StringEntity entity = new StringEntity(JsonUtil.toJson(params),
					"UTF-8");
			entity.setContentType("application/json");
			AsyncHttpClient ahc = getAsyncHttpClient(responseHandler
					.getUseSynchronousMode());
			ahc.post(null, url, entity, "application/json;charset=utf-8",
					responseHandler);
		} catch (UnsupportedEncodingException e) {
			responseHandler.onFailure(-1, null, null, new Throwable(
					"Unsupport encoding"));
		}
	}

	public static void put(String url, Object params,
			AsyncHttpResponseHandler responseHandler) {
		try {
			StringEntity entity = new StringEntity(JsonUtil.toJson(params),
					"UTF-8");
			entity.setContentType("application/json");
			AsyncHttpClient ahc = getAsyncHttpClient(responseHandler
					.getUseSynchronousMode());
			ahc.put(null, url, entity, "application/json;charset=utf-8",
					responseHandler);
		} catch (UnsupportedEncodingException e) {
			responseHandler.onFailure(-1, null, null, new Throwable(
					"Unsupport encoding"));
		}
	}

	public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient ahc = getAsyncHttpClient(responseHandler
				.getUseSynchronousMode());
		ahc.delete(url, responseHandler);
	}

	public static void postFile(String url, String filePath,
			AsyncHttpResponseHandler responseHandler) {
		try {
			File file = new File(filePath);
			RequestParams params = new RequestParams();
			// Sends the file as a multipart part named "file"; a missing file makes put throw
			// FileNotFoundException, which is reported as a -1 failure.
			params.put("file", file);
			AsyncHttpClient ahc = getAsyncHttpClient(responseHandler
					.getUseSynchronousMode());
			ahc.post(null, url, params, responseHandler);
		} catch (FileNotFoundException e) {
			responseHandler.onFailure(-1, null, null, new Throwable(
					"file not found"));
		}
	}
	
	/**
	 * Unlike get, this always uses the synchronous client, whatever the handler's mode flag says.
	 */
	public static void syncGet(String url, AsyncHttpResponseHandler responseHandler) {
		syncClient.get(url, responseHandler);
	}
	
	public static void syncPost(String url, Object params, AsyncHttpResponseHandler responseHandler) {
		try {
			StringEntity entity = new StringEntity(JsonUtil.toJson(params),
					"UTF-8");
			entity.setContentType("application/json");
			syncClient.post(null, url, entity, "application/json;charset=utf-8",
					responseHandler);
		} catch (UnsupportedEncodingException e) {
			responseHandler.onFailure(-1, null, null, new Throwable(
					"Unsupport encoding"));
		}
	}

	public static String getAbsoluteUrl(String serverWebsite, String relativeUrl) {
		boolean debug = (Boolean) Utils.getStaticProperty(
                "com.syvezo.AppConfig", "DEBUG", false);
		return debug ? HTTP_PREFIX + DEBUG_SERVER_IP + DEBUG_URL + relativeUrl : HTTP_PREFIX + serverWebsite + BASE_URL + relativeUrl;
	}
}
