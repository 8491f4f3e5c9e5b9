/*
 * Stand-in for the Facebook SDK's web dialog (the invite dialog): shows the action with a Send and a
 * Cancel button. Send completes with the request's id and the parameters it was given; Cancel
 * completes with an error.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here, unlike the Facebook SDK, which uses its access token for
		 * the dialog.
		 */
		public Builder(Context context, Session session, String action, Bundle params) {
			this.context = context;
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, params, listener);
		}
	}

	private WebDialog(Context context, String action, final Bundle params, final OnCompleteListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setText(action);
		layout.addView(title);
		Button send = new Button(context);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle(params == null ? new Bundle() : params);
				values.putString("request", UUID.randomUUID().toString());
				dismiss();
				if (listener != null) {
					listener.onComplete(values, null);
				}
			}
		});
		layout.addView(send);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onComplete(null, new FacebookException("User canceled the dialog"));
				}
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}
}
