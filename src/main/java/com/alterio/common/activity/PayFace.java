/*
 * Runs a recharge screen: six preset buttons fill the amount field, and the text watcher shows a
 * preview of the amount times 100 in M币 as the user types. Confirm reads the field, rejects empty
 * or non-integer input with a toast, and otherwise calls pay on SDKManager's interface. Each
 * lifecycle callback is forwarded to SDKManager.invoke under its method name, so the SDK can
 * follow the screen's state.
 */
package com.alterio.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alterio.autoupdate.ResourceUtil;
import com.alterio.common.inface.SDKManager;
import com.alterio.lovedance.commonlibrary.R;

public class PayFace extends Activity implements View.OnClickListener{
	public EditText edit_text;	
	private ImageButton mTwoHundredImgBtn,mOneHundredImgBtn,mFiftyImgBtn,mThreeHundredImgBtn,mFiveHundredImgBtn,mThirtyImgBtn;
	private TextView mTextM;
	private Button mConfirm;
	private Button mBack;

	/**
	 * Set only by the preset buttons, always the button amount times 100; confirm reads the text
	 * field instead.
	 */
	private int numberMbi = 0;//默认的充值金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alterio_pay);
		// The screen stays in landscape but may flip with the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		initView();
		// The SDK receives this activity and the saved state under the name "onCreate".
		SDKManager.invoke("onCreate", this, savedInstanceState);
	}

	private void initView() {
		edit_text = (EditText) findViewById(R.id.activity_pay_edittext);
		mThirtyImgBtn = (ImageButton) findViewById(R.id.activity_pay_thirtyButton);
		mFiftyImgBtn = (ImageButton) findViewById(R.id.activity_pay_fivtyButton);
		mOneHundredImgBtn = (ImageButton) findViewById(R.id.activity_pay_oneHundred);
		mTwoHundredImgBtn = (ImageButton) findViewById(R.id.activity_pay_twohousand);
		mThreeHundredImgBtn = (ImageButton) findViewById(R.id.activity_pay_thirdHundred);
		mFiveHundredImgBtn = (ImageButton) findViewById(R.id.activity_pay_fiveHundred);
		mConfirm = (Button) findViewById(R.id.confirmuinpay);
		mTextM = (TextView) findViewById(R.id.activity_text);
		mBack = (Button) findViewById(R.id.activity_pay_back);
		
		// Button images are set from code rather than from the layout.
		mThirtyImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.ddl_pay_san));
		mFiftyImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.ddl_pay_wushi));
		mOneHundredImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.ddl_pay_yibai));
		mTwoHundredImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.ddl_pay_liangbau));
		mThreeHundredImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.ddl_pay_sanbai));
		mFiveHundredImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.ddl_pay_wubai));
		
		// 设置监听
		mThirtyImgBtn.setOnClickListener(this);
		mFiftyImgBtn.setOnClickListener(this);
		mOneHundredImgBtn.setOnClickListener(this);
		mTwoHundredImgBtn.setOnClickListener(this);
		mThreeHundredImgBtn.setOnClickListener(this);
		mFiveHundredImgBtn.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mBack.setOnClickListener(this);

		// A preset button's setText also fires this watcher, which shows the same preview that
		// onClick then sets again.
		edit_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the preview; non-numeric or too-large text leaves the
				// previous preview text unchanged.
				if(s == null || "".equals(s.toString())){
					mTextM.setVisibility(View.GONE);
				}else{
					mTextM.setVisibility(View.VISIBLE);
					
					String text = s.toString();
					try {
						int amount = Integer.parseInt(text);
						// For example, input 30 shows 3000M币; the product is taken as a long, so a
						// large input does not overflow.
						mTextM.setText(((long) amount * 100)+"M币");
					} catch (NumberFormatException e) {
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				try {
					Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The field is looked up again if it was not yet bound.
		if(edit_text == null){
			edit_text = (EditText) findViewById(R.id.activity_pay_edittext);
		}
		// Each preset writes its amount into the field and its amount times 100 into the preview;
		// for example 30 gives 3000M币.
		if(v.getId() == R.id.activity_pay_thirtyButton){
			edit_text.setText("30");
			numberMbi = 3000;
			mTextM.setText(numberMbi+"M币");
		}else if(v.getId() == R.id.activity_pay_fivtyButton){
			edit_text.setText("50");
			numberMbi = 5000;
			mTextM.setText(numberMbi+"M币");
		}else if(v.getId() == R.id.activity_pay_oneHundred){
			edit_text.setText("100");
			numberMbi = 10000;
			mTextM.setText(numberMbi+"M币");
		}else if(v.getId() == R.id.activity_pay_twohousand){
			edit_text.setText("200");
			numberMbi = 20000;
			mTextM.setText(numberMbi+"M币");
		}else if(v.getId() == R.id.activity_pay_thirdHundred){
			edit_text.setText("300");
			numberMbi = 30000;
			mTextM.setText(numberMbi+"M币");
		}else if(v.getId() == R.id.activity_pay_fiveHundred){
			edit_text.setText("500");
			numberMbi = 50000;
			mTextM.setText(numberMbi+"M币");
		}else if(v.getId() == R.id.confirmuinpay){
			// Empty text asks for an amount; non-digit or too-large text is refused with a toast
			// before pay is called.
			String s = edit_text.getText().toString().trim();
			if(!"".equals(s) && s!=null){
				int amount;
				try {
					amount = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), ResourceUtil.getStringId(this, "l5_pay_amount_invalid"), Toast.LENGTH_SHORT).show();
					return;
				}
				// The amount is passed as the integer typed, for example 30, together with this
				// activity.
				SDKManager.getSDKInterface().pay(amount, this);
			}else{
				Toast.makeText(getApplicationContext(), "金额输入不能为空", Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == R.id.activity_pay_back){
			// Back simply closes the screen without calling the SDK.
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK receives the result arguments but no activity reference.
		SDKManager.invoke("onActivityResult", requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SDKManager.invoke("onStart", this);
	}

	@Override
	protected void onStop() {
		// Unlike the other callbacks, the SDK is notified before super runs and receives no
		// activity.
		SDKManager.invoke("onStop");
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SDK is notified after super, with this activity.
		SDKManager.invoke("onResume", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKManager.invoke("onPause", this);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the base class; the screen keeps its current views.
        super.onConfigurationChanged(newConfig);
    }
}
