/*
 * Lets the user edit one profile field whose title, field key and current value arrive as intent
 * extras, then posts the new value to the server. onCreate fills the title bar and editor; tapping
 * the right title text runs doSubmit, which validates the trimmed text and hands it to
 * getUpdataReq. A successful reply shows the server message and closes the screen, while a failure
 * only shows a toast and leaves the screen open for another try.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

/**
 * 用户个人信息修改界面
 */
public class UserInfoEditDescActivity extends NetWorkActivity {
	@ViewInject(R.id.edit_desc)
	private EditText edit;
	private String title="";
	private String key ="";
	private String value ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "desc" extra is shown first; a non-empty "value" extra at the end of onCreate
		// replaces it.
		String val = getIntent().getStringExtra("desc");
		setContentView(R.layout.user_info_descedit);
		title=getIntent().getExtras().getString("title");
		key = getIntent().getExtras().getString("key");
		value = getIntent().getExtras().getString("value");
		setLeftIC(true, R.drawable.back_button);
		setText(true, title);
		setRightText(true,"完成");
		edit.setText(val);
		if("qq".equals(key)){
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if (!TextUtils.isEmpty(value)) {
			edit.setText(value);
			// Puts the caret after the prefilled text so typing appends.
			edit.setSelection(edit.getText().length());
		}
	}  
	
	@OnClick(R.id.tab_back_btn) 
	public void doBack(View view){
		finish();
	}
	
	@OnClick(R.id.right_tv)
	public void doSubmit(View view){

		// This local shadows the field, so the field keeps the value the screen was opened with.
		String value = edit.getText().toString().trim();
		
		if(TextUtils.isEmpty(value)){
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦",null);
			dialog.setMessage("您还没与输入内容");
			dialog.show();
			return;
		}else if("nn".equals(key)){
			if(value.length() > 16){
				dialog.setModel(0);
				dialog.setLeftBtnListener("知道啦",null);
				dialog.setMessage("昵称过长");
				dialog.show();
				return;
			}
		}
		
		getUpdataReq(value);
	}
	
	private void getUpdataReq(String value) {		                   
		// The body carries the field key from the intent plus the edited value; request id 0 is
		// unused because onSuccess ignores where.
		setBodyParams(new String[]{"key","value"},new String[]{key,value });
		sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL+"ju_save2", new String[] {},new String[] {}, 0,true);
	}

	@Override
	protected void onSuccess(JSONObject json, int where, boolean fromCache) {
		String mess = json.optString("msg");
		ToastUtil.show(this, mess);
		finish();
	}

	@Override
	protected void onFailure(String result, int where) {
		ToastUtil.show(mContext, result);
	}
	
}
