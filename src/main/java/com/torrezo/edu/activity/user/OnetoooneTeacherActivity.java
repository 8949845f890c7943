/*
 * Shows a paged, pull-to-refresh list of one-to-one teachers that can be narrowed by keyword and
 * by area, subject, grade and sex. setupData fires three requests for the filter option lists,
 * builds the sex options locally and asks for the first page. Every response comes back through
 * onSuccess or onFailure, told apart by its where code. The option lists go to
 * SearchTeacherActivity, and its result, like a keyword search or a pull-down, resets the page
 * counter, empties the adapter and reloads from page one, while a pull-up appends the next page.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.OnetooneTeacherAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.teacher.OtoTeacherInfo;
import com.torrezo.edu.entity.teacher.OtoTeacherItem;
import com.torrezo.edu.entity.video.SelectItem;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 
 * @ClassName: OnetoooneTeacherActivity.java
 * @Description: 一对一老师查询页面
*/
public class OnetoooneTeacherActivity extends NetWorkActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	/**
	 * Request code for the filter screen, kept apart from the where codes 1 to 4 used for network
	 * responses.
	 */
	private final static int RESPONSE_FILTER = 5;

	/**
	 * Where codes: the teacher page is 1, and the area, subject and grade lists follow as 2, 3 and
	 * 4.
	 */
	private final static int RESPONSE_TEACHERINFO = 1;
	private final static int RESPONSE_FILTER_AREA = RESPONSE_TEACHERINFO + 1;
	private final static int RESPONSE_FILTER_SUBJECT = RESPONSE_FILTER_AREA + 1;
	private final static int RESPONSE_FILTER_GRADE = RESPONSE_FILTER_SUBJECT + 1;

	/**
	 * Values of the type parameter sent to jh_constant to fetch the area and grade option lists.
	 */
	private final static String TYPE_AREA = "4";
	private final static String TYPE_GRADE = "2";

	private UserJsonParse parse;
	@ViewInject(R.id.onetoone_teacher_list)
	private PullToRefreshListView mPullToRefreshLV;
	private ListView mPullListView;
	private OnetooneTeacherAdapter mAdapter;
	@ViewInject(R.id.search_edittext)
	private EditText search_edittext;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	/**
	 * Holds only the items of the latest page; the adapter is what accumulates rows across pages.
	 */
	private List<OtoTeacherItem> mItems;
	/**
	 * Last parsed page response; its total is compared with the adapter's row count to tell when
	 * every teacher has been loaded.
	 */
	private OtoTeacherInfo mOtoTeacherInfo;

	private ArrayList<SelectItem> mAreaList;
	private ArrayList<SelectItem> mGradeList;
	private ArrayList<SelectItem> mSubjectList;
	private ArrayList<SelectItem> mSexList;

	/**
	 * Current query; an empty string means no keyword or no filter. The ids are the ones chosen on
	 * SearchTeacherActivity.
	 */
	private String keyword = "";
	private String pid = "";
	private String sid = "";
	private String gid = "";
	private String sexid = "";

	/**
	 * Next page to request: requestTeacherInfoList sends the value and then increments it, so
	 * after the first request it reads 2.
	 */
	private int pagenumber = 1;
	private int pagesize = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onetoone_teacher);

		mPullListView = mPullToRefreshLV.getRefreshableView();
		mPullListView.setSelector(R.drawable.messcenter_item_selector);
		mPullToRefreshLV.setOnRefreshListener(this);
		// BOTH enables pull-down to reload from the start and pull-up to load more.
		mPullToRefreshLV.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);

		mItems = new ArrayList<OtoTeacherItem>();
		mAdapter = new OnetooneTeacherAdapter(this, mItems);
		mPullToRefreshLV.setAdapter(mAdapter);
		mPullListView.setOnItemClickListener(this);
	}

	@Override
	protected void setupData() {
		setText(true, "一对一讲师");
		parse = new UserJsonParse();
		requestTeacherFilter();
		requestTeacherInfoList(true);
	}

	private void requestTeacherFilter() {
		// 区域
		sendConnection(Constant.BASE_URL + "jh_constant",
				new String[] { "type" }, new String[] { TYPE_AREA },
				RESPONSE_FILTER_AREA, true);

		// 年级
		sendConnection(Constant.BASE_URL + "jh_constant",
				new String[] { "type" }, new String[] { TYPE_GRADE },
				RESPONSE_FILTER_GRADE, true);

		// 科目
		sendConnection(Constant.BASE_URL + "jo_subject", new String[] {},
				new String[] {}, RESPONSE_FILTER_SUBJECT, true);

		// The sex options need no request; they are built here with fixed ids, none of them
		// preselected.
		mSexList = new ArrayList<SelectItem>();
		SelectItem mMan = new SelectItem();
		mMan.setItem("12", "男", false);
		mSexList.add(mMan);

		SelectItem mWoman = new SelectItem();
		mWoman.setItem("13", "女", false);
		mSexList.add(mWoman);
	}

	private void requestTeacherInfoList(boolean isShow) {
		// Post-increment: with pagenumber 3 the request carries pn=3 and the field becomes 4,
		// ready for the next pull-up; onFailure undoes the step.
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL
				+ "jo_query", new String[] { "keyword", "pid", "sid", "gid",
				"sex", "pn", "ps" }, new String[] { keyword, pid, sid, gid,
				sexid, pagenumber++ + "", pagesize + "" },
				RESPONSE_TEACHERINFO, isShow);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// Any success hides the error overlay, including a filter-list response.
		overTagView.setVisibility(View.GONE);
		switch (where) {
		case RESPONSE_TEACHERINFO:
			mOtoTeacherInfo = parse.getTeacherInfos(result);
			mItems = mOtoTeacherInfo.getItems();
			// Rows are appended, so a fresh search depends on initdatalist having cleared the
			// adapter first.
			mAdapter.appendToList(mItems);
			mPullToRefreshLV.onRefreshComplete();
			break;
		case RESPONSE_FILTER_AREA: {
			mAreaList = parse.getSearchFilter(result);
			break;
		}
		case RESPONSE_FILTER_SUBJECT: {
			mSubjectList = parse.getSearchFilter(result);
			break;

		}
		case RESPONSE_FILTER_GRADE: {
			mGradeList = parse.getSearchFilter(result);
			break;

		}
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		overTagText.setText("数据加载失败，请稍后重试!");
		if (where == RESPONSE_TEACHERINFO) {
			// the failed page is asked for again on the next pull
			pagenumber--;
			// with no teachers shown, the overlay tells why; rows already shown stay usable
			if (mAdapter.getCount() == 0) {
				overTagView.setVisibility(View.VISIBLE);
			}
			mPullToRefreshLV.onRefreshComplete();
		}
	}

	@OnClick(R.id.head_back_btn)
	public void doBack(View view) {
		finish();
	}

	@OnClick(R.id.head_other_btn)
	public void doSearchFilter(View view) {
		// The option lists are passed as they stand; a list whose request has not yet succeeded is
		// still null.
		Intent intent = new Intent(this, SearchTeacherActivity.class);
		intent.putParcelableArrayListExtra("area_list_key", mAreaList);
		intent.putParcelableArrayListExtra("subject_list_key", mSubjectList);
		intent.putParcelableArrayListExtra("grade_list_key", mGradeList);
		intent.putParcelableArrayListExtra("sex_list_key", mSexList);
		// The current selections go along so the filter screen can start from them.
		intent.putExtra("selected_id_area", pid);
		intent.putExtra("selected_id_subject", sid);
		intent.putExtra("selected_id_grade", gid);
		intent.putExtra("selected_id_sex", sexid);
		startActivityForResult(intent, RESPONSE_FILTER);
	}

	@OnClick(R.id.search_btn)
	public void doSearch(View view) {
		// An empty box clears the keyword, so the search falls back to the whole list under the
		// current filters.
		String keyword = search_edittext.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			keyword = "";
		}
		this.keyword = keyword;
		initdatalist();
	}

	private void initdatalist() {
		// Page 1 must be set before the request, and the adapter is cleared so the new results do
		// not append to the old rows.
		pagenumber = 1;
		mAdapter.clear();
		requestTeacherInfoList(false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		initdatalist();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page is requested before the check; the toast compares the total from the last
		// response with the rows already shown, e.g. total 16 and 16 rows after two pages of 8.
		requestTeacherInfoList(false);
		if (mOtoTeacherInfo != null && mAdapter != null) {
		    int count = mOtoTeacherInfo.getTotal();
			if (count == mAdapter.getCount()) {
				ToastUtil.show(this, "已加载全部！");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions in the refreshable ListView count the pull-to-refresh header row first, so
		// list position 1 is adapter item 0.
		OtoTeacherItem mTeacherInfo = mAdapter
				.getItem(position - 1);
		Intent mIntent = new Intent(this, TeacherInfoDetailsActivity.class);
		mIntent.putExtra("mid", mTeacherInfo.getId()+"");
		startActivity(mIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts on any returned intent with data, whatever the request code. Each id read here
		// replaces the stored filter (null if that extra is absent), and the list reloads from
		// page one.
		if (data != null) {
			String pid = data.getStringExtra("id_area");
			String sid = data.getStringExtra("id_subject");
			String gid = data.getStringExtra("id_grade");
			String sexid = data.getStringExtra("id_sex");
			this.pid = pid;
			this.sid = sid;
			this.gid = gid;
			this.sexid = sexid;
			initdatalist();
		}
	}
}
