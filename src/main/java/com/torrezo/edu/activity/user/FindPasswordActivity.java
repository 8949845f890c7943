/*
 * Resets a password in two steps: one button requests a verification code for a valid phone
 * number, then a second button submits phone, code and new password to ju_resetpwd. Requesting a
 * code locks the code button and starts a 60-second WaitTimer that shows the remaining seconds and
 * unlocks the button when it ends. Every failure is shown in the shared dialog, while a successful
 * reset toasts the server message and closes the screen.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.ToastUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * <p>
 * 忘记密码
 */
public class FindPasswordActivity extends NetWorkActivity {

	@ViewInject(R.id.teacher_reg_phone)
	private EditText mPhonenNmber;
	@ViewInject(R.id.teacher_reg_password)
	private EditText mPassword;
	@ViewInject(R.id.teacher_reg_getcode)
	private TextView mGetCode;
	@ViewInject(R.id.teacher_reg_code)
	private EditText mCode;
	
	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	private static final int GET_CODE = 0x01;
	private static final int FIND_PASSWORD = 0x02;

	/**
	 * True from the moment a code is requested until the WaitTimer finishes; while it is true,
	 * taps on the code button do nothing.
	 */
	private boolean mHoldCode;

	/** The running countdown, cancelled when the screen is destroyed. */
	private WaitTimer mWaitTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
	}

	@Override
	protected void setupData() {
		setText(true, "找回密码");
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {

		switch (where) {
		case GET_CODE:
			String msg = result.optString("msg");
			ToastUtil.show(mContext, msg);
			break;
		case FIND_PASSWORD:
			String success = result.optString("msg");
			ToastUtil.show(mContext, success);
			finish();
			break;
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		dialog.setModel(0);
		dialog.setMessage(result);
		dialog.setLeftBtnListener("取消", null);
		dialog.show();
	}

	/**
	 * Checks run in order and stop at the first problem: empty phone, invalid phone format, empty
	 * code, empty password, then a password shorter than six characters, so length 5 is rejected
	 * and 6 passes.
	 */
	@OnClick(R.id.finistBtn)
	public void doNext(View view) {
		String code = mCode.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		String phonNumber = mPhonenNmber.getText().toString().trim();

		if (TextUtils.isEmpty(phonNumber)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入手机号码");
			dialog.show();
		} else if (!ParamsUtil.isPhoneNumberValid(phonNumber)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入手机号码格式不正确哦");
			dialog.show();
		} else if (TextUtils.isEmpty(code)) {
			dialog.setModel(0);
			dialog.setMessage("请输入验证码");
			dialog.setLeftBtnListener("知道啦", null);
			dialog.show();
		} else if (TextUtils.isEmpty(password)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入密码");
			dialog.show();
		} else if (password.length() <= 5) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入至少6位的密码");
			dialog.show();
		} else {
			sendConnection(Constant.BASE_URL + "ju_resetpwd", new String[] {
					"phone", "code", "pwd" }, new String[] { phonNumber, code,
					password }, FIND_PASSWORD, true);
		}

	}

	@OnClick(R.id.teacher_reg_getcode)
	public void doGetCode(View view) {
		if (!mHoldCode) {
			String phonNumber = mPhonenNmber.getText().toString().trim();
			if (TextUtils.isEmpty(phonNumber)) {
				dialog.setModel(0);
				dialog.setLeftBtnListener("知道啦", null);
				dialog.setMessage("请输入手机号码");
				dialog.show();
			} else if (!ParamsUtil.isPhoneNumberValid(phonNumber)) {
				dialog.setModel(0);
				dialog.setLeftBtnListener("知道啦", null);
				dialog.setMessage("请输入手机号码格式不正确哦");
				dialog.show();
			} else {
				sendConnection(Constant.BASE_URL + "ju_scode", new String[] {
						"phone", "forget" },
						new String[] { phonNumber, "forget" }, GET_CODE, true);
				// The lock and countdown start right after the request is sent, not when it
				// succeeds, so a second tap cannot send a duplicate request while the first is
				// pending.
				mHoldCode = true;
				mGetCode.setBackgroundResource(R.drawable.base_btn_press_bg);
				mWaitTimer = new WaitTimer(60);
				mWaitTimer.start();
			}
		}

	}

	@OnClick(R.id.navigation_back)
	public void doBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks do not update the button after the screen is gone;
		// the timer is null if no code was ever requested.
		if (mWaitTimer != null) {
			mWaitTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 
	 * <p>
	 * 发送验证码等待时每秒时间改变的监听
	 */
	private class WaitTimer extends CountDownTimer implements Serializable {

		private static final long serialVersionUID = 1L;

		public WaitTimer(int second) {
			// Total length is second seconds with one-second ticks; wait starts at the same count
			// and drops by one on each tick.
			super(second * 1000L, 1000L);
			wait = second;
		}

		private int wait;

		@Override
		public void onFinish() {
			// Restores the normal background and label and clears mHoldCode so another code can be
			// requested.
			mGetCode.setBackgroundResource(R.drawable.base_btn_selector);
			mHoldCode = false;
			mGetCode.setText("获取验证码");
			this.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// CountDownTimer fires its first tick right at start, so with 60 the label reads 59
			// immediately.
			wait--;
			mGetCode.setText("等待(" + wait + "s)");
		}
	}

}
