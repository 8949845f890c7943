/*
 * Filter screen for videos: the caller passes three option lists (class kind, level, knowledge
 * category), the ids to preselect and a page cid. The choices cascade, so picking a new level
 * clears the knowledge list and reloads class kinds, and picking a new class kind reloads the
 * knowledge list. onSuccess refills the matching list and rebuilds its adapter. Picking a
 * knowledge item ends the screen with RESULT_OK, the selected ids and the lists. A keyword search
 * returns RESULT_SEARCH_KEYWORD and the other option returns RESULT_SEARCH_FREE. The checkbox
 * state is persisted in shared preferences under "ShowFillterDialog".
 */
package com.torrezo.edu.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.SelectItemAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.custom.selectview.CustomSelectView;
import com.torrezo.edu.custom.selectview.OnItemClickListener;
import com.torrezo.edu.entity.video.SelectItem;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 筛选的界面
 */
public class SearchVideoActivity extends NetWorkActivity {

	@ViewInject(R.id.search_edittext)
	private EditText searchedittext;
	@ViewInject(R.id.search_btn)
	private Button searchbtn;

	@ViewInject(R.id.classkind_view)
	private CustomSelectView mClassKindSelectView;
	@ViewInject(R.id.classkind_layout)
	private LinearLayout mclasskindLayout;
	@ViewInject(R.id.level_view)
	private CustomSelectView mLevelSelectView;
	@ViewInject(R.id.level_layout)
	private LinearLayout mLevelLayout;
	@ViewInject(R.id.knowkind_view)
	private CustomSelectView mKnowSelectView;
	@ViewInject(R.id.knowkind_layout)
	private LinearLayout mKnowLayout;
	@ViewInject(R.id.select_other_checkbox)
	private CheckBox mCheckBox;

	/**
	 * Taken from the intent and changed in place: selection flags are set on their items and
	 * reloads replace their contents.
	 */
	private ArrayList<SelectItem> mClassKindList;
	private List<SelectItem> mLevelList;
	private ArrayList<SelectItem> mKnowList;

	private SelectItemAdapter mClassKindAdapter;
	private SelectItemAdapter mLevelAdapter;
	private SelectItemAdapter mKnowAdapter;

	/**
	 * Result extras and result codes the caller reads after this screen finishes.
	 */
	public static final String ID_CLASSKIND = "id_classkind";
	public static final String ID_LEVEL = "id_level";
	public static final String ID_KNOW = "id_know";
	public static final int RESULT_SEARCH_KEYWORD = 1;
	public static final int RESULT_SEARCH_FREE = 2;
	public static final String SEARCH_KEYWORD = "search_keyword";

	/**
	 * Intent extras naming the ids to mark as selected on entry.
	 */
	public static final String SELECTED_ID_CLASSKIND = "selected_id_classkind";
	public static final String SELECTED_ID_LEVEL = "selected_id_level";
	public static final String SELECTED_ID_KNOW = "selected_id_know";
	
	/**
	 * Request ids that onSuccess uses to route each reply to the list it refills.
	 */
	private static final int REQUEST_FILTER_KNOW = 1;
	private static final int REQUEST_FILTER_CLASSKIND = 2;
	
	private UserJsonParse parse;
	public static final String KEY_CLASSKIND_LIST = "classkind_list_key";
	public static final String KEY_LEVEL_LIST = "level_list_key";
	public static final String KEY_KNOW_LIST = "know_list_key";

	/**
	 * Sent as cid in both filter requests; the -1 is always replaced in onCreate, where a missing
	 * extra gives 0.
	 */
	private int pagecid = -1;
	/**
	 * Ids of the most recently tapped items, sent as sid and gid in the filter requests.
	 */
	private String selectedIdClasskind = "";
	private String selectedIdLevel = "";
	private String selectedIdKnow = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parse = new UserJsonParse();

		// Missing extras give null, which is replaced with empty lists below.
		mClassKindList = getIntent().getParcelableArrayListExtra(
				KEY_CLASSKIND_LIST);
		mLevelList = getIntent().getParcelableArrayListExtra(KEY_LEVEL_LIST);
		mKnowList = getIntent().getParcelableArrayListExtra(KEY_KNOW_LIST);

		selectedIdClasskind = getIntent().getStringExtra(SELECTED_ID_CLASSKIND);
		selectedIdLevel = getIntent().getStringExtra(SELECTED_ID_LEVEL);
		selectedIdKnow = getIntent().getStringExtra(SELECTED_ID_KNOW);

		pagecid = getIntent().getIntExtra("pagecid", 0);

		setContentView(R.layout.activity_select_itemvideo);

		setText(true, "清华视频");

		if (null == mClassKindList) {
			mClassKindList = new ArrayList<SelectItem>();
		}
		// An empty list hides its section; onSuccess makes the section visible again after a
		// reload.
		if(mClassKindList.size() == 0){
			mclasskindLayout.setVisibility(View.GONE);
		}
		// Every item whose id equals the preselected id is marked selected.
		if (!TextUtils.isEmpty(selectedIdClasskind)) {
			for (int i = 0; i < mClassKindList.size(); i++) {
				SelectItem item = mClassKindList.get(i);
				String itemId = item.getId();
				if (itemId.equals(selectedIdClasskind)) {
					mClassKindList.get(i).setSelect(true);
				}
			}
		}

		if (null == mLevelList) {
			mLevelList = new ArrayList<SelectItem>();
		}
		if(mLevelList.size() == 0){
			mLevelLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(selectedIdLevel)) {
			for (int i = 0; i < mLevelList.size(); i++) {
				SelectItem item = mLevelList.get(i);
				String itemId = item.getId();
				if (itemId.equals(selectedIdLevel)) {
					mLevelList.get(i).setSelect(true);
				}
			}
		}

		if (null == mKnowList) {
			mKnowList = new ArrayList<SelectItem>();
		}
		if(mKnowList.size() == 0){
			mKnowLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(selectedIdKnow)) {
			for (int i = 0; i < mKnowList.size(); i++) {
				SelectItem item = mKnowList.get(i);
				String itemId = item.getId();
				if (itemId.equals(selectedIdKnow)) {
					mKnowList.get(i).setSelect(true);
				}
			}
		}

		mClassKindAdapter = new SelectItemAdapter(this, mClassKindList);
		mClassKindSelectView.setAdapter(mClassKindAdapter);
		mClassKindSelectView.setOnItemClickListener(classKindClickListener);

		mLevelAdapter = new SelectItemAdapter(this, mLevelList);
		mLevelSelectView.setAdapter(mLevelAdapter);
		mLevelSelectView.setOnItemClickListener(levelClickListener);

		mKnowAdapter = new SelectItemAdapter(this, mKnowList);
		mKnowSelectView.setAdapter(mKnowAdapter);
		mKnowSelectView.setOnItemClickListener(knowClickListener);

		// Restores the checkbox before its listener is attached, so the restore does not write the
		// preference back.
		boolean isShow = (Boolean) SharedPreferencesUtils.getParam(mContext,"ShowFillterDialog",false);
		if(isShow){
			mCheckBox.setChecked(true);
		}
		
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				SharedPreferencesUtils.setParam(mContext,"ShowFillterDialog",isChecked);
			}
		});
		
	}
	
	

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torrezo.edu.base.NetWorkActivity#onSuccess(org.json.JSONObject,
	 *      int, boolean)
	 */
	@Override
	protected void onSuccess(JSONObject json, int where,
			boolean fromCache) {
		LogUtils.e("onSuccess。。。");
		switch (where) {
		// Reloads fill the same list objects that the click listeners read, then bind a fresh
		// adapter and listener to the view.
		case REQUEST_FILTER_CLASSKIND:
			mclasskindLayout.setVisibility(View.VISIBLE);
			mClassKindList.clear();
			mClassKindList.addAll(parse.getSearchFilterClass(json));
			mClassKindAdapter = new SelectItemAdapter(this, mClassKindList);
			mClassKindSelectView.setAdapter(mClassKindAdapter);
			mClassKindSelectView.setOnItemClickListener(classKindClickListener);
			LogUtils.e("onSuccess:"+mClassKindAdapter.getCount());
			break;
		case REQUEST_FILTER_KNOW:
			mKnowLayout.setVisibility(View.VISIBLE);
			mKnowList.clear();
			mKnowList.addAll(parse.getSearchFilterKnow(json));
			mKnowAdapter = new SelectItemAdapter(this, mKnowList);
			mKnowSelectView.setAdapter(mKnowAdapter);
			mKnowSelectView.setOnItemClickListener(knowClickListener);
			LogUtils.e("onSuccess:"+mKnowAdapter.getCount());
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for the class kinds of the current level, with the page cid as cid and the level id as
	 * sid.
	 */
	private void getFGrade() {
		sendConnection(Constant.BASE_URL + "jv_grade",
				new String[] { "cid", "sid" }, new String[] { pagecid + "",
						selectedIdLevel }, REQUEST_FILTER_CLASSKIND, true);
	}

	/**
	 * Asks for knowledge categories, adding the selected class kind id as gid to the cid and level
	 * id.
	 */
	private void getFKnows() {
		sendConnection(Constant.BASE_URL + "jv_category", new String[] { "cid",
				"sid", "gid" }, new String[] { pagecid + "", selectedIdLevel,
				selectedIdClasskind }, REQUEST_FILTER_KNOW, true);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torrezo.edu.base.NetWorkActivity#onFailure(java.lang.String, int)
	 */
	@Override
	protected void onFailure(String result, int where) {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torrezo.edu.base.NetWorkActivity#setupData()
	 */
	@Override
	protected void setupData() {

	}

	/**
	 * Single-choice handlers: each clears every flag in its list, marks the tapped item and pushes
	 * the list to its adapter.
	 */
	private OnItemClickListener classKindClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The id is stored before the request so getFKnows sends the newly tapped class kind.
			SearchVideoActivity.this.selectedIdClasskind = mClassKindList.get(
					position).getId();
			
			// Request Know List
			if (!mClassKindList.get(position).isSelect()) {
				getFKnows();
			}
			for (int i = 0; i < mClassKindList.size(); i++) {
				mClassKindList.get(i).setSelect(false);
			}
			mClassKindList.get(position).setSelect(true);
			mClassKindAdapter.setItemSelect(mClassKindList);
		}
	};

	private OnItemClickListener levelClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SearchVideoActivity.this.selectedIdLevel = mLevelList.get(position)
					.getId();

			// A new level empties the knowledge list at once so stale categories are not shown;
			// the class kind list is replaced only when the jv_grade reply arrives.
			if (!mLevelList.get(position).isSelect()) {
				mKnowList.clear();
				mKnowAdapter.notifyDataSetChanged();
				
				getFGrade();
				
			}
			for (int i = 0; i < mLevelList.size(); i++) {
				mLevelList.get(i).setSelect(false);
			}
			mLevelList.get(position).setSelect(true);
			mLevelAdapter.setItemSelect(mLevelList);
		}
	};

	private OnItemClickListener knowClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Picking a knowledge item is the final step and returns the result right away.
			for (int i = 0; i < mKnowList.size(); i++) {
				mKnowList.get(i).setSelect(false);
			}
			mKnowList.get(position).setSelect(true);
			mKnowAdapter.setItemSelect(mKnowList);

			Intent intent = new Intent();
			// The ids come from each adapter's current selection, and the class kind and knowledge
			// lists go back too, so the caller can pass them in again next time.
			intent.putExtra(ID_CLASSKIND, mClassKindAdapter.getSelectId());
			intent.putExtra(ID_KNOW, mKnowAdapter.getSelectId());
			intent.putExtra(ID_LEVEL, mLevelAdapter.getSelectId());
			intent.putParcelableArrayListExtra(KEY_CLASSKIND_LIST,
					mClassKindList);
			intent.putParcelableArrayListExtra(KEY_KNOW_LIST, mKnowList);
			setResult(RESULT_OK, intent);
			finish();

		}

	};

	@OnClick(R.id.tab_back_btn) 
	public void onBack(View v) {
		finish();
	}

	@OnClick(R.id.search_btn)
	public void doBtnSearch(View v) {
		// The keyword is trimmed first, so input of only spaces counts as empty.
		String searchKeyWord = searchedittext.getText().toString().trim();
		if (TextUtils.isEmpty(searchKeyWord)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入关键词！");
			dialog.show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(SEARCH_KEYWORD, searchKeyWord);
		setResult(RESULT_SEARCH_KEYWORD, intent);
		finish();
	}

	/**
	 * Returns RESULT_SEARCH_FREE with no extras.
	 */
	@OnClick(R.id.select_other_layout)
	public void doSelectOther(View v) {
		Intent intent = new Intent();
		setResult(RESULT_SEARCH_FREE, intent);
		finish();
		finish();
	}
}
