/*
 * Turns the Google profile JSON into a GoogleUserInfo and, when parsing yields one, links that
 * identity to the session's account through connectGoogle. The progress dialog is closed before
 * the link call is sent, and a CONNECT_GG START event is recorded even when parsing fails. The
 * link reply goes to the Google connect listeners with the same remove flag.
 */
package unnamed;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONObject;

final class GoogleLinkResponseListener implements Response.Listener {
	private UserInfoFragment fragment;
	private final Boolean isRemove;
	
	GoogleLinkResponseListener(UserInfoFragment fragment, Boolean isRemove) {
		this.fragment = fragment;
		this.isRemove = isRemove;
	}
	
	@Override
	public final void onResponse(Object response) {
		JSONObject jsonResponse = (JSONObject) response;
		if ((fragment.progressDialog != null)
				&& (!((Activity) fragment.context).isFinishing())
				&& (fragment.progressDialog.isShowing()))
			fragment.progressDialog.dismiss();
		GoogleUserInfo googleUserInfo = GoogleUserInfo
				.fromJson(jsonResponse);
		Analytics.trackEvent("CONNECT_GG", "START",
						"");
		if ((googleUserInfo != null)) {
			fragment.apiClient.connectGoogle(
							fragment.tag,
							fragment.sessionStore.getSessionToken(),
							googleUserInfo.id, googleUserInfo.email,
							googleUserInfo.name, googleUserInfo.picture,
							this.isRemove,
							new GoogleConnectListener(fragment,
									this.isRemove), new GoogleConnectErrorListener(
									fragment));
		}
	}
}
