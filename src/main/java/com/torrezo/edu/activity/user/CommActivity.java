/*
 * Collects a feedback text and a contact entry, checks that neither is empty, and posts both to
 * the jh_comment endpoint through the base class's sendConnection. A success response shows the
 * server's msg and closes the screen. A failure shows the error text and leaves the form open for
 * another try.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.util.ToastUtil;
import com.torrezo.edu.util.Utils;

import org.json.JSONObject;

public class CommActivity extends NetWorkActivity {

	@ViewInject(R.id.comm_ed_text)
	private EditText text;

	@ViewInject(R.id.comm_ed_qq)
	private EditText qqText;

	/**
	 * Request tag passed to sendConnection. The callbacks here ignore the returned where, because
	 * this is the only request the screen sends.
	 */
	private static final int COMM_SEND = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_act);

	}

	@Override
	protected void setupData() {
		setText(true, "意见反馈");
	}

	@OnClick(R.id.comm_send_tv)
	public void onSend(View view) {
		if (Utils.isEmpty(text.getText().toString())) {
			Toast.makeText(this, "请输入您的意见后，再提交。", Toast.LENGTH_SHORT).show();
		} else if (Utils.isEmpty(qqText.getText().toString())) {
			Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
		} else {
			// The body must be set before sendConnection because the query arrays passed there are
			// empty; the contact entry is sent under the key phone.
			setBodyParams(new String[] { "content", "phone" },
					new String[] { text.getText().toString(),
							qqText.getText().toString() });
			sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "jh_comment",
					new String[] {}, new String[] {}, COMM_SEND, true);
		}
	}

	@OnClick(R.id.navigation_back)
	public void doBack(View view) {
		finish();
	}

	@Override
	protected void onSuccess(JSONObject result, int where,
			boolean fromCache) {
		ToastUtil.show(mContext, result.optString("msg"));
		finish();
	}

	@Override
	protected void onFailure(String result, int where) {
		ToastUtil.show(mContext, result);
	}

}
