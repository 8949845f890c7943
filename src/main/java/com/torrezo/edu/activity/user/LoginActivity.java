/*
 * Logs a user in through a two-step request chain. doNext checks the fields and POSTs the
 * credentials as body parameters to ajaxLoginProcess. The LOGIN response then triggers a ju_info
 * request. The USERINFO response stores role, name, phone and uid in shared preferences and
 * registers uid as the push alias. It then sets RESULT_OK, returns to MainActivity and broadcasts
 * the login-status change.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.receiver.PushUtil;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

/**
 * 
 * 类名称：LoginActivity
 * 类描述：用户登陆
 */
public class LoginActivity extends NetWorkActivity {
	@ViewInject(R.id.login_password)
	private EditText mPassword;
	@ViewInject(R.id.login_username)
	private EditText mPhonenNmber;
	/**
	 * Request codes that route the login response and the user-info response in onSuccess.
	 */
	private static final int LOGIN = 0x01;
	private static final int USERINFO = 0x02;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void setupData() {
		setText(true, "登录");
	}

	@Override
	protected void onSuccess(JSONObject result, int where,boolean fromCache) {
		switch (where) {
		case LOGIN:
			// The login response body is not read here. Login only completes once this user-info
			// request succeeds.
			sendConnection(Constant.BASE_URL
					+ "ju_info", new String[] {}, new String[] {},
					USERINFO, true);
			break;
		case USERINFO:
			ToastUtil.show(this, "登录成功");
			Constant.resetLoginState = true;
			// optInt and optString return 0 or an empty string when a field is absent, so missing
			// fields are stored as those defaults.
			int role = result.optInt("role");
			String name = result.optString("name");
			String phone = result.optString("phone");
			String uid = result.optString("uid");
			SharedPreferencesUtils.setParam(mContext, "role", role);
			SharedPreferencesUtils.setParam(mContext, "name", name);
			SharedPreferencesUtils.setParam(mContext, "phone", phone);
			SharedPreferencesUtils.setParam(mContext, "uid", uid);
            setJPush(uid);
			setResult(RESULT_OK);
			// The status broadcast below is sent after the return to MainActivity has been
			// requested.
			YzzxApplication.getInstance().backActivity(MainActivity.class, this);
			//登陆状态发生改变发送广播
			sendBroadcast(new Intent(Constant.ACTION_LOGIN_STATUS));
			break;
		}
	}

   private void setJPush(String alias) {
		// Push is resumed first if it was stopped, then the alias is set to the user's uid.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		PushUtil.getInstance().setAlias(mContext, alias);
	}

	@Override
	protected void onFailure(String result, int where) {
		// Failures of either request land here and show the message as a toast.
		ToastUtil.show(this, result);
	}
	@OnClick(R.id.title_left)
	public void doBack(View view){
		finish();
	}
	/**
	 * 注册
	 * 
	 * @param view
	 */
	@OnClick(R.id.login_register)
	public void doRegister(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	/***
	 * 忘记密码
	 * 
	 * @param view
	 */
	@OnClick(R.id.login_forget_password)
	public void doForgetPassword(View view) {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 下一步登陆
	 * 
	 * @param view
	 */
	@OnClick(R.id.login_next)
	public void doNext(View view) {
		String password = mPassword.getText().toString().trim();
		String phonNumber = mPhonenNmber.getText().toString().trim();
		// The username is checked before the password, so only one dialog shows even when both
		// fields are empty.
		if (TextUtils.isEmpty(phonNumber)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入用户名");
			dialog.show();
		} else if (TextUtils.isEmpty(password)) {
			dialog.setModel(0);
			dialog.setMessage("请输入密码");
			dialog.setLeftBtnListener("知道啦", null);
			dialog.show();

		} else {
			// The credentials and the remember-me flag go in the request body, which is why the
			// query arrays below are empty.
			setBodyParams(new String[] { "j_username", "j_password",
					"_spring_security_remember_me" }, new String[] {
					phonNumber, password, "true" });
			sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL
					+ "ajaxLoginProcess", new String[] {}, new String[] {},
					LOGIN, true);
		}
	}
}
