/*
 * Holds the login user in memory and builds every user-server URL on UserRestClient's default
 * server. login stores the reply's session id in both REST clients and keeps the user.
 * queryUserDetail and uploadPortrait replace that user with the server's copy, and logout clears
 * the user and both session ids. The other calls depend on a prior login: queryUserDetail reads
 * the user's id, and getPortraitUrl returns null without a user.
 */
package com.syvezo.user.utils;

import com.syvezo.common.net.http.RestResponseHandler;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.JsonUtil;
import com.syvezo.common.utils.PreferencesHelper;
import com.syvezo.user.model.UserInfo;
import com.syvezo.user.rest.UserRestClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The login session. The user server's calls (relative to its REST base):
 * POST user/login {username, password} → {sessionId, user}; GET user/{id} → user;
 * PUT user/password {oldPassword, newPassword}; POST user/portrait (multipart "file") → user.
 * Failures answer {"message": ...} with a 4xx status.
 */
public class UserManager {
	public static final String URL_LOGIN = "user/login";
	public static final String URL_USER = "user/";
	public static final String URL_PASSWORD = "user/password";
	public static final String URL_PORTRAIT = "user/portrait";

	private static UserManager sInstance;

	private UserInfo mLoginUser;

	public static UserManager getInstance() {
		if (sInstance == null) {
			sInstance = new UserManager();
		}
		return sInstance;
	}

	private static String url(String relativeUrl) {
		// Every path, the portrait path included, resolves against the same base; for example
		// URL_USER with id 7 gives user/7 on that server.
		return UserRestClient.getAbsoluteUrl(UserRestClient.DEFAULT_SERVER_IP, relativeUrl);
	}

	public void login(String username, String password, final AsyncCallbackHandler callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", username);
		param.put("password", password);
		UserRestClient.post(url(URL_LOGIN), param, new RestResponseHandler(callback) {
			@Override
			protected Object parse(String body) {
				LoginReply reply = JsonUtil.fromJson(body, LoginReply.class);
				// Both clients get the id, because the portrait upload goes through
				// WBHttpRestClient, not UserRestClient.
				UserRestClient.setSessionId(reply.sessionId);
				WBHttpRestClient.setSessionId(reply.sessionId);
				mLoginUser = reply.user;
				return reply.user;
			}
		});
	}

	/**
	 * Shape of the login reply. Gson fills the fields by name, so they must stay sessionId and
	 * user.
	 */
	private static class LoginReply {
		String sessionId;
		UserInfo user;
	}

	/** Ends the session here and turns auto-login off. */
	public void logout() {
		mLoginUser = null;
		UserRestClient.setSessionId("");
		WBHttpRestClient.setSessionId("");
		// Turns off auto-login but keeps the saved name and password, so the login form still
		// fills itself in.
		PreferencesHelper.getInstance().updateAutoLogin(false);
	}

	public boolean isLogin() {
		return mLoginUser != null;
	}

	public UserInfo getLoginUser() {
		return mLoginUser;
	}

	public String getPortraitUrl() {
		if (mLoginUser == null || mLoginUser.getPortrait() == null)
			return null;
		// The portrait is a path relative to the REST base, so it goes through url like the fixed
		// endpoints.
		return url(mLoginUser.getPortrait());
	}

	/** Refreshes the login user from the server. */
	public void queryUserDetail(AsyncCallbackHandler callback) {
		// Needs a login user: the id comes from mLoginUser, which is null before login and after
		// logout.
		UserRestClient.get(url(URL_USER + mLoginUser.getId()), new RestResponseHandler(callback) {
			@Override
			protected Object parse(String body) {
				mLoginUser = JsonUtil.fromJson(body, UserInfo.class);
				return mLoginUser;
			}
		});
	}

	/** Changes the password; a saved password is replaced by the new one. */
	public void changePassword(String oldPassword, final String newPassword,
			AsyncCallbackHandler callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("oldPassword", oldPassword);
		param.put("newPassword", newPassword);
		UserRestClient.put(url(URL_PASSWORD), param, new RestResponseHandler(callback) {
			@Override
			protected Object parse(String body) {
				PreferencesHelper pref = PreferencesHelper.getInstance();
				// Overwrites only a password that was already saved, so a user who never saved one
				// doesn't get one stored now.
				if (pref.getPassword() != null)
					pref.updatePassword(newPassword);
				// The raw body is passed on as the result; nothing is parsed from this reply.
				return body;
			}
		});
	}

	/** Uploads an image file as the login user's portrait. */
	public void uploadPortrait(String path, AsyncCallbackHandler callback) {
		WBHttpRestClient.postBitmap(url(URL_PORTRAIT), path, new RestResponseHandler(callback) {
			@Override
			protected Object parse(String body) {
				mLoginUser = JsonUtil.fromJson(body, UserInfo.class);
				return mLoginUser;
			}
		});
	}
}
