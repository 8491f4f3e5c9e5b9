package com.valraren.gamesdk;

import android.os.Bundle;

import unnamed.AccountChangeListener;
import unnamed.ApiClient;

/**
 * Adds the user's ID (or passport) number, or changes it when the "is_update_id" extra is true.
 */
public class AddIDActivity extends UpdatePhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base has already filled the field from the user extra, when one is given.
		valueEdit.setHint(R.string.hint_id);
		if (getIntent().getBooleanExtra("is_update_id", false)) {
			setTitle(R.string.title_update_id);
		}
	}

	@Override
	void send(String token, String value, AccountChangeListener listener) {
		// The listener handles both success and error.
		ApiClient.getInstance().updateIdNumber(getClass().getSimpleName(), token, value, listener, listener);
	}
}
