/*
 * Stand-in for the Facebook sign-in SDK's session (not rebuilt here). A session opens only for the
 * user that a test's or a run's own call has set with setSignedInUser; otherwise opening fails and
 * the session is closed. There is no login screen, so onActivityResult has nothing to hand on.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final String SAVED_TOKEN = "com.facebook.Session.token";
	private static Session activeSession;
	private static GraphUser signedInUser;

	private SessionState state;
	private String accessToken;
	private GraphUser user;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest(Fragment fragment) {
		}

		/**
		 * The permissions are ignored here, unlike the Facebook SDK, which asks for them when the
		 * session opens.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public Session(Context context) {
		state = SessionState.CREATED;
	}

	/** The stand-in's own entry: the user that the next sign-in opens a session for (null: none). */
	public static void setSignedInUser(GraphUser user) {
		signedInUser = user;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored and no login screen is shown, unlike the Facebook SDK. The callback
	 * runs before this method returns.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	public static Session openActiveSession(Activity activity, Fragment fragment, boolean allowLoginUI,
			StatusCallback callback) {
		return openActiveSession(activity, allowLoginUI, callback);
	}

	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback,
			Bundle bundle) {
		if (bundle == null || bundle.getString(SAVED_TOKEN) == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.CREATED_TOKEN_LOADED;
		session.callbacks.add(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.accessToken != null) {
			bundle.putString(SAVED_TOKEN, session.accessToken);
		}
	}

	public void openForRead(OpenRequest request) {
		open(request.callback);
	}

	private void open(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
		Exception error = null;
		if (signedInUser != null) {
			user = signedInUser;
			accessToken = UUID.randomUUID().toString();
			state = SessionState.OPENED;
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			error = new FacebookException("No Facebook user is signed in");
		}
		for (StatusCallback cb : new ArrayList<StatusCallback>(callbacks)) {
			cb.call(this, state, error);
		}
	}

	GraphUser getUser() {
		return user;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Always false here, unlike the Facebook SDK, which returns true when it handles its own login
	 * result.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}
}
