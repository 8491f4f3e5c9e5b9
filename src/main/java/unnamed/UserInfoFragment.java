/*
 * Account screen that shows the signed-in user's profile and routes each edit to its own screen or
 * server call. onCreateView binds the profile fields and header views, initDialogs builds the
 * shared progress dialog, and setupValidators then shows that dialog and calls loadUserInfo, whose
 * listeners answer when replies arrive. Taps on field action icons are dispatched by field id and
 * current icon in onEditFieldClick, which starts update activities, a Google account choice or a
 * Facebook login. Avatar changes go through a camera or gallery chooser, onActivityResult and an
 * upload; a LoginEvent on the event bus reloads everything.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.valraren.gamesdk.AddIDActivity;
import com.valraren.gamesdk.AddPhoneActivity;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.UpdatePassActivity;
import com.valraren.gamesdk.UpdatePhoneActivity;
import com.valraren.gamesdk.widgets.CircularImageView;
import com.valraren.gamesdk.widgets.ScoinActionEditText;
import com.valraren.gamesdk.widgets.ScoinTextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class UserInfoFragment extends BaseFragment implements OnClickListener, OnSaveListener {
	/**
	 * Inflater obtained in initDialogs to build progressView.
	 */
	LayoutInflater inflater;
	AccountManager accountManager;
	/**
	 * Account handed to GoogleAccountClickListener when onActivityResult retries after access is
	 * granted.
	 */
	Account googleAccount;

	private ImageButton backButton;
	private ImageButton closeButton;
	/**
	 * Request code of the avatar chooser; onActivityResult accepts this or pickRequestCode for an
	 * image result.
	 */
	private static final int captureRequestCode = 101;
	private static final int pickRequestCode = 102;

	/**
	 * Custom content for progressDialog; its message label is switched between the loading and
	 * uploading strings.
	 */
	View progressView;
	ProgressDialog progressDialog;

	CircularImageView avatarView;
	/**
	 * File URI the camera apps are told to write to; onActivityResult reads the image from here
	 * when the result came from a camera.
	 */
	private Uri avatarUri;

	/**
	 * Profile read by the edit handlers and passed to the update and removal activities;
	 * onEditFieldClick checks it for null only in the ID branch.
	 */
	UserInfo userInfo;
	String userName;
	ScoinTextView usernameView;
	ScoinActionEditText idField;
	ScoinActionEditText passwordField;
	ScoinActionEditText phoneField;
	ScoinActionEditText googleField;
	ScoinActionEditText facebookField;
	
	/**
	 * Form-level validator whose entries onClick walks to clear field errors; each entry must be a
	 * FieldValidator.
	 */
	private FormValidator validatorList;
	private FieldValidator idValidator;
	private FieldValidator phoneValidator;
	private FieldValidator passwordValidator;
	private LengthValidator lengthValidator;
	private FormatValidator formatValidator;
	
	/**
	 * Set only when the user starts a Facebook link; the lifecycle Facebook session calls below
	 * are skipped while it is empty.
	 */
	private String fbAppId;
	/**
	 * Created in onCreateView, told the remove flag before a login, and attached to the active
	 * session between onStart and onStop.
	 */
	private Session.StatusCallback statusCallback;

	/**
	 * Binds the five action fields and the header views, hides the back button, registers this
	 * fragment as each field's listener, and makes every field clickable but not focusable so it
	 * cannot be typed into.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_user_info, container,
				false);
		idField = (ScoinActionEditText) rootView.findViewById(R.id.edt_id);
		phoneField = (ScoinActionEditText) rootView.findViewById(R.id.edt_phone);
		passwordField = (ScoinActionEditText) rootView.findViewById(R.id.edt_password);
		googleField = (ScoinActionEditText) rootView.findViewById(R.id.edt_gg);
		facebookField = (ScoinActionEditText) rootView.findViewById(R.id.edt_fb);

		// These views live in the activity layout rather than rootView, so the activity must
		// already contain them or the calls below fail.
		backButton = (ImageButton) getActivity().findViewById(R.id.btn_back);
		closeButton = (ImageButton) getActivity().findViewById(R.id.btn_close);
		backButton.setVisibility(View.INVISIBLE);

		usernameView = (ScoinTextView) getActivity().findViewById(R.id.txt_username);
		avatarView = (CircularImageView) getActivity().findViewById(R.id.avatar);

		closeButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);

		idField.setListener(this);
		phoneField.setListener(this);
		passwordField.setListener(this);
		googleField.setListener(this);
		facebookField.setListener(this);

		idField.setFocusable(false);
		idField.setClickable(true);
		phoneField.setFocusable(false);
		phoneField.setClickable(true);
		passwordField.setFocusable(false);
		passwordField.setClickable(true);
		googleField.setFocusable(false);
		googleField.setClickable(true);
		facebookField.setFocusable(false);
		facebookField.setClickable(true);

		// start Facebook Login
		statusCallback = new FacebookStatusCallback(this);
		// fbAppId is set only in onEditFieldClick, so this runs only when the view is re-created
		// on an instance that has started a Facebook link. It reuses the active session, else
		// restores one from saved state, else creates one, and opens it for reading only when a
		// cached token was loaded.
		if (!TextUtils.isEmpty(fbAppId)) {
			Session session = Session.getActiveSession();
			if (session == null) {
				if (savedInstanceState != null) {
					session = Session.restoreSession(getActivity(), null,
							statusCallback, savedInstanceState);
				}
				if (session == null) {
					session = new Session(context);
				}
				Session.setActiveSession(session);
				if (session.getState().equals(
						SessionState.CREATED_TOKEN_LOADED)) {
					session.openForRead(new Session.OpenRequest(this)
							.setCallback(statusCallback));
				}
			}
		}
		
		return rootView;
	}

	/**
	 * Builds the progress dialog and its custom view and gets the account manager; setupValidators
	 * uses progressDialog and progressView, so this must run first.
	 */
	@Override
	protected void initDialogs() {
		progressDialog = new ProgressDialog(context);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		progressView = inflater.inflate(R.layout.progress_dialog_with_bg, null);
		((TextView) progressView.findViewById(R.id.progress_dialog_msg))
				.setText(context.getString(R.string.loading));
		accountManager = AccountManager.get(context);
		Analytics.trackScreen("USER_INFO");
	}

	/**
	 * Rules per field: ID required and an email, phone required, password required plus length and
	 * format with an empty length message. It then shows the non-cancelable progress dialog and
	 * starts loading.
	 */
	@Override
	protected void setupValidators() {
		validatorList = new FormValidator();
		idValidator = new FieldValidator(idField);
		idValidator.addRule(new RequiredFieldValidator(context));
		idValidator.addRule(new EmailValidator(context, R.string.validator_email));
		
		phoneValidator = new FieldValidator(phoneField);
		phoneValidator.addRule(new RequiredFieldValidator(context));
		
		passwordValidator = new FieldValidator(passwordField);
		passwordValidator.addRule(new RequiredFieldValidator(context));
		lengthValidator = new LengthValidator(context, R.string.validator_string_length);
		lengthValidator.setErrorMessage("");
		passwordValidator.addRule(lengthValidator);
		formatValidator = new FormatValidator(context);
		passwordValidator.addRule(formatValidator);
		
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setContentView(progressView);
		loadUserInfo();
	}
	
	/**
	 * Starts two independent requests: the profile call, answered by UserInfoListener or
	 * UserInfoErrorListener, and an image request for the avatar URL built from the stored user
	 * id, which is also saved to the session store. Replies may arrive in either order. Runs on
	 * setup, after a successful Facebook link and on each LoginEvent.
	 */
	final void loadUserInfo() {
		apiClient.getUserInfo(tag, sessionStore.getSessionToken(), new UserInfoListener(this),
				new UserInfoErrorListener(this));
		final String url = ApiClient.getAvatarUrl(sessionStore.getUserId());
		sessionStore.setAvatarUrl(url);
		// Width and height limits of 0 ask Volley to decode the image at full size.
		ImageRequest imageRequest = new ImageRequest(url, new AvatarLoadListener(this), 0, 0,
				null, new AvatarLoadErrorListener(this));
		RequestQueueHolder.getRequestQueue().add(imageRequest);
	}

	/**
	 * Clears the error on every registered field first, then either closes the activity or starts
	 * the avatar picker.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Iterator<Validator> iterator = validatorList.validators.iterator();
		while (iterator.hasNext()) {
			EditText et = ((FieldValidator) iterator.next()).editText;
			et.setError(null);
		}

		if (id == R.id.btn_close) {
			getActivity().finish();
		} else if (id == R.id.avatar) {
			// Creates the Avatar folder under the storage path if needed plus a fresh file name,
			// whose URI becomes the camera output target.
			File avatarDir = new File(DeviceUtils.storagePath + "Avatar"
					+ File.separator);
			avatarDir.mkdirs();
			String fileName = DeviceUtils.newImageFileName();
			final File outFile = new File(avatarDir, fileName);
			avatarUri = Uri.fromFile(outFile);

			List<Intent> intents = new ArrayList<Intent>();
			Intent captureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			PackageManager manager = context.getPackageManager();
			List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(
					captureIntent, 0);
			// One explicit copy of the capture intent per camera app, each told to write to
			// avatarUri, so the chooser can list them beside the gallery picker.
			for (ResolveInfo resolveInfo : resolveInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				Intent intent = new Intent(captureIntent);
				intent.setComponent(new ComponentName(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name));
				intent.setPackage(packageName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
				intents.add(intent);
			}

			Intent pickIntent = new Intent();
			pickIntent.setType("image/*");
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
			// The chooser's main intent picks any image via GET_CONTENT; the camera intents are
			// added as its initial entries.
			Intent chooser = Intent.createChooser(pickIntent,
					"Select Source");
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					intents.toArray(new Parcelable[] {}));
			startActivityForResult(chooser, captureRequestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook login results go to the active session first; the Google retry below reruns
		// GoogleAccountClickListener as if the one stored account were chosen at index 0.
		if (!TextUtils.isEmpty(fbAppId))
			Session.getActiveSession().onActivityResult(getActivity(), requestCode,
					resultCode, data);
		// Google access granted: ask for the token again
		if (requestCode == 18 && resultCode == Activity.RESULT_OK)
			new GoogleAccountClickListener(this, new Account[] { googleAccount }).onClick(null, 0);

		// No data means camera; data with no action means camera only when it carries no URI;
		// otherwise camera only for the capture action. Example: a gallery reply with a content
		// URI and no action gives isCamera false and uses that URI.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == captureRequestCode || requestCode == pickRequestCode)) {
			boolean isCamera = true;
			if (data != null) {
				final String action = data.getAction();
				if (action == null) {
					isCamera = data.getData() == null;
				} else {
					isCamera = action
							.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			}
			Uri selectedUri;
			if (isCamera) {
				selectedUri = avatarUri;
			} else {
				selectedUri = (data == null ? null : data.getData());
			}
			if (selectedUri != null) {
				String base64Image;
				try {
					// The image is read via DeviceUtils.readScaledImage with 1024 and 1024, then
					// Base64 encoded without line breaks for the upload; the progress text is
					// switched to uploading before the dialog shows.
					byte[] imageBytes = DeviceUtils.readScaledImage(context, selectedUri,
							1024, 1024);
					base64Image = Base64.encodeToString(imageBytes,
							Base64.NO_WRAP);
					((TextView) progressView
							.findViewById(R.id.progress_dialog_msg))
							.setText(context.getString(R.string.uploading));
					progressDialog.show();
					apiClient.uploadAvatar(
							sessionStore.getSessionToken(), base64Image,
							new AvatarUploadListener(this), new AvatarUploadErrorListener(this));
				} catch (FileNotFoundException e) {
					// A missing or unreadable file shows the exception message as a toast and no
					// upload is sent.
					e.printStackTrace();
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Dispatches on the tapped field and its current action icon; an icon not handled for that
	 * field does nothing.
	 */
	@Override
	public void onEditFieldClick(View v) {
		int id = v.getId();
		int state = ((ScoinActionEditText) v).getActionDrawable();
		if (id == R.id.edt_phone) {
			// Pencil edits the existing phone with the profile attached; next adds a phone marked
			// as a profile update.
			if (state == R.drawable.ic_pencil) {
				Intent updatePhoneIntent = new Intent(this.context,
						UpdatePhoneActivity.class);
				updatePhoneIntent.putExtra("com.valraren.gamesdk.user",
						this.userInfo);
				startActivity(updatePhoneIntent);
			} else if (state == R.drawable.ic_next) {
				Intent addPhoneIntent = new Intent(this.context,
						AddPhoneActivity.class);
				addPhoneIntent.putExtra("com.valraren.gamesdk.update_type",
						UpdateType.PROFILE);
				startActivity(addPhoneIntent);
			}
		} else if (id == R.id.edt_password) {
			// Password changes always open the update screen, whatever the icon.
			Intent updatePassIntent = new Intent(this.context,
					UpdatePassActivity.class);
			startActivity(updatePassIntent);
		} else if (id == R.id.edt_gg) {
			if (state == R.drawable.ic_next) {
				// Picking a name runs GoogleAccountClickListener with the same array, so the
				// chosen index maps back to its Account.
				Account[] accountsList = DeviceUtils.getGoogleAccounts(accountManager);
				String[] accountNames = DeviceUtils
						.getAccountNames(accountsList);
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						this.context);
				alertBuilder.setTitle(this.context
						.getString(R.string.title_gg_dialog));
				alertBuilder.setItems(accountNames,
						new GoogleAccountClickListener(this,
								accountsList));
				alertBuilder.show();
			} else if (state == R.drawable.ic_close_x) {
				// Without an accountName a warning naming the Google account is shown and the
				// dialog only dismisses; with one, a confirm dialog leads to
				// GoogleRemoveClickListener.
				if (this.userInfo.accountName == null || TextUtils
						.isEmpty(this.userInfo.accountName)) {
					String msg = String
							.format(this.context
									.getString(R.string.warn_dialog_remove_openid_acc),
									this.userInfo.googleAccount);

					Spannable spannableMsg = new SpannableString(msg);
					// Bold ranges are fixed offsets shifted by the name length; a 6-character name
					// gives 64 to 70, 94 to 107 and 111 to 127, so the formatted message must
					// reach that length or setSpan throws.
					spannableMsg.setSpan(new StyleSpan(Typeface.BOLD),
							64, 64 + this.userInfo.googleAccount.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableMsg.setSpan(new StyleSpan(Typeface.BOLD),
							88 + this.userInfo.googleAccount.length(),
							101 + this.userInfo.googleAccount.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableMsg.setSpan(new StyleSpan(Typeface.BOLD),
							105 + this.userInfo.googleAccount.length(),
							121 + this.userInfo.googleAccount.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					DialogHelper
							.showDialog(this.context, "", spannableMsg,
									new DismissClickListener(this));
				} else {
					DialogHelper
							.showConfirm(this.context,
									R.string.confirm_remove_gg_acc,
									new GoogleRemoveClickListener(this));
				}
			}
		} else if (id == R.id.edt_fb) {
			if (state == R.drawable.ic_next) {
				try {
					// Setting the app id here also enables the lifecycle session calls guarded on
					// fbAppId.
					fbAppId = DeviceUtils.getFacebookAppId(context);
					Boolean isRemove = false;
					// The status callback learns this is a link, not a removal, before the session
					// opens.
					if (statusCallback != null) {
						((FacebookStatusCallback) statusCallback).setRemove(isRemove);
					}
					Session activeSession = Session.getActiveSession();
					// A session that exists but is neither open nor closed is opened for
					// public_profile and email; otherwise a new active session is opened with
					// login UI allowed.
					if (activeSession != null && !activeSession.isOpened()
							&& !activeSession.isClosed()) {
						activeSession.openForRead(new Session.OpenRequest(
								this).setPermissions(Arrays.asList("public_profile", "email"))
								.setCallback(statusCallback));
					} else {
						Session.openActiveSession(this.getActivity(), this,
								true, statusCallback);
					}
				} catch (Exception e) {
					// Any failure goes to the Facebook error path with a null error, which closes
					// the progress dialog and shows the generic message.
					new FacebookLinkErrorListener(this).onErrorResponse(null);
				}
			} else if (state == R.drawable.ic_close_x) {
				// Same warning-or-confirm choice as the Google branch, using the Facebook account
				// name; confirm runs FacebookRemoveClickListener with the FACEBOOK type.
				if (this.userInfo.accountName == null || TextUtils
						.isEmpty(this.userInfo.accountName)) {
					String msg = String
							.format(this.context
									.getString(R.string.warn_dialog_remove_openid_acc),
									this.userInfo.facebookAccount);

					Spannable spannableMsg = new SpannableString(msg);
					spannableMsg.setSpan(new StyleSpan(Typeface.BOLD),
							64, 64 + this.userInfo.facebookAccount.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableMsg.setSpan(new StyleSpan(Typeface.BOLD),
							88 + this.userInfo.facebookAccount.length(),
							101 + this.userInfo.facebookAccount.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableMsg.setSpan(new StyleSpan(Typeface.BOLD),
							105 + this.userInfo.facebookAccount.length(),
							121 + this.userInfo.facebookAccount.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					DialogHelper
							.showDialog(this.context, "", spannableMsg,
									new DismissClickListener(this));
				} else {
					DialogHelper
							.showConfirm(this.context,
									R.string.confirm_remove_fb_acc,
									new FacebookRemoveClickListener(this));
				}
			}
		} else if (id == R.id.edt_id) {
			// Requires a loaded profile with a user id and at least one linked Facebook or Google
			// account; otherwise a dialog is shown and nothing opens.
			if (userInfo == null || TextUtils.isEmpty(userInfo.userId)
					|| (TextUtils.isEmpty(userInfo.facebookAccount) && TextUtils.isEmpty(userInfo.googleAccount))) {
				final String msg = "";
				DialogHelper.showDialog(context, "", msg,
						new DismissClickListener(this));
				return;
			}
			// Both icons open AddIDActivity and differ only in is_update_id, false for next and
			// true for pencil.
			if (state == R.drawable.ic_next) {
				Intent idAddIntent = new Intent(context, AddIDActivity.class);
				idAddIntent.putExtra("is_update_id", false);
				context.startActivity(idAddIntent);
			} else if (state == R.drawable.ic_pencil) {
				Intent idAddIntent = new Intent(context, AddIDActivity.class);
				idAddIntent.putExtra("is_update_id", true);
				context.startActivity(idAddIntent);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved only once fbAppId is set, matching the restore in onCreateView.
		if (!TextUtils.isEmpty(fbAppId))
			Session.saveSession(Session.getActiveSession(), outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Attaches statusCallback while started and onStop detaches it; both assume a non-null
		// active session once fbAppId is set.
		if (!TextUtils.isEmpty(fbAppId))
			Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!TextUtils.isEmpty(fbAppId))
			Session.getActiveSession().removeCallback(statusCallback);
	}

	// Loads the Facebook profile of the session's user, then links or unlinks it
	static void requestFacebookUser(UserInfoFragment fragment, Session session, Boolean isRemove) {
		// Runs the Graph me request asynchronously; FacebookMeCallback checks the session is still
		// active before using the result.
		Request.newMeRequest(session, new FacebookMeCallback(fragment, session, isRemove)).executeAsync();
	}

	/**
	 * On a parsed Google profile this listener starts connectGoogle with the given remove flag.
	 */
	static Response.Listener createGoogleInfoListener(UserInfoFragment fragment, Boolean isRemove) {
		return new GoogleLinkResponseListener(fragment, isRemove);
	}

	/**
	 * Only closes the progress dialog and records an event; nothing is shown to the user.
	 */
	static Response.ErrorListener createGoogleInfoErrorListener(UserInfoFragment fragment) {
		return new GoogleLinkErrorListener(fragment);
	}
	
	/**
	 * Invoked on the main thread by EventBus for each posted LoginEvent while registered,
	 * reloading profile and avatar.
	 */
	public void onEventMainThread(LoginEvent event) {
		loadUserInfo();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered from attach to detach; unregistering before super.onDetach stops events once
		// the fragment leaves its activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}
}
