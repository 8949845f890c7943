/*
 * Settings screen: it checks for app updates through UmengUpdateAgent, opens the about page and
 * the feedback screen, shows the app version and logs the user out. The logout button is shown
 * only while SharedPreferencesUtils reports a logged-in user, and this is checked again in every
 * onResume.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.torrezo.edu.R;
import com.torrezo.edu.activity.WebActivity;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CustomDialog;
import com.torrezo.edu.receiver.PushUtil;
import com.torrezo.edu.util.SharedPreferencesUtils;

import org.json.JSONObject;

public class SettingActivity extends NetWorkActivity {

	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	@ViewInject(R.id.login_out)
	private Button loginBtn;
	@ViewInject(R.id.version)
	private TextView version;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}
	
	@OnClick(R.id.do_update)
    public void doUpdate(View view){
		// The progress dialog stays up until the update listener is called back, and it is
		// dismissed there whatever the status is.
		showDialog();
		// Auto popup is turned off, so an update dialog appears only through the explicit
		// showUpdateDialog call for status 0. Wi-Fi-only is also turned off, so the check runs on
		// any network.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);   
		// The listener is registered before update() is called, so the answer to this check goes
		// to it.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				dismissDialog();
				// A status other than 0 to 3 only dismisses the progress dialog and shows no
				// message.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(mContext, "暂时没有更新哦", Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(mContext);
	}
	
	@OnClick(R.id.about_us)
	public void aboult(View view){
		Intent intent=new Intent(this, WebActivity.class);
		intent.putExtra("title", "关于我们");
		// The title and a string type "3" are passed to WebActivity, which uses them to choose the
		// page.
		intent.putExtra("type", "3");
		startActivity(intent);		
	}

	@Override
	protected void setupData() {
		setText(true, "设置");
		// The label is "v" followed by the value PushUtil.GetVersion returns for this context.
		version.setText("v" + PushUtil.GetVersion(this));
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
	}

	@Override
	protected void onFailure(String result, int where) {
		overTagText.setText("数据加载失败，请稍后重试!");
	}
	
	@OnClick(R.id.title_back)
	public void doBack(View view){
		finish();
	}
	
	@OnClick(R.id.sec_item_sug)
	public void doCommit(View view){
		Intent intent = new Intent(this, CommActivity.class);
		startActivity(intent);
		
	}
	
    @OnClick(R.id.login_out)
	public void loginOut(View view){
		CustomDialog dialog = new CustomDialog(mContext);
		dialog.setMessage("您确定要退出吗？");
		dialog.setModel(2);
		dialog.setRightBtnListener("退出", new CustomDialog.DialogListener() {
			@Override
			public void doClickButton(Button btn, CustomDialog dialog) {
				//注销：先带着token发送，服务器才能作废它
				sendConnection(Constant.BASE_URL + "j_spring_security_logout", new String[]{"ajax"}, new String[]{"1"}, false);
				// After the logout request is sent, the stored token is cleared and the role is
				// reset to 0, so later isLogin checks see a logged-out user.
				SharedPreferencesUtils.setParam(mContext, "token", "");
				SharedPreferencesUtils.setParam(mContext, "role", 0);
				Constant.resetLoginState = true;
				// The broadcast goes out after the preferences are cleared, so any receiver of
				// ACTION_LOGIN_STATUS sees the logged-out state.
				finish();
				sendBroadcast(new Intent(Constant.ACTION_LOGIN_STATUS));
			}
		});
		dialog.setLeftBtnListener("取消", null);
		dialog.show();
	}

    @Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume rather than once in onCreate, so a login or logout made on
		// another screen is shown when the user comes back here.
		if(SharedPreferencesUtils.isLogin(mContext)){
			loginBtn.setVisibility(View.VISIBLE);
		} else {
			loginBtn.setVisibility(View.GONE);
		}
	}
}
