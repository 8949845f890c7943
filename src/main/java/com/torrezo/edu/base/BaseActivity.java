/*
 * Base for the app's activities: each one is kept in the application's activities collection from
 * onCreate until onDestroy, and resume and pause are reported to MobclickAgent. Inside
 * setContentView the shared title-bar views and the no-content view are found before xUtils
 * injection runs. The title helpers then touch only views the current layout actually contains, so
 * each is a no-op when its id is missing.
 */
package com.torrezo.edu.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类：注入视图、标题栏
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Context mContext = this;
	/** 暂无内容布局 */
	protected View overTagView;
	private TextView titleText;
	private ImageView leftIcon;
	private ImageView rightIcon;
	private TextView rightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the remove in onDestroy, so the application holds every live activity
		// between those two calls.
		YzzxApplication.getInstance().activities.add(this);
	}

	/**
	 * The title bar is looked up before injecting, so a subclass's own @OnClick on leftLayout
	 * replaces the default finish.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		overTagView = findViewById(R.id.over_tag_layout);
		titleText = (TextView) findViewById(R.id.title_tv_title);
		leftIcon = (ImageView) findViewById(R.id.title_iv_left);
		rightIcon = (ImageView) findViewById(R.id.title_iv_rigth);
		rightText = (TextView) findViewById(R.id.title_tv_rigth);
		// A layout without leftLayout gets no back behaviour; with one, the default click finishes
		// the activity.
		View leftLayout = findViewById(R.id.leftLayout);
		if (leftLayout != null) {
			leftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		ViewUtils.inject(this);
	}

	/** 标题 */
	public void setText(boolean show, String text) {
		// All four title setters follow this pattern: the text or icon is set even when show is
		// false, so only a later visibility change is needed to reveal it; a null view means the
		// layout had no such id.
		if (titleText != null) {
			titleText.setText(text);
			titleText.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setLeftIC(boolean show, int resId) {
		if (leftIcon != null) {
			leftIcon.setImageResource(resId);
			leftIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setRigthIC(boolean show, int resId) {
		if (rightIcon != null) {
			rightIcon.setImageResource(resId);
			rightIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setRightText(boolean show, String text) {
		if (rightText != null) {
			rightText.setText(text);
			rightText.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YzzxApplication.getInstance().activities.remove(this);
	}
}
