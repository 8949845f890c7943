/*
 * Hosts three video tabs in a ViewPager and keeps one search state per tab on the TabFragment
 * itself: a keyword, three filter ids (Gid, Sid, Catid) and a free-video flag. mCurrTab points at
 * the tab that the search bar acts on. Page changes, the filter screen's result and the popup menu
 * each update that tab and then rebuild the label in searchkeyword. The filter screen is
 * SearchVideoActivity, opened for result with the current tab's lists and ids; its result code
 * picks keyword, free-video or filter search, and the tab reloads from page 1. Network replies
 * arrive in onSuccess and are routed to the tabs by request code.
 */
package com.torrezo.edu.activity.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.activity.user.MVideoStudyActivity;
import com.torrezo.edu.activity.video.SearchVideoActivity;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.entity.video.SelectItem;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.PopupWindowUtil;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoFragmentActivity extends NetWorkActivity {

	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	@ViewInject(R.id.over_tag_layout)
	private View overTagView;

	@ViewInject(R.id.right_layout)
	private View rightView;

	@ViewInject(R.id.search_keyword)
	private TextView searchkeyword;

	private UserJsonParse parse;

	/**
	 * Request code for the filter screen; onActivityResult branches on resultCode and never
	 * compares this value.
	 */
	private static final int RESPONSE_FILTER = 5;

	/**
	 * Same list object as adapter.mFragments, so an index here is also a pager position.
	 */
	private ArrayList<Fragment> mFragments;

	public BasePageAdapter adapter;

	private TabPageIndicator indicator;

	private ViewPager pager;

	/**
	 * String tags handed to each tab; the _TG ints below carry the same numbers and are the ones
	 * matched against the request code in onSuccess.
	 */
	public static final String TAB_KNOWS = "74";

	public static final String TAB_STUDYS = "73";

	public static final String TAB_LEARN_EXP = "75";

	private static final int TAB_KNOWS_TG = 74;

	private static final int TAB_STUDYS_TG = 73;

	private static final int TAB_LEARN_EXP_TG = 75;

	private TabFragment mTabKnows;

	private TabFragment mTabStudys;

	private TabFragment mTabLearnexp;

	/**
	 * Tab that the search bar, filter screen and popup menu act on; starts as page 0 and is
	 * re-read from the pager on page change and before the filter screen opens.
	 */
	private TabFragment mCurrTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qinghua_video);
		adapter = new BasePageAdapter(this);
		mFragments = adapter.mFragments;

		mTabKnows = TabFragment.newInstance(this, TAB_KNOWS);
		mTabStudys = TabFragment.newInstance(this, TAB_STUDYS);
		mTabLearnexp = TabFragment.newInstance(this, TAB_LEARN_EXP);

		// Added before setAdapter so the pager sees all three pages at once; this order gives
		// positions 0, 1 and 2.
		adapter.addTab(mTabKnows);
		adapter.addTab(mTabStudys);
		adapter.addTab(mTabLearnexp);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		mCurrTab = (TabFragment) mFragments.get(0);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// The indicator takes over the pager's page-change callback and forwards it, so this
		// listener is set on the indicator rather than on the pager.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				mCurrTab = (TabFragment) mFragments.get(pager
						.getCurrentItem());
				// Label priority is free mode first, then keyword, then the filter ids.
				if (mCurrTab.isFee()) {
					setCurrSearchFillterFee();
				} else {
					if (TextUtils.isEmpty(mCurrTab.getKeyword())) {
						String classid = mCurrTab.getGid();
						String levelid = mCurrTab.getSid();
						String knowid = mCurrTab.getCatid();
						setSearchFillter(classid, knowid, levelid);
					} else {
						searchkeyword.setText("关键词："
								+ mCurrTab.getKeyword());
					}
				}
				// 判断是否已经显示过
				if (!(Boolean) SharedPreferencesUtils.getParam(mContext,
						"ShowFillterDialog", false)) {
					// Until the ShowFillterDialog preference reads true, each page change opens
					// the filter screen for the newly shown tab.
					onShowFillterDialog();
				}
			}
		});
	}

	@Override
	protected void setupData() {
		setText(true, "清华视频");
		setRigthIC(true, R.drawable.button_title_more);
	}

	@Override
	protected void onSuccess(JSONObject result, int where,
			boolean fromCache) {
		// Codes 74, 73 and 75 carry one tab's video list; any other code is offered to all three
		// tabs' responseSearchFilter with the same code.
		if (where == TAB_KNOWS_TG) {
			mTabKnows.parseVideoInfo(result);
		} else if (where == TAB_STUDYS_TG) {
			mTabStudys.parseVideoInfo(result);
		} else if (where == TAB_LEARN_EXP_TG) {
			mTabLearnexp.parseVideoInfo(result);
		} else {
			mTabKnows.responseSearchFilter(result, where);
			mTabStudys.responseSearchFilter(result, where);
			mTabLearnexp.responseSearchFilter(result, where);
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		// Shown for any failed request, whatever its code.
		overTagText.setText("数据加载失败，请稍后重试!");
	}

	@OnClick(R.id.topback)
	public void doBack(View view) {
		finish();
	}

	@OnClick(R.id.filter_layout)
	public void doSearchFilter(View view) {
		onShowFillterDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, as after a plain back press from the filter screen, leaves the tab
		// untouched.
		if (data != null) {
			// The keyword and filter branches fall through to the shared reload at the bottom; the
			// free branch returns on its own.
			if (resultCode == SearchVideoActivity.RESULT_SEARCH_KEYWORD) {
				LogUtils.e("关键字搜索");
				String keyword = data.getStringExtra("search_keyword");
				// An empty keyword keeps the tab's old keyword, yet the reload below still runs.
				if (!TextUtils.isEmpty(keyword)) {
					mCurrTab.setKeyword(keyword);
					searchkeyword.setText("关键词：" + keyword);
				}
			} else if (resultCode == SearchVideoActivity.RESULT_SEARCH_FREE) {
				// Already in free mode, so nothing is reset or reloaded.
				if (mCurrTab.isFee()) {
					return;
				}
				mCurrTab.mCurrPag = 1;
				if (mCurrTab.getmVideoAdapter() != null) {
					mCurrTab.getmVideoAdapter().clear();
				}
				mCurrTab.setFee(true);
				setCurrSearchFillterFee();
				mCurrTab.loadFeeVideoInfo(true);
				return;
			} else {// 此为条件搜索
				LogUtils.e("条件搜索");
				String classid = data.getStringExtra("id_classkind");
				String knowid = data.getStringExtra("id_know");
				String levelid = data.getStringExtra("id_level");
				ArrayList<SelectItem> mKnowList = data
						.getParcelableArrayListExtra("know_list_key");

				ArrayList<SelectItem> mClassList = data
						.getParcelableArrayListExtra("classkind_list_key");
				// Clearing the keyword makes the label code use the filter ids from now on.
				mCurrTab.setKeyword("");
				mCurrTab.setGid(classid);
				mCurrTab.setSid(levelid);
				mCurrTab.setCatid(knowid);
				// The returned lists replace the tab's own only when present; no level list comes
				// back, so setSearchFillter looks levels up in the tab's existing list.
				if (mKnowList != null) {
					mCurrTab.setmKnowList(mKnowList);
				}
				if (mClassList!= null) {
					mCurrTab.setmClassKindList(mClassList);
				}
				setSearchFillter(classid, knowid, levelid);
			}
			// Shared reload for keyword and filter results: back to page 1, old rows cleared, free
			// mode off, then loadVideoInfo(true) runs with mCurrPag at 1.
			mCurrTab.mCurrPag = 1;
			if (mCurrTab.getmVideoAdapter() != null) {
				mCurrTab.getmVideoAdapter().clear();
			}
			mCurrTab.setFee(false);
			mCurrTab.loadVideoInfo(true);
		}
	}

	/**
	 * 点击搜索后,显示所选的筛选条件
	 */
	public void setSearchFillter(String classid, String knowid, String levelid) {
		// Ids are looked up in the current tab's lists and joined in class, level, know order,
		// with a space after each of the first two. Example: classid "3" naming "A", levelid empty
		// and knowid "9" naming "B" gives "A B". An id missing from its list still adds its space.
		StringBuffer mSb = new StringBuffer();
		if (!TextUtils.isEmpty(classid)) {
			mSb.append(getFillterStr(mCurrTab.getmClassKindList(),
					classid));
			mSb.append(" ");
		}
		if (!TextUtils.isEmpty(levelid)) {
			mSb.append(getFillterStr(mCurrTab.getmLeveList(),
					levelid));
			mSb.append(" ");
		}
		if (!TextUtils.isEmpty(knowid)) {
			mSb.append(getFillterStr(mCurrTab.getmKnowList(),
					knowid));
		}
		searchkeyword.setText(mSb.toString());
	}

	/**
	 * Linear search by id; the first match wins, and no match returns an empty string.
	 */
	private String getFillterStr(List<SelectItem> mItems, String id) {
		for (SelectItem s : mItems) {
			if (s.getId().equals(id)) {
				return s.getName();
			}
		}
		return "";
	}

	@OnClick(R.id.right_button)
	public void doMoreButton(View v) {
		// Entry order fixes the indexes in popItemClick: 0 is free video, 1 opens the video
		// package screen.
		PopupWindowUtil<String> util = new PopupWindowUtil<String>();
		List<String> tabs = new ArrayList<String>();
		tabs.add("免费视频");
		tabs.add("视频套餐");
		util.showActionWindow(rightView, mContext, tabs);
		util.setOnItemClickListener(new PopupWindowUtil.PopItemClickListener() {
			@Override
			public void popItemClick(int index) {
				switch (index) {
				// Same reset as the free branch of onActivityResult, but with no early return, so
				// it reloads even when the tab is already in free mode.
				case 0:
					mCurrTab.mCurrPag = 1;
					if (mCurrTab.getmVideoAdapter() != null) {
						mCurrTab.getmVideoAdapter().clear();
					}
					mCurrTab.setFee(true);
					setCurrSearchFillterFee();
					mCurrTab.loadFeeVideoInfo(true);
					break;
				case 1:
					startActivity(new Intent(VideoFragmentActivity.this,
							MVideoStudyActivity.class));
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Re-reads the pager position and rebuilds the label as onPageSelected does, minus the
	 * free-mode check.
	 */
	public void setCurrSearchFillter() {
		mCurrTab = (TabFragment) mFragments.get(pager.getCurrentItem());
		if (TextUtils.isEmpty(mCurrTab.getKeyword())) {
			String classid = mCurrTab.getGid();
			String levelid = mCurrTab.getSid();
			String knowid = mCurrTab.getCatid();
			setSearchFillter(classid, knowid, levelid);
		} else {
			searchkeyword.setText("关键词："
					+ mCurrTab.getKeyword());
		}
	}

	public void setCurrSearchFillterFee() {
		// Writes the label only in free mode; otherwise the label is left as it was.
		if (mCurrTab.isFee()) {
			searchkeyword.setText("免费视频");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 显示筛选弹出
	 */
	public void onShowFillterDialog() {
		// Refreshes mCurrTab first so that the filter screen and its later result belong to the
		// visible tab.
		mCurrTab = (TabFragment) mFragments.get(pager.getCurrentItem());
		Intent intent = new Intent(VideoFragmentActivity.this,
				SearchVideoActivity.class);
		intent.putParcelableArrayListExtra("classkind_list_key",
				mCurrTab.getmClassKindList());
		intent.putParcelableArrayListExtra("know_list_key",
				mCurrTab.getmKnowList());
		intent.putParcelableArrayListExtra("level_list_key",
				mCurrTab.getmLeveList());
		intent.putExtra("selected_id_classkind",
				mCurrTab.getGid());
		intent.putExtra("selected_id_level",
				mCurrTab.getSid());
		intent.putExtra("selected_id_know",
				mCurrTab.getCatid());
		// parseInt throws NumberFormatException if the tab tag is not a decimal string.
		intent.putExtra("pagecid",
				Integer.parseInt(mCurrTab.getTabtag()));
		// The answer arrives in onActivityResult.
		startActivityForResult(intent, RESPONSE_FILTER);
	}
}
