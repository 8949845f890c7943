/*
 * Shows the registration screen and sends the user on to UserRegisterActivity with an int "role"
 * extra. The register_student button passes 3 and the register_teacher button passes 2. Network
 * callbacks only change the over-tag overlay: it is hidden on success and shows an error text on
 * failure.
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

import org.json.JSONObject;

public class RegisterActivity extends NetWorkActivity {

	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void setupData() {
		setText(true, "注册");
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// The result, its request code and its cache flag are ignored; any successful response
		// just removes the overlay.
		overTagView.setVisibility(View.GONE);
	}

	@Override
	protected void onFailure(String result, int where) {
		// The overlay is left visible so that the error text can be seen.
		overTagText.setText("数据加载失败，请稍后重试!");
	}
	
	@OnClick(R.id.register_student)
	public void doRegSudent(View view){
		Intent intent = new Intent(this, UserRegisterActivity.class);
		intent.putExtra("role", 3);
		startActivity(intent);
	}
	
	@OnClick(R.id.register_teacher)
	public void doRegTeacher(View view){
		Intent intent = new Intent(this, UserRegisterActivity.class);
		intent.putExtra("role", 2);
		startActivity(intent);
	}
	
	@OnClick(R.id.title_back)
	public void doBack(View view){
		finish();
	}
}
