/*
 * Form for requesting a tutor: name and phone, prefilled from SharedPreferences, one grade and any
 * number of subjects from server-supplied lists, and a description of the current learning
 * situation. onCreate requests the grade and subject lists. When each list arrives, onSuccess
 * stores it and attaches the matching inner adapter, whose views keep their selection state on the
 * SelectItem held in each view's tag. doRequire validates the fields in a fixed order and then
 * posts them to jo_enhance; a successful post clears the form and resets both selections through
 * setInit.
 */
package com.torrezo.edu.activity.user;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkFragment;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CustomGirdView;
import com.torrezo.edu.entity.video.SelectItem;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PutRequireFragment extends NetWorkFragment {
	/**
	 * Where codes passed to sendConnection and matched in onSuccess and onFailure.
	 */
	public static final int REQUEST_GRADE = 1;
	public static final int REQUEST_SUBJECT = 2;
	public static final int REQUEST_PUTREQUIRE = 3;

	@ViewInject(R.id.put_req_name_value)
	private EditText mReqName;
	@ViewInject(R.id.put_req_phonenumber_value)
	private EditText mReqPhone;
	@ViewInject(R.id.require_grade)
	private CustomGirdView mGradeView;
	@ViewInject(R.id.require_subject)
	private CustomGirdView mSubjectView;
	@ViewInject(R.id.require_condition_description)
	private EditText mConditiondescription;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.put_require_btn)
	private Button putrequire;
	@ViewInject(R.id.put_require_sv)
	private ScrollView sv;

	private DisplayImageOptions options;
	private UserJsonParse parse;
	private SubjectAdapter mSubjectAdapter;
	private GradeAdapter mGradeAdapter;
	private ArrayList<SelectItem> mSubjectList;
	private ArrayList<SelectItem> mGradeList;
	/**
	 * Grade view clicked most recently; it lets a new pick clear the old selection.
	 */
	private TextView mCurrTvGrade;

	/**
	 * Snapshot of the form taken by doRequire just before validation.
	 */
	private String name = "";
	private String phone = "";
	private String description = "";
	private String subjectids = "";
	private String gradeid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_stub)
		.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		setText(true, "我要请家教");
		setLeftIC(false, 0);

		parse = new UserJsonParse();
		// Both lists load at creation; the grids get their adapters only when the responses
		// arrive.
		sendConnection(Constant.BASE_URL + "jh_constant",
				new String[] { "type" }, new String[] { "2" },
				REQUEST_GRADE, true);
		sendConnection(Constant.BASE_URL + "jo_ensubject", new String[] {},
				new String[] {}, REQUEST_SUBJECT, true);
		mConditiondescription.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// While a finger is down or moving on the description box, the surrounding ScrollView is
		// told not to intercept touches, so the box scrolls its own text. On ACTION_UP the
		// ScrollView gets its touches back, and returning false lets the EditText still handle
		// every event.
		mConditiondescription.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP)) {
					sv.requestDisallowInterceptTouchEvent(false);
				} else {
					sv.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		mGradeAdapter = new GradeAdapter();
		mSubjectAdapter = new SubjectAdapter();
		// Empty lists keep getCount at zero until the responses replace them.
		mGradeList = new ArrayList<SelectItem>();
		mSubjectList = new ArrayList<SelectItem>();
		// Prefills the stored name and phone, or blanks if none were saved.
		String name = (String) SharedPreferencesUtils.getParam(mContext,
				"name", "");
		String phone = (String) SharedPreferencesUtils.getParam(mContext,
				"phone", "");
		mReqName.setText(name);
		mReqPhone.setText(phone);
	}

	/**
	 * Repeats the two list requests from onCreate and leaves the form fields as they are.
	 */
	public void reloadData() {
		sendConnection(Constant.BASE_URL + "jh_constant",
				new String[] { "type" }, new String[] { "2" },
				REQUEST_GRADE, true);
		sendConnection(Constant.BASE_URL + "jo_ensubject", new String[] {},
				new String[] {}, REQUEST_SUBJECT, true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		overTagView.setVisibility(View.GONE);
		switch (where) {
		case REQUEST_SUBJECT:
			mSubjectList = parse.getSearchFilter(result);
			// The adapter reads the field, so attaching it after the field is replaced makes the
			// grid read the fresh list.
			mSubjectView.setAdapter(mSubjectAdapter);
			break;
		case REQUEST_GRADE: 
			mGradeList = parse.getSearchFilter(result);
			mGradeView.setAdapter(mGradeAdapter);
			break;
		case REQUEST_PUTREQUIRE:
			ToastUtil.show(mContext, "专项提分需求提交成功，请等待教学顾问和您联系");
			mReqName.setText("");
			mReqPhone.setText("");
			mConditiondescription.setText("");
			// Resets both the drawn state and the SelectItem flags of the views currently in the
			// grids.
			mGradeAdapter.setInit();
			mSubjectAdapter.setInit();
			break;
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		// Only a failed submission gets feedback here: the progress dialog is closed and the
		// server message is toasted.
		overTagText.setText("数据加载失败，请稍后重试!");
		switch (where) {
		case REQUEST_PUTREQUIRE:
			dismissDialog();
			ToastUtil.show(mContext, result);
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.put_require_btn)
	void doRequire(View view) {
		// All fields and both selections are read first, so every check below sees the same
		// snapshot.
		name = mReqName.getText().toString().trim();
		phone = mReqPhone.getText().toString().trim();
		description = mConditiondescription.getText().toString().trim();
		gradeid = mGradeAdapter.getSelectId();
		subjectids = mSubjectAdapter.getSelectId();
		// Checks run in this order; the first failure shows its message in a one-button dialog and
		// returns, so each tap reports one problem. A valid name with an empty phone, for example,
		// stops at the phone check.
		if (TextUtils.isEmpty(name)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入姓名");
			dialog.show();
			return;
		} else if (TextUtils.isEmpty(phone)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入手机号码");
			dialog.show();
			return;
		} else if (!ParamsUtil.isPhoneNumberValid(phone)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入手机号码格式不正确哦");
			dialog.show();
			return;
		} else if (TextUtils.isEmpty(gradeid)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请选择年级");
			dialog.show();
			return;
		} else if (TextUtils.isEmpty(subjectids)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请选择提交科目");
			dialog.show();
			return;
		} else if (TextUtils.isEmpty(description)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入当前学习状况描述");
			dialog.show();
			return;
		}
		// The fields go in the request body, and qq is always sent empty.
		setBodyParams(new String[] { "name", "phone", "qq", "grade",
				"subjects", "desc" }, new String[] { name, phone, "",
				gradeid, subjectids, description });
		sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL
				+ "jo_enhance", new String[] {}, new String[] {},
				REQUEST_PUTREQUIRE, true, false);
	}

	/**
	 * Grade grid adapter that behaves as a single choice, built from plain TextViews with a radio
	 * drawable.
	 */
	class GradeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGradeList.size();
		}

		@Override
		public SelectItem getItem(int position) {
			return mGradeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is not reused. The SelectItem
			// kept in the tag lets setInit and the click handler reach the item from its view.
			final SelectItem mSelectItem = mGradeList.get(position);
			TextView mView = new TextView(mContext);
			mView.setTextSize(16);
			mView.setTextColor(getResources().getColor(R.color.base_color));
			mView.setText(mSelectItem.getName());
			mView.setCompoundDrawablePadding(6);
			mView.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.radio_normal), null,
					null, null);
			mView.setTag(mSelectItem);
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView mRdo = (TextView) v;
					// Tapping the selected grade deselects it; tapping another grade selects it
					// and clears the previous one.
					if (mSelectItem.isSelect()) {
						mRdo.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.radio_normal), null, null,
								null);
						mSelectItem.setSelect(false);
					} else {
						mRdo.setCompoundDrawablesWithIntrinsicBounds(
								getResources()
										.getDrawable(R.drawable.radio_press),
								null, null, null);
						mSelectItem.setSelect(true);
						// only one grade may be selected: clear the previous one
						if (mCurrTvGrade != null && mCurrTvGrade != mRdo) {
							mCurrTvGrade
									.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(
													R.drawable.radio_normal),
											null, null, null);
							SelectItem s = (SelectItem) mCurrTvGrade.getTag();
							s.setSelect(false);
						}
					}
					// Recorded even on deselection, so the next pick compares against this view.
					mCurrTvGrade = mRdo;
				}
			});
			return mView;
		}

		/**
		 * Returns the id of the first selected grade, or an empty string, which doRequire treats
		 * as no grade chosen.
		 */
		public String getSelectId() {
			String id = "";
			for (SelectItem item : mGradeList) {
				if (item.isSelect()) {
					id = item.getId();
					break;
				}
			}
			return id;
		}

		public void setInit() {
			// Walks the grid's child views rather than the list, so only items that currently have
			// views are reset.
			for (int i = 0; i < mGradeView.getChildCount(); i++) {
				TextView mRdo = (TextView) mGradeView.getChildAt(i);
				mRdo.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.radio_normal), null, null, null);
				SelectItem s = (SelectItem) mRdo.getTag();
				s.setSelect(false);
			}
		}

	}

	/**
	 * Subject grid adapter allowing several choices; each CheckBox writes its state straight into
	 * its SelectItem.
	 */
	class SubjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSubjectList.size();
		}

		@Override
		public SelectItem getItem(int position) {
			return mSubjectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			final SelectItem mSelectItem = mSubjectList.get(position);
			CheckBox mBox = new CheckBox(mContext);
			mBox.setTextSize(16);
			mBox.setTextColor(getResources().getColor(R.color.base_color));
			mBox.setText(mSelectItem.getName());
			mBox.setTag(mSelectItem);
			mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mSelectItem.setSelect(isChecked);
				}
			});
			return mBox;
		}

		/**
		 * Joins the selected ids with commas and drops the trailing one: ids 3 and 7 build "3,7,"
		 * and return "3,7", and no selection returns an empty string.
		 */
		public String getSelectId() {
			StringBuffer sb = new StringBuffer();
			for (SelectItem item : mSubjectList) {
				if (item.isSelect()) {
					sb.append(item.getId());
					sb.append(",");
				}
			}
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.deleteCharAt(sb.length() - 1).toString();
			}
			return sb.toString();
		}

		public void setInit() {
			for (int i = 0; i < mSubjectView.getChildCount(); i++) {
				CheckBox mBox = (CheckBox) mSubjectView.getChildAt(i);
				// Unchecking fires the listener, which already clears the flag; the explicit reset
				// below also covers a box that was not checked.
				mBox.setChecked(false);
				SelectItem s = (SelectItem) mBox.getTag();
				s.setSelect(false);
			}
		}
	}

	@OnClick(R.id.require_status_to_edit)
	public void onEdit(View view) {
		
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		// Supplies the form layout, inflated without a parent view.
		return inflater.inflate(R.layout.activity_put_require, null);
	}

}
