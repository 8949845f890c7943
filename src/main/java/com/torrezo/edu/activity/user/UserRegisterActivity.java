/*
 * Registers a student or a teacher with a phone number, a verification code and a password. The
 * role comes from the intent and setupData adapts the title, notice and QQ field to it. doGetCode
 * validates the phone number, requests a code and starts a 60-second WaitTimer; while it runs,
 * mHoldCode blocks further code requests. doNext checks the agreement box and every input in turn
 * before posting the registration. Replies come back through onSuccess, keyed by GET_CODE or
 * REGISTER; a successful registration opens the login screen, and any failure shows the server
 * text in a dialog.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.activity.WebActivity;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.ToastUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 教师和学生注册页面
 */
public class UserRegisterActivity extends NetWorkActivity {

	/**
	 * Request ids passed to sendConnection and handed back as where, so onSuccess can tell the
	 * code reply from the registration reply.
	 */
	private static final int GET_CODE = 1;
	private static final int REGISTER = 2;
	@ViewInject(R.id.tag_text)
	private TextView tagText;
	@ViewInject(R.id.teacher_reg_phone)
	private EditText mPhonenNmber;
	@ViewInject(R.id.teacher_reg_getcode)
	private TextView mGetCode;
	@ViewInject(R.id.teacher_reg_code)
	private EditText mCode;
	@ViewInject(R.id.teacher_reg_password)
	private EditText mPassword;
	@ViewInject(R.id.teacher_reg_qq)
	private EditText mQq;
	@ViewInject(R.id.reg_checkbox)
	private CheckBox mCheckBox;
	/**
	 * Sent as the role field at registration; 3 selects the student texts and shows the QQ field,
	 * any other value selects the teacher texts.
	 */
	private int mRole;
	/**
	 * True while the countdown runs; doGetCode ignores taps while it is set and WaitTimer.onFinish
	 * clears it.
	 */
	private boolean mHoldCode;

	/** The running countdown, cancelled when the screen is destroyed. */
	private WaitTimer mWaitTimer;
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 3, the student branch.
		mRole = getIntent().getIntExtra("role", 3);
		setContentView(R.layout.activity_teacherregister);
	}

	@Override
	protected void setupData() {
		if (mRole == 3) {
			setText(true, "学生注册");
			tagText.setText("学生注册针对需要使用易智在线服务的学生或家长。");
			// The QQ field is hidden for teachers, but doNext sends its text for either role.
			mQq.setVisibility(View.VISIBLE);
		} else {
			setText(true, "讲师注册");
			tagText.setText("讲师注册仅面向清华大学在校学生，我们会对讲师进行认证。");
			mQq.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.reg_next)
	public void doRegText(View v) {
		// Both branches open the same agreement page; only the "type" extra differs, "1" for
		// students and "2" otherwise.
		if (mRole == 3) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "易智在线用户协议");
			intent.putExtra("type", "1");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "易智在线用户协议");
			intent.putExtra("type", "2");
			startActivity(intent);
		}
	}

	@Override
	protected void onSuccess(JSONObject json, int where,
			boolean fromCache) {
		switch (where) {
		case GET_CODE:
			String msg = json.optString("msg");
			ToastUtil.show(mContext, msg);
			break;
		case REGISTER:
			String success = json.optString("msg");
			ToastUtil.show(mContext, success);
			// Opening login and finishing removes this screen from the back stack, so Back from
			// login does not return here.
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		// Failures of both requests share this dialog, which shows the server text as is.
		dialog.setModel(0);
		dialog.setMessage(result);
		dialog.setLeftBtnListener("取消", null);
		dialog.show();
	}

	@OnClick(R.id.tab_next_btn)
	public void doNext(View v) {
		String code = mCode.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		String phonNumber = mPhonenNmber.getText().toString().trim();
		// Checks run in order and the first failing one shows a dialog and stops, so the agreement
		// box is checked before any field.
		if (!mCheckBox.isChecked()) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请先同意易智在线用户协议");
			dialog.show();
		} else if (TextUtils.isEmpty(phonNumber)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入手机号码");
			dialog.show();
			return;
		} else if (!ParamsUtil.isPhoneNumberValid(phonNumber)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入手机号码格式不正确哦");
			dialog.show();
			return;
		} else if (TextUtils.isEmpty(code)) {
			dialog.setModel(0);
			dialog.setMessage("请输入验证码");
			dialog.setLeftBtnListener("知道啦", null);
			dialog.show();
			return;
		} else if (TextUtils.isEmpty(password)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入密码");
			dialog.show();
			return;
		} else if (password.length() <= 5) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入至少6位的密码");
			dialog.show();
			return;
		} else {
			// The role is sent as its decimal string, and the QQ text is sent untrimmed.
			sendConnection(Constant.BASE_URL + "ju_reg", new String[] { "phone",
					"code", "pwd", "role", "qq" },
					new String[] { phonNumber, code, password, mRole + "",
							mQq.getText().toString() },
					REGISTER, true);
		}
	}

	@OnClick(R.id.teacher_reg_getcode)
	public void doGetCode(View v) {
		if (!mHoldCode) {
			String phonNumber = mPhonenNmber.getText().toString().trim();
			if (TextUtils.isEmpty(phonNumber)) {
				dialog.setModel(0);
				dialog.setLeftBtnListener("知道啦", null);
				dialog.setMessage("请输入手机号码");
				dialog.show();
				return;
			} else if (!ParamsUtil.isPhoneNumberValid(phonNumber)) {
				dialog.setModel(0);
				dialog.setLeftBtnListener("知道啦", null);
				dialog.setMessage("请输入手机号码格式不正确哦");
				dialog.show();
				return;
			}
			// The countdown starts right after the request is sent rather than on the reply, so
			// even a failed request locks the button for 60 seconds.
			sendConnection(Constant.BASE_URL + "ju_scode",
					new String[] { "phone" }, new String[] { phonNumber },
					GET_CODE, true);
			mHoldCode = true;
			mGetCode.setBackgroundResource(R.drawable.btn_register_press_bg);
			mWaitTimer = new WaitTimer(60);
			mWaitTimer.start();
		}
	}

	@OnClick(R.id.tab_back_btn)
	public void doBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would otherwise keep writing to this screen's views after it
		// is destroyed.
		if (mWaitTimer != null) {
			mWaitTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Ticks once a second and keeps its own remaining-seconds count for the button label.
	 */
	private class WaitTimer extends CountDownTimer implements Serializable {
		private static final long serialVersionUID = 1L;
		private int wait;

		public WaitTimer(int second) {
			// The seconds are converted to milliseconds as a long: 60 gives 60000 ms with a 1000
			// ms interval.
			super(second * 1000L, 1000);
			wait = second;
		}

		@Override
		public void onFinish() {
			// Restores the button's look and label and reopens code requests.
			mGetCode.setBackgroundResource(R.drawable.btn_register_selector);
			mHoldCode = false;
			mGetCode.setText("获取验证码");
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The count drops before it is shown, so with 60 the first tick reads 59 seconds.
			wait--;
			mGetCode.setText("等待(" + wait + "s)");
		}

	}
}
