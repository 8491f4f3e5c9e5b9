/*
 * Shows a date picker with a confirm button and one more button. Confirm sends the date to the
 * engine object MainLogic as OnBirthdaySet, and either button closes the screen.
 */
package com.alterio.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.alterio.lovedance.commonlibrary.R;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

/**
 * Birthday screen: extra "type" is "create", or "change" with "birthday" (yyyy-MM-dd) shown
 * first. Confirming hands the picked date to the game as yyyy-MM-dd.
 */
public class BirthdayActivity extends Activity implements View.OnClickListener {
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday);
		datePicker = (DatePicker) findViewById(R.id.dp0);
		findViewById(R.id.bt0).setOnClickListener(this);
		findViewById(R.id.bt1).setOnClickListener(this);
		if ("change".equals(getIntent().getStringExtra("type"))) {
			String[] date = getIntent().getStringExtra("birthday").split("-");
			// DatePicker months are zero-based, so "1990-03-15" sets month 2.
			datePicker.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt0) {
			// Locale.US keeps the digits ASCII, and getMonth() + 1 turns back to 1..12, so March
			// 15 gives "1990-03-15".
			UnityPlayer.UnitySendMessage("MainLogic", "OnBirthdaySet", String.format(Locale.US, "%04d-%02d-%02d",
					datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
		}
		finish();
	}
}
