/*
 * A singleton entry point that a game activity sets up once with partner credentials, then calls
 * for login, payment, balance, rating, reminder, Facebook invite, logout, install tracking and
 * push registration. init must run first: nearly every method reads the activity, api client or
 * session store it sets. Requests go through the api client with listener objects bound to this
 * instance. Those listener classes read and change its private state (dialog, badge count,
 * transaction id, GCM fields) through the static accessors. User actions check the stored session
 * token: if it is empty they send the user to login, otherwise they open the target screen or send
 * the request. A floating overlay button is added through the WindowManager and removed by
 * setUseSDKButton(false), end and onDownloadComplete.
 */
package com.valraren.gamesdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valraren.gamesdk.AuthenActivity;
import com.valraren.gamesdk.FloatActivity;
import com.valraren.gamesdk.PaymentActivity;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.UpdatePhoneActivity;
import com.valraren.gamesdk.UserInfoActivity;
import com.valraren.gamesdk.callback.OnGetGameRatingListener;
import com.valraren.gamesdk.callback.OnGetGameReminderListener;
import com.valraren.gamesdk.callback.OnGetUserBalanceListener;
import com.valraren.gamesdk.callback.OnInviteFBListener;
import com.valraren.gamesdk.callback.TransactionStatusCallback;
import com.valraren.gamesdk.models.ScoinSession;
import com.valraren.gamesdk.widgets.BadgeView;
import com.valraren.gamesdk.widgets.FloatButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.FloatButtonListener;
import unnamed.LoginConfig;
import unnamed.GameRatingSuccessListener;
import unnamed.FbProfileErrorListener;
import unnamed.FbSuccessListener;
import unnamed.FbErrorListener;
import unnamed.FbDialogCompleteListener;
import unnamed.InitSuccessListener;
import unnamed.InitErrorListener;
import unnamed.LoginSuccessListener;
import unnamed.LoginErrorListener;
import unnamed.SessionSuccessListener;
import unnamed.SessionErrorListener;
import unnamed.GameRatingErrorListener;
import unnamed.StatusSuccessListener;
import unnamed.StatusErrorListener;
import unnamed.ConfirmDialogListener;
import unnamed.LogoutSuccessListener;
import unnamed.LogoutErrorListener;
import unnamed.GcmRegisterTask;
import unnamed.AccountSuccessListener;
import unnamed.AccountErrorListener;
import unnamed.BadgeDelayRunnable;
import unnamed.RefreshSuccessListener;
import unnamed.ReminderSuccessListener;
import unnamed.RefreshErrorListener;
import unnamed.ReminderErrorListener;
import unnamed.BalanceSuccessListener;
import unnamed.BalanceErrorListener;
import unnamed.PaymentSuccessListener;
import unnamed.PaymentErrorListener;
import unnamed.FbProfileSuccessListener;
import unnamed.FbStatusCallback;
import unnamed.DialogHelper;
import unnamed.Analytics;
import unnamed.Notifier;
import unnamed.ApiClient;
import unnamed.SessionManager;
import unnamed.RequestQueueHolder;
import unnamed.ResultCallback;
import unnamed.DeviceUtils;
import unnamed.WelcomePopup;
import unnamed.DownloadListener;
import unnamed.PopupManager;

/**
 * Implements FloatButtonListener so the overlay button reports touches and clicks here, and
 * DownloadListener so a finished download can hand its file path back for installation.
 */
public class ScoinGameSDK implements FloatButtonListener, DownloadListener {
	/**
	 * The shared object, set only by getInstance.
	 */
	private static ScoinGameSDK instance;
	/**
	 * Used as the log tag and as the first argument to the balance and payment requests.
	 */
	private final String tag = getClass().getSimpleName();
	/**
	 * The host activity from init; every SDK screen is started from it, system services are read
	 * from it, and it is finished after a download completes.
	 */
	private Activity activity;
	private LoginConfig loginMethods;
	private String partnerId;
	private String partnerKey;
	private ApiClient apiClient;
	private SessionManager sessionStore;
	/**
	 * Starts empty; in this class it is only read, through getPendingToken.
	 */
	private String pendingToken = "";
	/**
	 * On by default; setAutoLogin copies changes to the session store.
	 */
	private boolean autoLogin = true;
	private FloatButton floatButton;
	/**
	 * Set together with floatButton while the overlay is attached; every removal path clears both
	 * to null.
	 */
	private WindowManager windowManager = null;
	private volatile boolean sdkButtonEnabled = false;
	private ProgressDialog progressDialog;
	/**
	 * Held here for the listener classes, which read and write it through setBadgeCount and
	 * getBadgeCount.
	 */
	private int badgeCount = 0;
	private View loadingView;
	private Notifier notifier;
	private GoogleCloudMessaging gcmClient;
	private String regId;
	private String lastTransactionId = "";
	/**
	 * Set by showFbWebDialog and cleared through clearWebDialog.
	 */
	private WebDialog webDialog;
	/**
	 * Replaced on every InviteFacebook call, so only the most recent caller's listener is
	 * reachable.
	 */
	private OnInviteFBListener inviteListener;

	// The Callbacks
	private Session.StatusCallback fbSessionCallback;

	/**
	 * A public constructor, but getInstance is the shared route; an object built directly starts
	 * with default fields and is not the one getInstance returns.
	 */
	public ScoinGameSDK() {

	}

	// ======================================================
	// Accessors used by the SDK's listener classes
	// ======================================================

	public static Activity getActivity(ScoinGameSDK sdk) {
		// These static accessors take the SDK object as an explicit argument so separate listener
		// classes can reach its private fields. They do no checks and return null or defaults for
		// any field init has not yet set.
		return sdk.activity;
	}

	public static String getPartnerId(ScoinGameSDK sdk) {
		return sdk.partnerId;
	}

	public static String getPartnerKey(ScoinGameSDK sdk) {
		return sdk.partnerKey;
	}

	public static ApiClient getApiClient(ScoinGameSDK sdk) {
		return sdk.apiClient;
	}

	public static SessionManager getSessionStore(ScoinGameSDK sdk) {
		return sdk.sessionStore;
	}

	public static void setProgressDialog(ScoinGameSDK sdk, ProgressDialog dialog) {
		sdk.progressDialog = dialog;
	}

	public static ProgressDialog getProgressDialog(ScoinGameSDK sdk) {
		return sdk.progressDialog;
	}

	public static View getLoadingView(ScoinGameSDK sdk) {
		return sdk.loadingView;
	}

	public static void setLoginMethods(ScoinGameSDK sdk, LoginConfig config) {
		sdk.loginMethods = config;
	}

	public static LoginConfig getLoginMethods(ScoinGameSDK sdk) {
		return sdk.loginMethods;
	}

	public static Notifier getNotifier(ScoinGameSDK sdk) {
		return sdk.notifier;
	}

	public static String getTag(ScoinGameSDK sdk) {
		return sdk.tag;
	}

	public static void setGcmClient(ScoinGameSDK sdk, GoogleCloudMessaging client) {
		sdk.gcmClient = client;
	}

	public static GoogleCloudMessaging getGcmClient(ScoinGameSDK sdk) {
		return sdk.gcmClient;
	}

	public static void setRegId(ScoinGameSDK sdk, String regId) {
		sdk.regId = regId;
	}

	public static String getRegId(ScoinGameSDK sdk) {
		return sdk.regId;
	}

	public static String getPendingToken(ScoinGameSDK sdk) {
		return sdk.pendingToken;
	}

	public static boolean isAutoLogin(ScoinGameSDK sdk) {
		return sdk.autoLogin;
	}

	public static FloatButton getSdkFloatButton(ScoinGameSDK sdk) {
		return sdk.floatButton;
	}

	public static void setBadgeCount(ScoinGameSDK sdk, int count) {
		sdk.badgeCount = count;
	}

	public static int getBadgeCount(ScoinGameSDK sdk) {
		return sdk.badgeCount;
	}

	public static void setLastTransactionId(ScoinGameSDK sdk, String transactionId) {
		sdk.lastTransactionId = transactionId;
	}

	public static String getLastTransactionId(ScoinGameSDK sdk) {
		return sdk.lastTransactionId;
	}

	/**
	 * The dialog argument is not used; the field is always set to null.
	 */
	public static void clearWebDialog(ScoinGameSDK sdk, WebDialog dialog) {
		sdk.webDialog = null;
	}

	/**
	 * Both handlers have empty bodies, so calling them changes nothing.
	 */
	public static void noOpStringHandler(ScoinGameSDK sdk, String url) {

	}

	public static void noOpBundleHandler(ScoinGameSDK sdk, Bundle values) {

	}

	public static OnInviteFBListener getInviteListener(ScoinGameSDK sdk) {
		return sdk.inviteListener;
	}

	public static ScoinGameSDK getInstance() {
		// The first null check skips the lock once the object exists. The second check, inside the
		// lock, stops two threads that both saw null from each creating an object.
		if (instance == null) {
			synchronized (ScoinGameSDK.class) {
				if (instance == null) {
					instance = new ScoinGameSDK();
				}
			}
		}
		return instance;
	}

	// ======================================================
	// SDK INITIALIZATION
	// ======================================================

	public ScoinGameSDK init(Activity activity, boolean isUseTestingURL, String mPartnerId, String mPartnerKey) {

		// The activity is stored first because the dialog setup below reads this.activity.
		this.activity = activity;
		RequestQueueHolder.init(activity);

		partnerId = mPartnerId;
		partnerKey = mPartnerKey;

		// sessionStore must exist before storePartnerId, storePartnerKey and setUseTestingUrl run
		// near the end of this method.
		sessionStore = SessionManager.getInstance().init(activity);

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.loading));
		// Not cancelable, so the back key does not dismiss the loading dialog while game data is
		// requested.
		progressDialog.setCancelable(false);
		apiClient = ApiClient.getInstance().init(activity, mPartnerId, mPartnerKey);

		try {
			// The dialog is shown only while the activity is not finishing, since showing a dialog
			// on a finishing activity can throw. The custom layout with the loading text then
			// replaces the default content.
			if (progressDialog != null && !this.activity.isFinishing()) {
				progressDialog.show();

				LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				loadingView = li.inflate(R.layout.progress_dialog_with_bg, null);
				TextView loadingMsg = (TextView) loadingView.findViewById(R.id.progress_dialog_msg);
				loadingMsg.setText(this.activity.getString(R.string.loading));

				progressDialog.setContentView(loadingView);
			}

			// The game-data request is bound to this object through InitSuccessListener and
			// InitErrorListener. Any exception in this block is only printed, so init still goes
			// on to set the remaining fields.
			apiClient.getGameData(new InitSuccessListener(this), new InitErrorListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		sessionStore.setUseTestingUrl(isUseTestingURL);
		notifier = new Notifier(activity);
		storePartnerId(partnerId);
		storePartnerKey(partnerKey);

		Analytics.init(this.activity.getApplicationContext());


		// Returns this, so a caller can write getInstance().init(...) and keep chaining.
		return this;
	}

	/*
	 * SDK BUTTON
	 */

	@SuppressLint("NewApi")
	public void addSDKButton() {
		// The button is an application-level overlay window. FLAG_NOT_FOCUSABLE leaves key input
		// with the game.
		windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// With top-left gravity, x and y are pixel offsets from that corner: the button starts at
		// the left edge, 300 px down.
		params.x = 0;
		params.y = 300;

		floatButton = new FloatButton(activity, windowManager, params);
		// Registers this object, so taps reach onClick below.
		floatButton.setOnChatheadClickListener(this);
		// Attached through the windowManager field; the removal paths detach it through the same
		// field.
		windowManager.addView(floatButton, params);
	}

	public FloatButton getFloatButton() {
		return floatButton;
	}

	/**
	 * Builds the button with the given context, but the window manager still comes from the stored
	 * activity. No x or y is set, so the button starts at offset 0,0 from the top-left corner, and
	 * then gets the circular background, icon and padding.
	 */
	public void addSDKButton(Context context) {

		windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.gravity = Gravity.TOP | Gravity.LEFT;

		floatButton = new FloatButton(context, windowManager, params);

		floatButton.setOnChatheadClickListener(this);
		windowManager.addView(floatButton, params);

		// save starting position
		floatButton.saveStartPosition();

		ImageView buttonImage = floatButton.getImageView();
		buttonImage.setBackgroundResource(R.drawable.circular);
		buttonImage.setImageResource(R.drawable.ic_floatbt);

		int paddingPx = DeviceUtils.dpToPx(activity, 4);
		buttonImage.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		buttonImage.setScaleType(ImageView.ScaleType.FIT_XY);

		// View.setAlpha exists only from API 11. Below that, a zero-length AlphaAnimation from 0.5
		// to 0.5 with fillAfter holds the image at half opacity; from API 11 on, the current alpha
		// is halved directly, for example 1.0 becomes 0.5.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
			animation.setDuration(0);
			animation.setFillAfter(true);
			buttonImage.startAnimation(animation);
		} else {
			buttonImage.setAlpha(buttonImage.getAlpha() / 2);
		}

	}
	// ========================
	// SDK BUTTON - END
	// ========================


	/**
	 * @param autoLogin the autoLogin to set
	 */
	public void setAutoLogin(boolean autoLogin) {
		// Needs init first, because sessionStore is null until then.
		this.autoLogin = autoLogin;
		sessionStore.setAutoLogin(this.autoLogin);
	}

	/**
	 * Should logging to be enable.
	 * If set to false, there will be no log and set the log value
	 * in {@link SessionManager} to false
	 * Otherwise, set the log value in {@link SessionManager} to true
	 * @param logEnable flag to show/hide all sdk log
	 */
	public void setEnableLog(boolean logEnable) {
		// Only writes the flag to the session store; needs init first.
		sessionStore.setLogEnabled(logEnable);
	}

	public void setUseSDKButton(boolean useSDKButton) {
		// With true, any existing button is removed and a new one is added, so repeated true calls
		// leave one button on screen. With false, the fields are cleared only when both are set.
		// Errors from removeView are ignored, so a view that is already detached does not block
		// the rest.
		sdkButtonEnabled = useSDKButton;
		if (sdkButtonEnabled) {
			if (floatButton != null && windowManager != null) {
				try {
					windowManager.removeView(floatButton);
				} catch (Exception e) {
				}
			}
			floatButton = null;
			windowManager = null;

			addSDKButton();

		} else {
			if (floatButton != null && windowManager != null) {
				try {
					windowManager.removeView(floatButton);
				} catch (Exception e) {
				}
				floatButton = null;
				windowManager = null;
			}
		}


	}

	/**
	 * Save current partner id to session
	 * @param partnerId the partnerId to set
	 */
	public static void savePartnerId(ScoinGameSDK sdk, String partnerId) {
		// A static wrapper so listener classes can reach the private storePartnerId.
		sdk.storePartnerId(partnerId);
	}

	/**
	 * Save current partner id to session
	 * @param partnerId the partnerId to set
	 */
	private void storePartnerId(String partnerId) {
		sessionStore.setPartnerId(partnerId);
	}

	/**
	 * Store partner secret key to session
	 * @param partnerKey the partnerKey to set
	 */
	public static void savePartnerKey(ScoinGameSDK sdk, String partnerKey) {
		sdk.storePartnerKey(partnerKey);
	}

	/**
	 * Store partner secret key to session
	 * @param partnerKey the partnerKey to set
	 */
	private  void storePartnerKey(String partnerKey) {
		sessionStore.setPartnerKey(partnerKey);
	}

	// =======================
	// AUTHORIZATION
	// ======================

	public void manualLogin() {
		// Delegates to triggerLogin, so nothing is sent while loginMethods is null.
		triggerLogin();
	}

	public void getGameRating(OnGetGameRatingListener listener) {
		// Sends the same game-data request as init, but routes the reply to the caller's listener
		// through the rating listener pair.
		apiClient.getGameData(new GameRatingSuccessListener(this, listener), new GameRatingErrorListener(this, listener));
	}

	public void getReminder(OnGetGameReminderListener listener) {
		// The same game-data request, routed to the reminder listener pair.
		apiClient.getGameData(new ReminderSuccessListener(this, listener), new ReminderErrorListener(this, listener));
	}

	/**
	 * Opens the user screen without checking for a session token.
	 */
	public void showUserInfo() {

		Intent intent = new Intent(activity, UserInfoActivity.class);
		activity.startActivity(intent);

	}

	public void makePayment(String partnerInfo) {
		// partnerInfo is stored before the token check, so it is already saved when the login
		// screen opens first. A null or empty token opens AuthenActivity with the allowed login
		// methods; otherwise PaymentActivity opens with partnerInfo as an extra.
		String token = sessionStore.getSessionToken();
		sessionStore.setPartnerInfo(partnerInfo);
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent(activity, AuthenActivity.class);
			Bundle bundle = new Bundle();

			// Requires loginMethods to have been set and its list to be an ArrayList at runtime;
			// otherwise this line throws.
			bundle.putStringArrayList("com.valraren.gamesdk.login.methods", (ArrayList<String>) loginMethods.loginMethods);
			intent.putExtras(bundle);

			activity.startActivity(intent);
		} else {

			Intent intent = new Intent(activity, PaymentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("com.valraren.gamesdk.partner.info", partnerInfo);
			intent.putExtras(bundle);
			activity.startActivity(intent);

		}
	}



	/**
	 * Without a token this opens the login screen, and the callback is not invoked here. With a
	 * token, the balance request goes out, tagged with the class name.
	 */
	public void getUserBalance(OnGetUserBalanceListener callback) {
		String token = sessionStore.getSessionToken();

		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent(activity, AuthenActivity.class);
			Bundle bundle = new Bundle();

			bundle.putStringArrayList("com.valraren.gamesdk.login.methods", (ArrayList<String>) loginMethods.loginMethods);
			intent.putExtras(bundle);

			activity.startActivity(intent);

		} else {

			apiClient.getUserBalance(tag, token, new BalanceSuccessListener(this, callback), new BalanceErrorListener(this, callback));

		}
	}

	/**
	 * Follows the same token rule as getUserBalance. The transaction id and the amount string are
	 * passed unchanged to the payment request.
	 */
	public void doScoinPayment(String transactionId, String amount, TransactionStatusCallback callback) {
		String token = sessionStore.getSessionToken();

		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent(activity, AuthenActivity.class);
			Bundle bundle = new Bundle();

			bundle.putStringArrayList("com.valraren.gamesdk.login.methods", (ArrayList<String>) loginMethods.loginMethods);
			intent.putExtras(bundle);

			activity.startActivity(intent);

		} else {

			apiClient.doScoinPayment(tag, token, transactionId, amount
					, new PaymentSuccessListener(this, callback), new PaymentErrorListener(this, callback));

		}
	}

	// ========================================
	// Invite Facebook
	// ======================================
	public void InviteFacebook(final Context context, OnInviteFBListener listener) {
		// Takes one of three paths. If the active Facebook session is open, the profile is fetched
		// with the stored return token and a hashed device id. If a session exists but is neither
		// opened nor closed, it is opened for read with three permissions. Otherwise a new active
		// session is opened with the login UI allowed. The context must be an Activity because of
		// the casts. Any exception is logged and passed to the listener's onError.
		this.inviteListener = listener;
		// A new status callback bound to this object and context is made on every call.
		fbSessionCallback = new FbStatusCallback(this, context);
		try {
			Session fbSession = Session.getActiveSession();
			if (fbSession != null && fbSession.isOpened()) {
				String returnToken = sessionStore.getReturnToken();
				String hashedDeviceId = DeviceUtils.getHashedDeviceId(context);
				apiClient.getFacebookProfile(returnToken, hashedDeviceId, buildFbProfileSuccess(context), buildFbProfileError(context));
			} else {
				Session session = Session.getActiveSession();
				if (session != null && !session.isOpened() && !session.isClosed()) {
					List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");
					session.openForRead(new Session.OpenRequest((Activity) context).setPermissions(permissions).setCallback(fbSessionCallback));
				} else {
					Session.openActiveSession((Activity) context, true, fbSessionCallback);
				}


			}
		} catch (Exception e) {
			Log.e(tag, e + "");
			listener.onError(e.getMessage());
		}
	}

	/**
	 * Static wrappers that let listener classes build the same private profile listeners used
	 * above.
	 */
	public static Response.Listener createFbProfileSuccessListener(ScoinGameSDK sdk, Context context) {
		return sdk.buildFbProfileSuccess(context);
	}

	private Response.Listener buildFbProfileSuccess(final Context context) {
		return new FbProfileSuccessListener(this, context);
	}

	public static Response.ErrorListener createFbProfileErrorListener(ScoinGameSDK sdk, Context context) {
		return sdk.buildFbProfileError(context);
	}

	private Response.ErrorListener buildFbProfileError(final Context context) {
		return new FbProfileErrorListener(this, context);
	}

	public static Response.Listener createFbSuccessListener(ScoinGameSDK sdk) {
		return new FbSuccessListener(sdk);
	}

	public static Response.ErrorListener createFbErrorListener(ScoinGameSDK sdk) {
		return new FbErrorListener(sdk);
	}

	/**
	 * Builds a WebDialog for the given action and parameters on the active session, makes it
	 * fullscreen, keeps it in webDialog and shows it. Any failure is logged and sent to the
	 * listener's onError.
	 */
	public static void showFbWebDialog(ScoinGameSDK sdk, Context context, String action, Bundle params, OnInviteFBListener listener) {
		try {
			sdk.webDialog = (new WebDialog.Builder(context, Session.getActiveSession(), action, params))
					.setOnCompleteListener(new FbDialogCompleteListener(sdk, listener)).build();
			sdk.webDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			sdk.webDialog.show();
		} catch (Exception e) {
			Log.e(sdk.tag, e + "");
			listener.onError(e.getMessage());
		}
	}

	public void logout(boolean clearSession) {
		// Logout uses the return token, not the session token. If it is empty, nothing happens and
		// no listener runs.
		String token = sessionStore.getReturnToken();
		if (!TextUtils.isEmpty(token)) {
			if (progressDialog != null && !this.activity.isFinishing()) {
				progressDialog.show();

				LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				loadingView = li.inflate(R.layout.progress_dialog_with_bg, null);
				TextView loadingMsg = (TextView) loadingView.findViewById(R.id.progress_dialog_msg);
				loadingMsg.setText(this.activity.getString(R.string.loading));

				progressDialog.setContentView(loadingView);
			}
			// clearSession is handed to the success listener together with the activity.
			apiClient.logout(token, new LogoutSuccessListener(this, activity, clearSession), new LogoutErrorListener(this));
		}
	}

	// ===================

	public void trackFBInstall(Context context) {
		try {
			// Reads the manifest meta-data. If the bundle is missing, nothing is activated. If the
			// Facebook app id key is absent, getString returns null and that null is passed on.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			Bundle bundle = ai.metaData;

			if (bundle != null) {
				String facebookAppId = bundle.getString("com.facebook.sdk.ApplicationId");

				// Logged at error level even on success.
				Log.e("trackFBInstall", "" + facebookAppId);
				AppEventsLogger.activateApp(context, facebookAppId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(tag, "Cant load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(tag, "Cant to load meta-data, NullPointer: " + e.getMessage());
		}

	}

	public void trackAppFlyerInstall(Context context) {
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			if (bundle != null) {
				String appsFlyerKey = bundle.getString("appflyer.key");
				// Tracking starts only when the manifest holds a non-empty value for this key.
				if (appsFlyerKey != null && !TextUtils.isEmpty(appsFlyerKey)) {
					AppsFlyerLib.setAppsFlyerKey(appsFlyerKey);
					AppsFlyerLib.sendTracking(context.getApplicationContext());
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(tag, "Cant load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(tag, "Cant to load meta-data, NullPointer: " + e.getMessage());
		}

	}

	// ==========================================
	// Threading
	// ==========================================

	public static void requestLogin(ScoinGameSDK sdk) {
		// A static wrapper so listener classes can restart login.
		sdk.triggerLogin();
	}

	private void triggerLogin() {
		try {
			if (loginMethods != null) {
				// No request is sent while loginMethods is null.
				apiClient.login(createLoginSuccessListener(), createLoginErrorListener());
			}
		} catch (Exception e) {
			// If anything in the try throws, a fresh loading dialog is shown and login is sent
			// again, this time without the loginMethods check.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.loading));
			progressDialog.show();
			apiClient.login(createLoginSuccessListener(), createLoginErrorListener());
			e.printStackTrace();
		}

	}

	/**
	 * Each call makes a new listener pair bound to this object.
	 */
	private Response.Listener createLoginSuccessListener() {
		return new LoginSuccessListener(this);
	}

	private Response.ErrorListener createLoginErrorListener() {
		return new LoginErrorListener(this);
	}

	// =====================================================
	// Another popup
	// =====================================================
	public static Response.Listener createSessionSuccessListener(ScoinGameSDK sdk, ScoinSession session) {
		return new SessionSuccessListener(sdk, session);
	}

	public static Response.ErrorListener createSessionErrorListener(ScoinGameSDK sdk, ScoinSession session) {
		return new SessionErrorListener(sdk, session);
	}

	public static Response.Listener createStatusSuccessListener(ScoinGameSDK sdk) {
		return new StatusSuccessListener(sdk);
	}

	public static Response.ErrorListener createStatusErrorListener(ScoinGameSDK sdk) {
		return new StatusErrorListener(sdk);
	}

	public static boolean isNewDay(ScoinGameSDK sdk) {
		return sdk.checkNewDay();
	}

	/**
	 * Returns true for a user who has not confirmed, when the daily-reminder flag is false and the
	 * current time is at or after midnight of the stored day. It then sets the flag and stores
	 * today. For example, if the stored day is today, it parses to today's midnight, now is later,
	 * so the first call returns true and later calls return false. This method never clears the
	 * flag, and a parse failure is swallowed and yields false.
	 */
	private boolean checkNewDay() {

		boolean result = false;

		Date current = new Date();
		// Day precision only, in the device's default locale, so the comparison works at the level
		// of whole days.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		String today = format.format(current);
		// Today's date string is passed as the argument to the lookup.
		String lastVerifyDay = sessionStore.getLastVerifyDay(today);
		boolean dailyReminder = sessionStore.isDailyReminderShown();
		boolean userConfirm = sessionStore.isUserConfirmed();

		if (!userConfirm) {
			try {
				if (current.compareTo(format.parse(lastVerifyDay)) >= 0) {
					if (!dailyReminder) {
						sessionStore.setDailyReminderShown(true);
						sessionStore.setLastVerifyDay(today);
						result = true;
					}
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static void showConfirmDialog(ScoinGameSDK sdk, ResultCallback callback) {
		// Both the intro and the message are empty strings; the result reaches the caller through
		// ConfirmDialogListener.
		String msg = "";
		String intro = "";
		DialogHelper.showConfirmDialog(sdk.activity, intro, msg, new ConfirmDialogListener(sdk, callback));
	}

	// ===================
	// Float Button
	// ===================

	@Override
	public void onTouch(FloatButton button) {
	}

	/**
	 * Every tap is tracked first. With no session token, a login request is sent; otherwise
	 * FloatActivity opens.
	 */
	@Override
	public void onClick(FloatButton button) {

		String token = sessionStore.getSessionToken();

		Analytics.trackEvent("FLOAT_BUTTON", "CLICK", "");

			if (TextUtils.isEmpty(token)) {
				apiClient.login(createLoginSuccessListener(), createLoginErrorListener());
			} else {

				Intent intent = new Intent(activity, FloatActivity.class);
				activity.startActivity(intent);
			}
	}

	/**
	 * The drag and destroy callbacks, like onTouch, have empty bodies.
	 */
	@Override
	public void onDragging(FloatButton button) {
	}

	@Override
	public void onStopDrag(FloatButton button) {
	}

	@Override
	public void onDestroyView(FloatButton button) {
	}

	/**
	 * Show welcome message with the user's name
	 * @param session the session of user
	 * @param context the activity which text is showed on
	 */
	public void showWelcomMessage(ScoinSession session, Activity context) {
		// A null session shows nothing. A null userName would appear as "null!", because string
		// concatenation turns null into that text.
		if (session != null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inflated = li.inflate(R.layout.login_msg, null);
			TextView msg = (TextView) inflated.findViewById(R.id.message);
			String userName = session.userName;
			msg.setText("" + userName + "!");
			WelcomePopup popup = new WelcomePopup(context, inflated);
			PopupManager popupManager = PopupManager.getInstance();
			// Display is handed to the PopupManager singleton.
			popupManager.show(popup);
		}
	}

	@Override
	public void onDownloadComplete(String path) {
		// Starts the install of the file at path, detaches the button, then finishes the host
		// activity.
		DeviceUtils.installApk(activity, path);
		if (floatButton != null && windowManager != null) {
			try {
				windowManager.removeView(floatButton);
			} catch (Exception e) {
			}
			floatButton = null;
			windowManager = null;
		}
		activity.finish();
	}

	@Override
	public void onDownloadError() {
		// Shows a message with empty text.
		DialogHelper.showMessage(activity, "");
	}

	public static void openUpdatePhoneActivity(ScoinGameSDK sdk, ScoinSession session) {
		Intent intent = new Intent(sdk.activity, UpdatePhoneActivity.class);
		Bundle bundle = new Bundle();
		// The session travels as a Parcelable extra under the user key.
		bundle.putParcelable("com.valraren.gamesdk.user", session);
		intent.putExtras(bundle);
		sdk.activity.startActivity(intent);
	}

	public void end() {
		// A second call does nothing, because both fields are already null after the first.
		if (floatButton != null && windowManager != null) {
			try {
				windowManager.removeView(floatButton);
			} catch (Exception e) {
			}
			floatButton = null;
			windowManager = null;
		}
	}

	// ===================================================
	// Push Notification
	// ===================================================

	/**
	 * Register with GCM when no valid registration id is stored
	 */
	public static void registerGcm(ScoinGameSDK sdk, String senderId, String brand) {

		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (DeviceUtils.isPlayServicesAvailable(sdk.activity)) {
			// Registration is skipped only when a stored id exists and was saved under the current
			// app version code. For example, an id saved under version 3 while the app now reports
			// 4 leaves storedRegId empty, so GcmRegisterTask runs with the sender id and brand.
			sdk.gcmClient = GoogleCloudMessaging.getInstance(sdk.activity);
			sdk.regId = sdk.sessionStore.getRegistrationId();
			String storedRegId = "";

			if (TextUtils.isEmpty(sdk.regId)) {
				Log.i(sdk.tag, "Registration not found.");
			} else {
				// Check if app was updated; if so, it must clear the registration ID
				// cause the regId may have changed.
				int currentVersion = DeviceUtils.getAppVersionCode(sdk.activity);
				int registeredVersion = sdk.sessionStore.getAppVersion();
				if (registeredVersion != currentVersion) {
					Log.i(sdk.tag, "App version changed.");
				} else {
					storedRegId = sdk.regId;
				}
			}

			if (TextUtils.isEmpty(storedRegId)) {
				new GcmRegisterTask(sdk).execute(senderId, brand);
			}

		} else {
			Log.i(sdk.tag, "No valid Google Play Services APK found.");
		}

	}

	public static void verifyCredentials(ScoinGameSDK sdk, String brand, String pack, String credentials) {
		// The reply is routed through AccountSuccessListener and AccountErrorListener bound to
		// this object.
		sdk.apiClient.verifyCredentials(brand, pack, credentials, new AccountSuccessListener(sdk), new AccountErrorListener(sdk));
	}

	public static void saveRegId(ScoinGameSDK sdk, Context context, String regid) {
		// The version code is stored next to the id, so registerGcm can later tell when the app
		// has been updated.
		int appVersion = DeviceUtils.getAppVersionCode(context);
		Log.i(sdk.tag, "Saving regId on app version " + appVersion);

		sdk.sessionStore.setAppVersion(appVersion);
		sdk.sessionStore.setRegistrationId(regid);
	}

	// ==========================
	// Show Badge
	// ===========================

	public static void showBadge(ScoinGameSDK sdk, int pushCount, FloatButton floatButton, Context context) {
		// A null button means no badge. The badge is placed at position 2, faded to half opacity
		// the same way as the button image, and given 5 dp and 1 dp margins.
		if (floatButton != null) {
			BadgeView badge = new BadgeView(context, floatButton.getImageView());

			badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.red));
			badge.setBadgePosition(2);
			floatButton.setBadgeView(badge);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
				animation.setDuration(0);
				animation.setFillAfter(true);
				badge.startAnimation(animation);
			} else {
				badge.setAlpha(badge.getAlpha() / 2);
			}
			badge.setBadgeMargin(DeviceUtils.dpToPx(context, 5), DeviceUtils.dpToPx(context, 1));
			if (pushCount > 0) {
				// new Handler() uses the calling thread's Looper, so this must run on a thread
				// that has one. The count is applied 400 ms later, and only when it is positive.
				new Handler().postDelayed(new BadgeDelayRunnable(sdk, pushCount, badge), 400);
			}

		}
	}

	/**
	 * Factory methods that let other classes build the refresh listener pair bound to this object.
	 */
	public static Response.Listener createRefreshSuccessListener(ScoinGameSDK sdk) {
		return new RefreshSuccessListener(sdk);
	}

	public static Response.ErrorListener createRefreshErrorListener(ScoinGameSDK sdk) {
		return new RefreshErrorListener(sdk);
	}
}
