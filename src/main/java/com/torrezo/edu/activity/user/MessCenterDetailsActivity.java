/*
 * Shows the message center detail screen with a title and a back button; it hides the empty-state
 * overlay on any successful reply and shows a load-failure message on a failed one.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;

import org.json.JSONObject;

public class MessCenterDetailsActivity extends NetWorkActivity {

	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messcenter_details);
	}

	@Override
	protected void setupData() {
		setText(true, "消息中心");
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// Any reply code hides the overlay, and the result itself is not read.
		overTagView.setVisibility(View.GONE);
	}

	@Override
	protected void onFailure(String result, int where) {
		overTagText.setText("数据加载失败，请稍后重试!");
	}

	@OnClick(R.id.back_layout)
	public void doBack(View view) {
		finish();
	}

}
