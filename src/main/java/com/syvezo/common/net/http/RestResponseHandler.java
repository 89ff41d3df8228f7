/*
 * Subclasses override parse to turn the body into typed data. Success and failure both end in fail
 * or the callback, so a bad body and an HTTP error reach the caller the same way.
 */
package com.syvezo.common.net.http;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.JsonUtil;

import org.apache.http.Header;

import java.util.Map;

/**
 * Turns a REST reply into an AsyncCallbackHandler call: a 2xx body goes through parse(); a failure
 * gives the status and the server's "message" (or the error's own text), and is only logged when
 * there is no callback. Made on the calling thread: with no Looper there, loopj runs the request
 * synchronously.
 */
public class RestResponseHandler extends TextHttpResponseHandler {
	private final AsyncCallbackHandler mCallback;

	public RestResponseHandler(AsyncCallbackHandler callback) {
		mCallback = callback;
	}

	/** The data handed to onSuccess; the raw body by default. */
	protected Object parse(String body) throws Exception {
		return body;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String body) {
		Object data;
		try {
			data = parse(body);
		} catch (Exception e) {
			// A 2xx reply whose body cannot be parsed is reported as a failure with the 2xx
			// status.
			fail(statusCode, "bad reply: " + e.getMessage());
			return;
		}
		if (mCallback != null)
			mCallback.onSuccess(statusCode, data);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
		// Status 0 means no HTTP reply came back at all, as on a network error, and is passed on
		// as -1.
		fail(statusCode == 0 ? -1 : statusCode, messageOf(body, error));
	}

	private void fail(int code, String message) {
		if (mCallback != null)
			mCallback.onFailure(code, message);
		else
			Log.w("RestResponseHandler", getRequestURI() + " failed: " + code + " " + message);
	}

	static String messageOf(String body, Throwable error) {
		try {
			// For {"message":"No such line"} that text is returned; a body that is not a JSON
			// object throws here and is ignored, and then the error's message or the raw body is
			// used.
			Map<?, ?> map = JsonUtil.fromJson(body, Map.class);
			if (map != null && map.get("message") != null)
				return map.get("message").toString();
		} catch (Exception ignored) {
		}
		return error != null ? error.getMessage() : body;
	}
}
