/*
 * Callback that the managers pass to RestResponseHandler, so a request's parsed result or its
 * failure gets back to the caller.
 */
package com.syvezo.common.utils;

/**
 * Result of a manager's request: onSuccess with the request code and the parsed data, onFailure
 * with the HTTP status (-1 when there was none) and a message to show.
 */
public interface AsyncCallbackHandler {
	void onSuccess(int requestCode, Object data);

	void onFailure(int code, String message);
}
