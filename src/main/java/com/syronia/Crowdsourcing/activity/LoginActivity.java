/*
 * Logs a user in with a phone number and an SMS code. A text watcher enables the get-code button
 * only for a valid 11-character number while no countdown is running. Tapping that button starts a
 * 60-second resend countdown and requests a code; a successful response stores sck. Login is
 * allowed only after a code has been requested. It sends the phone, the code, sck and the channel.
 * On success it stores member_id and token in App and in preferences, then either opens
 * certification (state "0") or goes back.
 */
package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.LoginEntity;
import com.syronia.Crowdsourcing.entity.SmsEntity;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.KeyboardUtil;
import com.syronia.Crowdsourcing.util.PatternUtil;
import com.syronia.Crowdsourcing.util.SPUtil;
import com.syronia.Crowdsourcing.util.ToastUtil;

/** 
 * 类描述：注册/登录页面
 */
public class LoginActivity extends BaseActivity {
	private ImageView login_exit_img;
	private EditText login_phone_edit,login_smscode_edit;
	private TextView get_smscode_text,login_error_text,login_text;
	/**
	 * sck stays empty until a code response with error "0" supplies it, and gotoLogin reads it to
	 * decide whether to send anything.
	 */
	private String phone,smscode,sck = "";
	/**
	 * isCountDown is true from the first tick until onFinish, so editing the number cannot
	 * re-enable the button mid-countdown. isGetSmsCode turns true as soon as a code is requested,
	 * even if that request later fails.
	 */
	private boolean isCountDown = false,isGetSmsCode = false;
	private CountDownTimer timer;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);

		title_translucent = getViewById(R.id.title_translucent);
		login_exit_img = getViewById(R.id.login_exit_img);
		login_phone_edit = getViewById(R.id.login_phone_edit);
		login_smscode_edit = getViewById(R.id.login_smscode_edit);
		get_smscode_text = getViewById(R.id.get_smscode_text);
		login_error_text = getViewById(R.id.login_error_text);
		login_text = getViewById(R.id.login_text);
		
		// The button starts disabled until the watcher sees a valid 11-character number.
		get_smscode_text.setEnabled(false);
	}

	@Override
	protected void setListener() {
		login_exit_img.setOnClickListener(this);
		get_smscode_text.setOnClickListener(this);
		login_text.setOnClickListener(this);
		
		login_phone_edit.addTextChangedListener(textWatcher);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		title_translucent.setBackgroundColor(Color.TRANSPARENT);
		
		setSpannableString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_exit_img:
			backward();
			break;

		case R.id.get_smscode_text:
			// The trimmed number is stored in the field because getSmsCode reads phone from there
			// for its request.
			phone = login_phone_edit.getText().toString().trim();
			if (PatternUtil.checkPhone(phone)) {
				get_smscode_text.setEnabled(false);
				startCountDown();//开启倒计时
				getSmsCode();//获取验证码
			}
			break;
			
		case R.id.login_text:
			if (isGetSmsCode) {
				
				phone = login_phone_edit.getText().toString().trim();
				smscode = login_smscode_edit.getText().toString().trim();
				if (PatternUtil.checkPhone(phone) && PatternUtil.checkSmsVcode(smscode)) {
					gotoLogin();
					// When sck is present, this disables the button while the request is in
					// flight; the login handlers re-enable it on a wrong code, a failure or a
					// network error.
					login_text.setEnabled(TextUtils.isEmpty(sck));
				}
			} else {
				ToastUtil.show(R.string.get_smscode_first);
			}
			break;
		}
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;  
		private final int charMaxNum = 11;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// temp keeps the sequence passed in before the edit, and afterTextChanged compares its
			// length with the 11-character limit.
			temp = s;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String phoneNumber = s.toString();
			editStart = login_phone_edit.getSelectionStart();
			editEnd = login_phone_edit.getSelectionEnd();
            if (temp.length() > charMaxNum) { 
                // An over-long entry loses the character just before the cursor, normally the one
                // just typed, and the number is read again from the field.
                s.delete(editStart-1, editEnd);
                login_phone_edit.setText(s);
                login_phone_edit.setSelection(editStart);
                phoneNumber = login_phone_edit.getText().toString();
            }
            
            // All three must hold to enable the button: exactly 11 characters, a valid pattern and
            // no running countdown.
            if (temp.length() == charMaxNum && PatternUtil.checkPhone(phoneNumber) && !isCountDown) {
            	get_smscode_text.setEnabled(true);
            } else {
            	get_smscode_text.setEnabled(false);
            }
		}
	};
	
	/*
	 * 方法描述：开始倒计时
	 */
	private void startCountDown() {
		if (timer == null) {
			// The timer lasts 60000 ms and ticks every 1000 ms. It is built once and restarted by
			// each later call.
			timer = new CountDownTimer(60000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					isCountDown = true;
					get_smscode_text.setEnabled(false);
					// The label shows whole seconds left; for example, 59500 ms left gives
					// "59秒后重发".
					get_smscode_text.setText(millisUntilFinished/1000 + "秒后重发");
				}
				
				@Override
				public void onFinish() {
					isCountDown = false;
					// When the countdown ends, the button is re-enabled only under the same length
					// and pattern rule the watcher uses.
					get_smscode_text.setEnabled(login_phone_edit.length() == 11
							&& PatternUtil.checkPhone(login_phone_edit.getText().toString()));
					get_smscode_text.setText("获取验证码");
				}
			};
		}
		timer.start();
	}
	
	private void getSmsCode() {
		isGetSmsCode = true;
		ApiClient.getSmsCode(phone, new BBApiRespHandler<SmsEntity>(this, this, false) {

			@Override
			protected void onSucess(SmsEntity entity) {
				if (entity != null) {
					// Only error "0" sets sck. Any other code shows the server message, and a null
					// entity is ignored.
					if (TextUtils.equals("0", entity.error)) {
						sck = entity.data.sck;
					} else {
						ToastUtil.show(entity.message);
					}
				}
			}
		});
	}
	
	private void gotoLogin() {
		KeyboardUtil.closeKeyboard(LoginActivity.this);
		
		String channel = getChannelValue();
		// With no sck yet, no request is made, and onClick leaves the login button enabled.
		if (!TextUtils.isEmpty(sck)) {
			ApiClient.login(phone, smscode, sck,channel, new BBApiRespHandler<LoginEntity>(this, this, false) {

				@Override
				protected void onSucess(LoginEntity entity) {
					if (entity != null) {
						if (TextUtils.equals("0", entity.error)) {
							// The App fields are filled first, and the preference writes below
							// copy those same values.
							App.member_id = entity.data.member_id;
							App.token = entity.data.token;
							App.memberInfo.state = entity.data.state;
							
							/***保存手机号、member_id、token到本地***/
							SPUtil.putString("mobile", phone);
							SPUtil.putString("member_id", App.member_id);
							SPUtil.putString("token", App.token);
							
							if (TextUtils.equals("0", entity.data.state)) {//未认证
								Intent intent = new Intent(LoginActivity.this, CertificationActivity.class);
								// The "main" extra from the launching intent (default 0) is passed
								// on to certification, and this screen finishes.
								intent.putExtra("main", LoginActivity.this.getIntent().getIntExtra("main", 0));
								forwardAndFinish(intent);
							} else {
								backward();
							}

						} else {
							ToastUtil.show("验证码输入错误");
							login_text.setEnabled(true);
						}
					}
				}
				
				@Override
				protected void onFailure(int errorCode, String errorDescription) {
					login_text.setEnabled(true);
				}
				
				@Override
				protected void onNetError(VolleyError error) {
					login_text.setEnabled(true);
				}
			});
		}
	}
	
	/*
	 * 方法描述：设置给客服热线着色
	 */
	private void setSpannableString() {
		String text = login_error_text.getText().toString();
		SpannableString spannableString = new SpannableString(text);
		// Both spans cover the last 12 characters of the existing text. A tap on them opens the
		// dialer with a fixed number.
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "4000000000");
                intent.setData(data);
                startActivity(intent);
			}
		}, text.length()-12,text.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.rgb(77, 193, 240)), text.length()-12,text.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		login_error_text.setText(spannableString);
		// Without LinkMovementMethod, the ClickableSpan would never receive taps.
		login_error_text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/*
	 * 方法描述：获取渠道号
	 */
	private String getChannelValue() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String channel = null;
		if (appInfo != null) {
			// The channel comes from the application's meta-data; it stays null if the package
			// lookup throws.
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		}
		return channel;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button's views after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
}
