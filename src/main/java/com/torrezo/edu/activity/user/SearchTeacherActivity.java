/*
 * Shows a filter screen for searching teachers by area, subject, grade and sex, then returns the
 * chosen ids to the caller. The caller passes four Parcelable SelectItem lists under the KEY_*
 * extras and the current choices as string ids under the SELECTED_ID_* extras. onCreate puts a
 * "不限" entry with an empty id at index 0 of each list and marks the items that match the
 * preselected ids. Area is bound to a Spinner; the other three lists are bound to CustomSelectView
 * widgets through SelectItemAdapter. The search button finishes with RESULT_OK and the ID_*
 * extras, while back and cancel finish without setting a result.
 */
package com.torrezo.edu.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.SelectItemAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.custom.selectview.CustomSelectView;
import com.torrezo.edu.custom.selectview.OnItemClickListener;
import com.torrezo.edu.entity.video.SelectItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchTeacherActivity extends NetWorkActivity {

	/**
	 * Extras the caller fills with ArrayList<SelectItem> option lists; a missing extra becomes an
	 * empty list with only the "不限" entry.
	 */
	public static final String KEY_AREA_LIST = "area_list_key";
	public static final String KEY_SUBJECT_LIST = "subject_list_key";
	public static final String KEY_GRADE_LIST = "grade_list_key";
	public static final String KEY_SEX_LIST = "sex_list_key";

	/**
	 * String extras holding the already chosen id for each filter; null or empty means "不限" starts
	 * selected.
	 */
	public static final String SELECTED_ID_AREA = "selected_id_area";
	public static final String SELECTED_ID_SUBJECT = "selected_id_subject";
	public static final String SELECTED_ID_GRADE = "selected_id_grade";
	public static final String SELECTED_ID_SEX = "selected_id_sex";

	/**
	 * Result extras written by doSearch; choosing "不限" returns the empty string.
	 */
	public static final String ID_AREA = "id_area";
	public static final String ID_SUBJECT = "id_subject";
	public static final String ID_GRADE = "id_grade";
	public static final String ID_SEX = "id_sex";

	@ViewInject(R.id.area_layout)
	private LinearLayout mAreaLayout;
	@ViewInject(R.id.subject_layout)
	private LinearLayout mSubjectLayout;
	@ViewInject(R.id.grade_layout)
	private LinearLayout mGradeLayout;
	@ViewInject(R.id.sex_layout)
	private LinearLayout mSexLayout;

	@ViewInject(R.id.area_view)
	private Spinner mAreaSpinnerView;

	private SelectItemAdapter mAreaAdapter;
	@ViewInject(R.id.subject_view)
	private CustomSelectView mSubjectSelectView;
	private SelectItemAdapter mSubjectAdapter;

	@ViewInject(R.id.grade_view)
	private CustomSelectView mGradeSelectView;
	private SelectItemAdapter mGradeAdapter;

	@ViewInject(R.id.sex_view)
	private CustomSelectView mSexSelectView;
	private SelectItemAdapter mSexAdapter;

	/**
	 * These lists are shared by onCreate, the adapters, the click listeners and doSearch, so index
	 * 0 is always the inserted "不限" item and positions line up with the widgets.
	 */
	private List<SelectItem> mAreaList;
	private List<SelectItem> mSubjectList;
	private List<SelectItem> mGradeList;
	private List<SelectItem> mSexList;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAreaList = getIntent().getParcelableArrayListExtra(KEY_AREA_LIST);
		mSubjectList = getIntent().getParcelableArrayListExtra(
				KEY_SUBJECT_LIST);
		mGradeList = getIntent().getParcelableArrayListExtra(KEY_GRADE_LIST);
		mSexList = getIntent().getParcelableArrayListExtra(KEY_SEX_LIST);

		String selectIdArea = getIntent().getStringExtra(SELECTED_ID_AREA);
		String selectIdSubject = getIntent().getStringExtra(
				SELECTED_ID_SUBJECT);
		String selectGrade = getIntent().getStringExtra(SELECTED_ID_GRADE);
		String selectSex = getIntent().getStringExtra(SELECTED_ID_SEX);
		setContentView(R.layout.activity_select_itemteacher);
		setText(true, "一对一讲师");

		if (mAreaList == null) {
			mAreaList = new ArrayList<SelectItem>();
		}
		// areaPosition is the spinner position of the last area whose id matches, counting "不限" inserted
		// at index 0.
		int areaPosition = 0;
		SelectItem areaAnyItem = new SelectItem();
		// Exactly one of two things happens: the "不限" item starts selected, or the items whose id
		// equals the preselected id are flagged. Every list item must have a non-null id for
		// equals to be called.
		if (TextUtils.isEmpty(selectIdArea)) {
			areaAnyItem.setItem("", "不限", true);
		} else {
			areaAnyItem.setItem("", "不限", false);
			// Example: ids ["5","7"] with selectIdArea "7" flags the second item and sets
			// areaPosition to 2. After the insert at index 0 the list is [不限, 5, 7], so position 2
			// is item "7". If no id matches, the position stays 0, which is "不限".
			for (int i = 0; i < mAreaList.size(); i++) {
				if (mAreaList.get(i).getId().equals(selectIdArea)) {
					mAreaList.get(i).setSelect(true);
					areaPosition = i + 1;
				}
			}
		}
		// The insert comes after the search loop, which is why the loop adds 1 to each index.
		mAreaList.add(0, areaAnyItem);
		// setDropDownVerticalOffset only exists from API 16 (JELLY_BEAN), so older devices skip
		// the call.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			try {
				mAreaSpinnerView.setDropDownVerticalOffset(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// ArrayAdapter builds each row from SelectItem.toString() and is backed by mAreaList
		// itself, so spinner positions are indexes into that list.
		ArrayAdapter<SelectItem> aAdapter = new ArrayAdapter<SelectItem>(
				mContext, android.R.layout.simple_spinner_item, mAreaList);
		aAdapter.setDropDownViewResource(R.layout.spinner_item_textview);
		mAreaSpinnerView.setAdapter(aAdapter);
		// The spinner now shows the preselected area, or "不限" when areaPosition is 0.
		mAreaSpinnerView.setSelection(areaPosition);

		if (mSubjectList == null) {
			mSubjectList = new ArrayList<SelectItem>();
		}
		SelectItem subjectAnyItem = new SelectItem();
		if (TextUtils.isEmpty(selectIdSubject)) {
			subjectAnyItem.setItem("", "不限", true);
		} else {
			subjectAnyItem.setItem("", "不限", false);
			// Unlike area, no position is kept here; every item whose id matches is flagged, and
			// the adapter reads the selection from the flags.
			for (int i = 0; i < mSubjectList.size(); i++) {
				if (mSubjectList.get(i).getId().equals(selectIdSubject)) {
					mSubjectList.get(i).setSelect(true);
				}
			}
		}
		mSubjectList.add(0, subjectAnyItem);

		if (mGradeList == null) {
			mGradeList = new ArrayList<SelectItem>();
		}
		SelectItem gradeAnyItem = new SelectItem();
		if (TextUtils.isEmpty(selectGrade)) {
			gradeAnyItem.setItem("", "不限", true);
		} else {
			gradeAnyItem.setItem("", "不限", false);
			for (int i = 0; i < mGradeList.size(); i++) {
				if (mGradeList.get(i).getId().equals(selectGrade)) {
					mGradeList.get(i).setSelect(true);
				}
			}
		}
		mGradeList.add(0, gradeAnyItem);

		if (mSexList == null) {
			mSexList = new ArrayList<SelectItem>();
		}
		SelectItem sexAnyItem = new SelectItem();
		if (TextUtils.isEmpty(selectSex)) {
			sexAnyItem.setItem("", "不限", true);
		} else {
			sexAnyItem.setItem("", "不限", false);
			for (int i = 0; i < mSexList.size(); i++) {
				if (mSexList.get(i).getId().equals(selectSex)) {
					mSexList.get(i).setSelect(true);
				}
			}
		}
		mSexList.add(0, sexAnyItem);

		// Each adapter gets the same list object that its click listener later changes.
		mSubjectAdapter = new SelectItemAdapter(this, mSubjectList);
		mSubjectSelectView.setAdapter(mSubjectAdapter);
		mSubjectSelectView.setOnItemClickListener(subjectClickListener);

		mGradeAdapter = new SelectItemAdapter(this, mGradeList);
		mGradeSelectView.setAdapter(mGradeAdapter);
		mGradeSelectView.setOnItemClickListener(gradeClickListener);

		mSexAdapter = new SelectItemAdapter(this, mSexList);
		mSexSelectView.setAdapter(mSexAdapter);
		mSexSelectView.setOnItemClickListener(sexClickListener);

		mAreaSpinnerView.setOnItemSelectedListener(areaSelectedListener);
	}
	
	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		
	}
	
	@Override
	protected void onFailure(String result, int where) {
		
	}
	
	@Override
	protected void setupData() {
	}

	@OnClick(R.id.title_back)
	private void onBack(View v) {
		finish();
	}

	@OnClick(R.id.search_doc)
	private void doSearch(View v) {
		Intent data = new Intent();
		// The spinner position indexes mAreaList directly because the spinner's adapter is backed
		// by that list, with "不限" at 0.
		data.putExtra(ID_AREA, mAreaList.get(mAreaSpinnerView.getSelectedItemPosition()).getId());
		// The other three ids come from each adapter's current selection, which the click
		// listeners below keep up to date.
		data.putExtra(ID_SUBJECT, mSubjectAdapter.getSelectId());
		data.putExtra(ID_GRADE, mGradeAdapter.getSelectId());
		data.putExtra(ID_SEX, mSexAdapter.getSelectId());
		setResult(RESULT_OK, data);
		finish();
	}

	@OnClick(R.id.search_chancel)
	private void doCancel(View v) {
		finish();
	}

	/** 地区适配器 */
	@SuppressLint("ResourceAsColor")
	class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAreaList.size();
		}

		@Override
		public SelectItem getItem(int position) {
			return mAreaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mLayoutInflater = LayoutInflater
					.from(SearchTeacherActivity.this);
			LinearLayout vp = (LinearLayout) mLayoutInflater.inflate(
					R.layout.spinner_item_textview, null);
			TextView tv = (TextView) vp.findViewById(R.id.st);
			tv.setText(getItem(position).getName());
			tv.setTextColor(R.color.area_text);
			return tv;
		}

	}

	private AdapterView.OnItemSelectedListener areaSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// All flags are cleared before the chosen one is set, so the area list ends with
			// exactly one selected item.
			for (int i = 0; i < mAreaList.size(); i++) {
				mAreaList.get(i).setSelect(false);
			}
			mAreaList.get(position).setSelect(true);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	private OnItemClickListener subjectClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position includes the "不限" item at 0. After one selected flag is set,
			// the updated list is handed back to the adapter so it can redraw.
			for (int i = 0; i < mSubjectList.size(); i++) {
				mSubjectList.get(i).setSelect(false);
			}
			mSubjectList.get(position).setSelect(true);
			mSubjectAdapter.setItemSelect(mSubjectList);
		}
	};

	private OnItemClickListener gradeClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			for (int i = 0; i < mGradeList.size(); i++) {
				mGradeList.get(i).setSelect(false);
			}
			mGradeList.get(position).setSelect(true);
			mGradeAdapter.setItemSelect(mGradeList);
		}
	};

	private OnItemClickListener sexClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			for (int i = 0; i < mSexList.size(); i++) {
				mSexList.get(i).setSelect(false);
			}
			mSexList.get(position).setSelect(true);
			mSexAdapter.setItemSelect(mSexList);
		}
	};
}
