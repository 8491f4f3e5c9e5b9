/*
 * Reads and writes the session and settings in one private preferences file. init must run before
 * any method but getSession, which opens the file through the context it is given. Each write is
 * committed at once, one key at a time.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valraren.gamesdk.models.ScoinSession;

import org.json.JSONObject;

/**
 * The SDK's session store: the logged-in session and the SDK's settings, kept in SharedPreferences
 * so that they outlive the process.
 */
public class SessionManager {
	private static final String PREFS = "com.valraren.gamesdk.session";
	private static SessionManager instance;
	/**
	 * Null until init, so getters and setters used before it fail.
	 */
	private SharedPreferences prefs;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * Uses the application context, and returns this so init can follow getInstance in one
	 * expression.
	 */
	public SessionManager init(Activity activity) {
		prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return this;
	}

	/**
	 * Boolean and Integer values are stored as their own types and every other value is cast to
	 * String, so only these three types may be passed.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	public void setUseTestingUrl(boolean useTestingUrl) {
		put("use_testing_url", useTestingUrl);
	}

	public boolean isUseTestingUrl() {
		return prefs.getBoolean("use_testing_url", false);
	}

	public void setAutoLogin(boolean autoLogin) {
		put("auto_login", autoLogin);
	}

	public void setLogEnabled(boolean logEnabled) {
		put("log_enabled", logEnabled);
	}

	public boolean isLogEnabled() {
		return prefs.getBoolean("log_enabled", false);
	}

	public void setPartnerId(String partnerId) {
		put("partner_id", partnerId);
	}

	public void setPartnerKey(String partnerKey) {
		put("partner_key", partnerKey);
	}

	public void setPartnerInfo(String partnerInfo) {
		put("partner_info", partnerInfo);
	}

	public String getSessionToken() {
		return prefs.getString("session_token", "");
	}

	public void setSessionToken(String token) {
		put("session_token", token);
	}

	public String getReturnToken() {
		return prefs.getString("return_token", "");
	}

	public String getUserId() {
		return prefs.getString("user_id", "");
	}

	public void setAvatarUrl(String url) {
		put("avatar_url", url);
	}

	public String getLastVerifyDay(String defaultDay) {
		return prefs.getString("last_verify_day", defaultDay);
	}

	public void setLastVerifyDay(String day) {
		put("last_verify_day", day);
	}

	public boolean isDailyReminderShown() {
		return prefs.getBoolean("daily_reminder_shown", false);
	}

	public void setDailyReminderShown(boolean shown) {
		put("daily_reminder_shown", shown);
	}

	public boolean isUserConfirmed() {
		return prefs.getBoolean("user_confirmed", false);
	}

	public String getRegistrationId() {
		return prefs.getString("registration_id", "");
	}

	public void setRegistrationId(String registrationId) {
		put("registration_id", registrationId);
	}

	/**
	 * Integer.MIN_VALUE tells a caller that no version has been stored.
	 */
	public int getAppVersion() {
		return prefs.getInt("app_version", Integer.MIN_VALUE);
	}

	public void setAppVersion(int appVersion) {
		put("app_version", appVersion);
	}

	/** The stored session, read through the given context: its user name and login type (0 account, 1 quick login, 2 Facebook or Google). */
	public ScoinSession getSession(Context context) {
		// Opens the same file as init, so it works even before init.
		SharedPreferences store = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return new ScoinSession(store.getString("user_name", ""), store.getInt("login_type", 0));
	}

	/** Stores the session of a login's answer data: its tokens, user and login type. */
	public void setSession(JSONObject data) {
		// Missing keys are stored as empty strings, and a missing login type as 0.
		put("session_token", data.optString("token"));
		put("return_token", data.optString("return_token"));
		put("user_id", data.optString("user_id"));
		put("user_name", data.optString("user_name"));
		put("login_type", data.optInt("login_type"));
	}

	/** Forgets the logged-in session and its user. */
	public void clearSession() {
		// One commit; the settings, registration id, app version and reminder keys stay.
		prefs.edit().remove("session_token").remove("return_token").remove("user_id").remove("user_name").remove("login_type").remove("avatar_url").commit();
	}
}
