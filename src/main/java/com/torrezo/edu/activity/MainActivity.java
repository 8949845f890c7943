/*
 * Runs the home screen as five fragment tabs in a FragmentTabHost whose own tab strip is hidden;
 * five radio buttons in a bottom bar switch between them. Checking a button calls
 * onCheckedChanged, which shows the fragment with the matching tag and gives that button its
 * selected icon and color. It then restores the previously selected button from preButton and
 * preDrawable. Tab 1 needs a login, and a login-status broadcast makes the inner receiver reload
 * fragments that already exist. Other code can slide the bottom bar in and out through the static
 * instance; the screen also shows an unread-message badge on resume and exits only on a second
 * back press.
 */
package com.torrezo.edu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.activity.user.CircleMainFragment;
import com.torrezo.edu.activity.user.LearningInfoFragment;
import com.torrezo.edu.activity.user.LoginActivity;
import com.torrezo.edu.activity.user.MessCenterFragment;
import com.torrezo.edu.activity.user.MoreFragment;
import com.torrezo.edu.activity.user.PutRequireFragment;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.receiver.PushUtil;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends NetWorkActivity implements CompoundButton.OnCheckedChangeListener{

	private static final int AD_RESPONSE_MESSCOUNT = 2;
	/**
	 * Set in onCreate and returned by getInstance, so other code can reach this activity; it
	 * always holds the most recently created instance.
	 */
	public static MainActivity mainActivity;
	@ViewInject(R.id.main_msg_number)
	private TextView msgNumber;
	@ViewInject(R.id.main_bottom_layout)
	private LinearLayout bottomLayout;
	@ViewInject(R.id.main_tab)
	private RadioGroup mRadioGroup;
	@ViewInject(R.id.tab1)
	private RadioButton tab1;
	@ViewInject(R.id.tab2)
	private RadioButton tab2;
	@ViewInject(R.id.tab3)
	private RadioButton tab3;
	@ViewInject(R.id.tab4)
	private RadioButton tab4;
	@ViewInject(R.id.tab5)
	private RadioButton tab5;
	@ViewInject(android.R.id.tabhost)
	private FragmentTabHost tabHost;
	/**
	 * Tag of the tab whose button was last checked successfully, "tab1" to "tab5"; the same string
	 * goes to setCurrentTabByTag.
	 */
	public String whichTab = "";
	/**
	 * Fragment classes for the five tabs, filled by initFragments and handed to addTab, so they
	 * must be set before InitialTab runs.
	 */
	private Class<?> intentTab1;
	private Class<?> intentTab2;
	private Class<?> intentTab3;
	private Class<?> intentTab4;
	private Class<?> intentTab5;
	private SharedPreferences settings;
	/**
	 * preButton and preDrawable keep the last selected button and its unselected icon, so the next
	 * selection can restore that button's normal look.
	 */
	private RadioButton currentButton;
	private RadioButton preButton;
	private Drawable preDrawable;
	/**
	 * Zero-based position of the selected tab (tab1 = 0 to tab5 = 4); preIndex keeps the value it
	 * had before the latest change.
	 */
	private int currendIndex;//当前点击的index
	private int preIndex;
	private Animation showAnim;
	private Animation hideAnim;
	/**
	 * True while a show or hide animation of the bottom bar runs; it is set when the animation
	 * starts and cleared in onAnimationEnd.
	 */
	private boolean holdAnim;
	private ReloadDataReceiver receiver;
	private boolean isWaitingExit;
	
	private void initFragments() {
		intentTab1 = PutRequireFragment.class;
		
		intentTab2 = LearningInfoFragment.class;
		
		intentTab3 = CircleMainFragment.class;
		
		intentTab4 = MessCenterFragment.class;

		intentTab5 = MoreFragment.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters below: the fragment classes must exist before InitialTab adds tabs, and
		// the listeners must be attached before InitialSelectedTab checks a button, since only the
		// listener switches and styles the tab.
		super.onCreate(savedInstanceState);
		showAnim = AnimationUtils.loadAnimation(this, R.anim.show_popwindow);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_popwindow);
		mainActivity = this;
		setContentView(R.layout.activity_main);
		initFragments();
		InitialRadios();
		InitialTab();
		InitialSelectedTab();
		
		//极光推送
		if (JPushInterface.isPushStopped(this)) {
			// Push delivery is resumed only when it is found stopped, so each creation of this
			// screen turns a stopped service back on.
			JPushInterface.resumePush(this);
		}
			
		PushUtil.getInstance().setTag(this,"jpush_yzzx_key",null);
		// The receiver stays registered for the activity's whole life; onDestroy unregisters it
		// and needs this same instance.
		receiver = new ReloadDataReceiver();
		registerReceiver(receiver, new IntentFilter(Constant.ACTION_LOGIN_STATUS));
	}

	private void InitialRadios() {
		tab1.setOnCheckedChangeListener(this);
		tab2.setOnCheckedChangeListener(this);
		tab3.setOnCheckedChangeListener(this);
		tab4.setOnCheckedChangeListener(this);
		tab5.setOnCheckedChangeListener(this);
	}

	private void InitialTab() {
		// The real tab strip is hidden, so the radio buttons serve as the visible tab bar.
		// FragmentTabHost uses each tab's tag as its fragment's tag, so these tags must match
		// those in setCurrentTabByTag and in ReloadDataReceiver.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.getTabWidget().setVisibility(View.GONE);
		tabHost.addTab(buildTabSpec("tab1", R.string.main_tab1,
				R.drawable.ic_empty), intentTab1, null);
		tabHost.addTab(buildTabSpec("tab2", R.string.main_tab2,
				R.drawable.ic_empty), intentTab2, null);
		tabHost.addTab(buildTabSpec("tab3", R.string.main_tab3,
				R.drawable.ic_empty), intentTab3, null);
		tabHost.addTab(buildTabSpec("tab4", R.string.main_tab4,
				R.drawable.ic_empty), intentTab4, null);
		tabHost.addTab(buildTabSpec("tab5", R.string.main_tab5,
				R.drawable.ic_empty), intentTab5, null);
	}

	// 默认选中哪个
	public void InitialSelectedTab() {
		// The start tab is fixed to "tab3", so only that branch runs; checking it fires
		// onCheckedChanged while preButton is still null, so nothing is restored.
		whichTab = "tab3";
		if (whichTab.equals("tab1")) {
			tab1.setChecked(true);
		} else if (whichTab.equals("tab2")) {
			tab2.setChecked(true);
		} else if (whichTab.equals("tab3")) {
			tab3.setChecked(true);
		} else if (whichTab.equals("tab4")) {
			tab4.setChecked(true);
		} else if (whichTab.equals("tab5")) {
			tab5.setChecked(true);
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon) {
		// The label and icon are required by the tab spec but never appear, because InitialTab
		// hides the tab widget.
		return tabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button is handled; the call for the button losing its check is
		// ignored, because the old button is restored through preButton.
		Resources resource = getResources();
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tab1:
				int colorTab1 ;
				Drawable topDrawTab1 ;
				// Tab 1 requires login. Without it, LoginActivity opens and tab1 is unchecked
				// again, while the shown content, preButton and the index fields stay unchanged;
				// so the other tabs restyle preButton only when it is not the tab just selected.
				if (!SharedPreferencesUtils.isLogin(mContext)) {
					ToastUtil.show(mContext, "您还没有登录，请先登录");
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					tab1.setChecked(false);
				} else {
					whichTab = "tab1";
					tabHost.setCurrentTabByTag("tab1");
					currentButton = tab1;
					topDrawTab1 = resource
							.getDrawable(R.drawable.main_tab1_select);
					colorTab1 = resource.getColor(R.color.main_bottom_text_select);

					currentButton.setTextColor(colorTab1);
					// setCompoundDrawables draws a drawable only within its bounds, so each icon
					// first gets bounds of its minimum size; without this the icon would not show.
					topDrawTab1.setBounds(0, 0,
							topDrawTab1.getMinimumWidth(),
							topDrawTab1.getMinimumHeight());
					currentButton.setCompoundDrawables(null, topDrawTab1, null,
							null);

					if (preButton != null) {
						int colorUnTab1 = resource
								.getColor(R.color.main_bottom_text_unselect);

						preButton.setTextColor(colorUnTab1);
						preDrawable.setBounds(0, 0,
								preDrawable.getMinimumWidth(),
								preDrawable.getMinimumHeight());
						preButton.setCompoundDrawables(null, preDrawable, null, null);
					}

					preButton = tab1;
					preDrawable = resource
							.getDrawable(R.drawable.main_tab1);

					preIndex = currendIndex;
					currendIndex = 0;
				}
				break;

			case R.id.tab2:

				whichTab = "tab2";
				tabHost.setCurrentTabByTag("tab2");
				currentButton = tab2;
				Drawable topDrawTab2 = resource
						.getDrawable(R.drawable.main_tab2_select);
				int colorTab2 = resource.getColor(R.color.main_bottom_text_select);

				currentButton.setTextColor(colorTab2);
				topDrawTab2.setBounds(0, 0, topDrawTab2.getMinimumWidth(),
						topDrawTab2.getMinimumHeight());
				currentButton.setCompoundDrawables(null, topDrawTab2, null, null);
				// Example: going from tab3 to tab2, preButton is tab3 and preDrawable is
				// main_tab3, so tab3 gets back its unselected color and icon; the identity check
				// skips this when the same button is reported again.
				if (preButton != null && preButton != currentButton) {
					int colorUnTab2 = resource
							.getColor(R.color.main_bottom_text_unselect);

					preButton.setTextColor(colorUnTab2);
					preDrawable.setBounds(0, 0, preDrawable.getMinimumWidth(),
							preDrawable.getMinimumHeight());
					preButton.setCompoundDrawables(null, preDrawable, null, null);
				}

				preButton = tab2;
				preDrawable = resource.getDrawable(R.drawable.main_tab2);

				// Example: with tab3 showing, currendIndex is 2; choosing tab2 makes preIndex 2
				// and currendIndex 1.
				preIndex = currendIndex;
				currendIndex = 1;

				break;

			case R.id.tab3:

				whichTab = "tab3";
				tabHost.setCurrentTabByTag("tab3");
				currentButton = tab3;
				Drawable topDrawTab3 = resource
						.getDrawable(R.drawable.main_tab3_select);
				int colorTab3 = resource.getColor(R.color.main_bottom_text_select);

				currentButton.setTextColor(colorTab3);
				topDrawTab3.setBounds(0, 0, topDrawTab3.getMinimumWidth(),
						topDrawTab3.getMinimumHeight());
				currentButton.setCompoundDrawables(null, topDrawTab3, null, null);
				if (preButton != null && preButton != currentButton) {
					int colorUnTab3 = resource
							.getColor(R.color.main_bottom_text_unselect);

					preButton.setTextColor(colorUnTab3);
					preDrawable.setBounds(0, 0, preDrawable.getMinimumWidth(),
							preDrawable.getMinimumHeight());
					preButton.setCompoundDrawables(null, preDrawable, null, null);
				}

				preButton = tab3;
				preDrawable = resource.getDrawable(R.drawable.main_tab3);

				preIndex = currendIndex;
				currendIndex = 2;
				break;

			case R.id.tab4:// 我的消息

				whichTab = "tab4";
				tabHost.setCurrentTabByTag("tab4");
				currentButton = tab4;
				Drawable topDrawTab4 = resource
						.getDrawable(R.drawable.main_tab4_select);
				int colorTab4 = resource.getColor(R.color.main_bottom_text_select);

				currentButton.setTextColor(colorTab4);
				topDrawTab4.setBounds(0, 0, topDrawTab4.getMinimumWidth(),
						topDrawTab4.getMinimumHeight());
				currentButton.setCompoundDrawables(null, topDrawTab4, null, null);
				if (preButton != null && preButton != currentButton) {
					int colorUnTab4 = resource
							.getColor(R.color.main_bottom_text_unselect);

					preButton.setTextColor(colorUnTab4);
					preDrawable.setBounds(0, 0, preDrawable.getMinimumWidth(),
							preDrawable.getMinimumHeight());
					preButton.setCompoundDrawables(null, preDrawable, null, null);
				}

				preButton = tab4;
				preDrawable = resource.getDrawable(R.drawable.main_tab4);

				preIndex = currendIndex;
				currendIndex = 3;


				break;

			case R.id.tab5:
				whichTab = "tab5";
				tabHost.setCurrentTabByTag("tab5");
				currentButton = tab5;
				Drawable topDrawTab5 = resource
						.getDrawable(R.drawable.main_tab5_select);
				int colorTab5 = resource.getColor(R.color.main_bottom_text_select);

				currentButton.setTextColor(colorTab5);
				topDrawTab5.setBounds(0, 0, topDrawTab5.getMinimumWidth(),
						topDrawTab5.getMinimumHeight());
				currentButton.setCompoundDrawables(null, topDrawTab5, null, null);
				if (preButton != null && preButton != currentButton) {
					int colorUnTab5 = resource
							.getColor(R.color.main_bottom_text_unselect);

					preButton.setTextColor(colorUnTab5);
					preDrawable.setBounds(0, 0, preDrawable.getMinimumWidth(),
							preDrawable.getMinimumHeight());
					preButton.setCompoundDrawables(null, preDrawable, null, null);
				}

				preButton = tab5;
				preDrawable = resource.getDrawable(R.drawable.main_tab5);

				preIndex = currendIndex;
				currendIndex = 4;

				break;

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent after the framework has handled it.
		MobclickAgent.onPause(this);
	}

	/**
	 * Left empty, because this class sends no request of its own and so has no result to handle.
	 */
	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
	}

	@Override
	protected void onFailure(String result, int where) {
	}

	/**
	 * Returns null before the first onCreate.
	 */
	public static MainActivity getInstance() {
			return mainActivity;
	}

	/** 显示底部的布局 */
	public void setBottomShow() {
		// Acts only when the bar is GONE, so calls while it is shown do nothing. The bar becomes
		// visible as the slide-in starts, so the animation is drawn.
		if (bottomLayout.getVisibility() == View.GONE) {
			holdAnim = true;
			bottomLayout.startAnimation(showAnim);
			showAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					bottomLayout.setVisibility(View.VISIBLE);
					holdAnim = false;
				}
			});
		}	
	}

	/** 隐藏底部布局 */
	public void setBottomHide() {
		// Acts only when the bar is VISIBLE. The bar stays visible while the slide-out plays and
		// is set to GONE at its end, so it leaves the layout only after the animation.
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			holdAnim = true;
			hideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottomLayout.setVisibility(View.GONE);
					holdAnim = false;
				}
			});
			bottomLayout.startAnimation(hideAnim);
		}
	}

	/**
	 * True from the start of a show or hide animation until its end.
	 */
	public boolean isHoldAnim() {
		return holdAnim;
	}

	public void setHoldAnim(boolean holdAnim) {
		this.holdAnim = holdAnim;
	}

	

	
	/**
	 * 两次退出提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within 2000 ms closes every activity through finishAll. The first
		// press shows a hint and arms isWaitingExit, which a new Timer clears after 2 s before it
		// stops its own thread. Back is always consumed; other keys go to the superclass.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit = false;			
				YzzxApplication.getInstance().finishAll();
			} else {
				Toast.makeText(this, getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
						timer.cancel();
					}
				}, 2000);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * Reloads the tabs whose fragments exist. FragmentTabHost creates a fragment only when its tab
	 * is first shown, so tabs never visited give null and are skipped; tab4 is not reloaded here.
	 */
	private class ReloadDataReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			FragmentManager mManager = getSupportFragmentManager();
			PutRequireFragment putRequireFragment = (PutRequireFragment) mManager.findFragmentByTag("tab1");
			if (putRequireFragment != null) {
				putRequireFragment.reloadData();
			}
			LearningInfoFragment learnFragment = (LearningInfoFragment) mManager.findFragmentByTag("tab2");
			if (learnFragment != null) {
				learnFragment.reloadData();
			}
			CircleMainFragment circleFragment = (CircleMainFragment) mManager.findFragmentByTag("tab3");
			if (circleFragment != null) {
				circleFragment.reloadData();
			}
			MoreFragment moreFragment = (MoreFragment) mManager.findFragmentByTag("tab5");
			if (moreFragment != null) {
				moreFragment.reloadData();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The unread count is read from preferences on every resume, so the badge follows changes
		// made while away. Zero hides the badge with INVISIBLE, which keeps its space; a count of
		// 3 shows "3".
		if (SharedPreferencesUtils.getMsgNum(this) == 0) {
			msgNumber.setVisibility(View.INVISIBLE);
		} else {
			msgNumber.setVisibility(View.VISIBLE);
			msgNumber.setText(SharedPreferencesUtils.getMsgNum(this) + "");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	
}
