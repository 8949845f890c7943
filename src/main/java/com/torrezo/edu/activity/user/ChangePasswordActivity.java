/*
 * Checks the old, new and confirmation password fields on the device and, only when all checks
 * pass, posts the old and new passwords to the "ju_uppwd" endpoint through the base class's
 * sendConnection. The server's reply comes back through onSuccess or onFailure. One CustomDialog,
 * created in onCreate, is reused to show every validation message.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CustomDialog;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

public class ChangePasswordActivity extends NetWorkActivity {


	@ViewInject(R.id.old_password)
	private EditText oldPassword;
	@ViewInject(R.id.new_password)
	private EditText newPassword;
	@ViewInject(R.id.re_newpassword)
	private EditText renewPassword;

	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	
	private CustomDialog dialog;

	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// The dialog is built once and reused by each failed check in doNext. Its left button is
		// labelled "知道啦" ("Got it") and is given a null listener.
		dialog = new CustomDialog(this);
		dialog.setModel(0);
		dialog.setLeftBtnListener("知道啦", null);
	}

	@Override
	protected void setupData() {
		setText(true, "修改密码");
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// The where code is ignored here because this screen sends only one kind of request. Any
		// success shows the server's "msg" field and closes the screen.
		ToastUtil.show(mContext, result.optString("msg"));
		finish();
	}

	@Override
	protected void onFailure(String result, int where) {
		ToastUtil.show(mContext, result);
		overTagText.setText("数据加载失败，请稍后重试!");
	}

	@OnClick(R.id.mTBack)
	public void doBack(View view) {
		finish();
	}

	@OnClick(R.id.set_next)
	public void doNext(View view) {
		// Input is trimmed before the checks, so surrounding spaces don't count toward the
		// minimum: " 12345 " becomes "12345", which has length 5 and is rejected.
		String oldPass = oldPassword.getText().toString().trim();
		String newPass = newPassword.getText().toString().trim();
		String rnewPass = renewPassword.getText().toString().trim();

		// Checks run in a fixed order and stop at the first failure, which shows its own message.
		// The request is sent only when every check passes.
		if (TextUtils.isEmpty(oldPass)) {
			dialog.setMessage("请输入旧密码");
			dialog.show();
		} else if (oldPass.length() < 6) {
			dialog.setMessage("旧密码长度至少6位");
			dialog.show();
		} else if (TextUtils.isEmpty(newPass)) {
			dialog.setMessage("请输入新密码");
			dialog.show();
		} else if (newPass.length() < 6) {
			dialog.setMessage("新密码长度至少6位");
			dialog.show();
		} else if (TextUtils.isEmpty(rnewPass)) {
			dialog.setMessage("请输入确认密码");
			dialog.show();
		} else if (rnewPass.length() < 6) {
			dialog.setMessage("确认密码长度至少6位");
			dialog.show();
		}else if(newPass.length() != rnewPass.length()){
			dialog.setMessage("新密码与确认密码长度不一致");
			dialog.show();
		}else if (!newPass.equals(rnewPass)) {
			dialog.setMessage("新密码与确认密码输入不一致");
			dialog.show();
		} else {
			// The body fields are set before sendConnection is called. The call itself passes
			// empty query arrays and where code 1.
			setBodyParams(new String[] { "oldpwd", "newpwd" }, new String[] {
					oldPass, newPass });
			sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "ju_uppwd",
					new String[] {}, new String[] {}, 1, true);
		}
	}
}
