/*
 * Shows the lecturer's own centre. A GET to "ju_base" fills the phone and points labels and stores
 * phone, points and cash in fields that the exchange button later hands to ExchangeMoneyActivity
 * as extras. The request runs in setupData and again on resume while Constant.resetData is set. A
 * failed request shows the message and opens LoginActivity.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

/**
 * 讲师个人中心
 */
public class TeacherCenterActivity extends NetWorkActivity {

	private static final int MAIN = 1;
	@ViewInject(R.id.phone_number)
	private TextView phoneNumber;
	@ViewInject(R.id.credit)
	private TextView crEdit;
	/**
	 * Filled only by onSuccess; until the first response arrives these are null, and the exchange
	 * screen would receive null extras.
	 */
	private String cash;
	private String jifeng;
	private String phone;

	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	@ViewInject(R.id.over_tag_layout)
	private View overTagView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_center);
	}
	@Override
	protected void setupData() {
		setText(true, "讲师个人中心");
		sendConnection(Constant.BASE_URL + "ju_base", new String[]{}, new String[]{} ,MAIN, true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// The where code is not checked because MAIN is the only request here. optString yields an
		// empty string for a missing key, so the labels then show just their prefix.
		phone = result.optString("phone");
		jifeng = result.optString("jifeng");
		cash = result.optString("cash");
		phoneNumber.setText("手机号码：" + phone);
		crEdit.setText("当前积分：" + jifeng);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Constant.resetData){
			sendConnection(Constant.BASE_URL + "ju_base", new String[]{}, new String[]{} ,MAIN, true);
			// Cleared after sending, so the reload happens once per setting of the shared flag.
			Constant.resetData=false;
		}
	}
	
	@Override
	protected void onFailure(String result,int where) {
		ToastUtil.show(mContext, result);
		// Every failure sends the user to the login screen after the toast.
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.header_back_tv)
	public void doBack(View v) {
		finish();
	}

	@OnClick(R.id.cie_button)
	public void doCredit2Money(View v) {
		Intent intent = new Intent(this,ExchangeMoneyActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("jifeng", jifeng);
		intent.putExtra("cash", cash);
		startActivity(intent);
	}

	// 个人详情
	@OnClick(R.id.center_details)
	public void doInfoDetail(View v) {
		Intent intent = new Intent(this, TeacherInfoActivity.class);
		startActivity(intent);
	}

	// 修改密码
	@OnClick(R.id.center_password)
	public void doChangePassword(View v) {
		Intent intent = new Intent(this,ChangePasswordActivity.class);
		startActivity(intent);
	}
}
