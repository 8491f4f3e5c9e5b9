/*
 * A one-field form. onCreate fills the field from the passed user's phone. A click trims the
 * input, rejects empty text and passes it with the session token to send. send posts a phone
 * update through ApiClient; subclasses override it to send other values, and one listener object
 * serves as both callbacks.
 */
package com.valraren.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import unnamed.AccountChangeListener;
import unnamed.ApiClient;
import unnamed.SessionManager;
import unnamed.UserInfo;

/**
 * Changes the phone number of the user (the "com.valraren.gamesdk.user" extra, which fills the
 * field); the server's success closes the screen and refreshes the user info.
 */
public class UpdatePhoneActivity extends Activity implements View.OnClickListener {
	/**
	 * Package-visible so subclasses can set its hint.
	 */
	EditText valueEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_value);
		valueEdit = (EditText) findViewById(R.id.edt_value);
		findViewById(R.id.btn_update).setOnClickListener(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.get("com.valraren.gamesdk.user") != null) {
			// The extra must hold a UserInfo, or this cast fails.
			valueEdit.setText(((UserInfo) extras.get("com.valraren.gamesdk.user")).phone);
		}
	}

	@Override
	public void onClick(View v) {
		String value = valueEdit.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			valueEdit.setError(getString(R.string.validator_required));
			return;
		}
		send(SessionManager.getInstance().getSessionToken(), value, new AccountChangeListener(this, null, true));
	}

	void send(String token, String value, AccountChangeListener listener) {
		ApiClient.getInstance().updatePhone(getClass().getSimpleName(), token, value, listener, listener);
	}
}
