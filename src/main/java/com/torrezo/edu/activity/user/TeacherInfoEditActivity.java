/*
 * Edits a teacher's profile. onCreate reads a TeacherInfo that carries both the saved values and
 * the option lists, builds the avatar popup and two multi-choice dialogs, then fills the form
 * through setData. The subject and grade dialogs write confirmed choices back into the teacher's
 * own lists; doEdit checks the form, joins those lists into id strings and posts every field
 * through the base class's setBodyParams and sendConnection. The avatar takes a separate path:
 * camera or gallery result, then the system crop into a fixed file, then an ImageLoader decode,
 * then a save to the cache and its own upload request, with photoUri carried between those
 * activity results.
 */
package com.torrezo.edu.activity.user;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CustomListDialog;
import com.torrezo.edu.entity.user.Option;
import com.torrezo.edu.entity.user.TeacherInfo;
import com.torrezo.edu.util.BitmapHelp;
import com.torrezo.edu.util.BitmapUtil;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.ToastUtil;
import com.torrezo.edu.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoEditActivity extends NetWorkActivity implements
		View.OnClickListener {
	/**
	 * Request code given to sendConnection and matched against where in onSuccess.
	 */
	private static final int EDIT_INFO = 1;
	private TeacherInfo teacherInfo;
	@ViewInject(R.id.teacher_headimg)
	private ImageView head;
	@ViewInject(R.id.teacher_phonenumber)
	private TextView phoneNumber;

	@ViewInject(R.id.teacher_name)
	private EditText name;

	@ViewInject(R.id.teacher_sex)
	private RadioGroup sex;
	@ViewInject(R.id.sex_nan)
	private RadioButton sexNan;
	@ViewInject(R.id.sex_nv)
	private RadioButton sexNv;

	@ViewInject(R.id.teacher_shengfeng)
	private Spinner shengFeng;

	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	@ViewInject(R.id.teacher_school)
	private EditText school;

	@ViewInject(R.id.teacher_istop)
	private Spinner isTop;
	@ViewInject(R.id.teacher_shelf)
	private RadioGroup self;
	@ViewInject(R.id.teacher_shelf_yes)
	private RadioButton selfYes;
	@ViewInject(R.id.teacher_shelf_no)
	private RadioButton selfNo;

	@ViewInject(R.id.teacher_yuanxi)
	private Spinner yuanXi;
	@ViewInject(R.id.teacher_xueli)
	private Spinner xueli;

	@ViewInject(R.id.teacher_likekind)
	private TextView likeKind;
	@ViewInject(R.id.teacher_likelevel)
	private TextView likeLevel;

	/**
	 * layoutParams are the window's attributes: alpha drops to 0.5 while mPopView shows and goes
	 * back to 1 in hidePopwindow.
	 */
	private PopupWindow mPopView;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * The crop result comes back under REQUEST_OPEN_ALBUM, the gallery pick under
	 * REQUEST_OPEN_ALBUM_KITKAT and the camera shot under REQUEST_OPEN_PHOTO.
	 */
	private static final int REQUEST_OPEN_ALBUM = 10000;
	private static final int REQUEST_OPEN_ALBUM_KITKAT = 10001;
	private static final int REQUEST_OPEN_PHOTO = 10002;
	private HttpUtils mHttpUtils;
	/**
	 * Set by doTakePhoto, replaced by the picked gallery Uri, then by the crop output file; the
	 * REQUEST_OPEN_PHOTO and REQUEST_OPEN_ALBUM branches read it.
	 */
	private Uri photoUri;
	private File picFile;
	private String cachePath;
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a TeacherInfo under "bean"; setData dereferences it and its teacher
		// without a null check.
		teacherInfo = (TeacherInfo) this.getIntent().getSerializableExtra(
				"bean");
		setContentView(R.layout.activity_teachereditinfo);

		// Must run before the avatar can be tapped, because it also sets layoutParams and
		// cachePath.
		intitPop();
		mListSubjectDialog = new CustomListDialog(TeacherInfoEditActivity.this);
		mListSubjectDialog.setTitle("擅长学科");

		mListHopeDialog = new CustomListDialog(TeacherInfoEditActivity.this);
		mListHopeDialog.setTitle("年纪");

		setData(teacherInfo);
	}

	private CustomListDialog mListSubjectDialog;
	private List<Option> mSubjectList;
	private SparseBooleanArray mSubjectCheckeds;
	private ArrayAdapter mSubjectAdapter;

	@OnClick(R.id.teacher_likekind)
	public void doSubjects(View view) {
		if (teacherInfo.getSubjects() == null)
			return;
		final StringBuffer sb = new StringBuffer();
		// The adapter is created once; check marks left by an earlier unconfirmed opening are
		// cleared, and the loop below checks the saved subjects again.
		if (mSubjectAdapter == null) {
			mSubjectAdapter = new ArrayAdapter<Option>(mContext,
					android.R.layout.simple_list_item_multiple_choice,
					teacherInfo.getSubjects());
			mListSubjectDialog.list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mListSubjectDialog.list.setAdapter(mSubjectAdapter);
			mListSubjectDialog.list
					.setBackgroundResource(R.drawable.dialog_bg);
		}
		mListSubjectDialog.setModel(CustomListDialog.LEFT);
		mListSubjectDialog.list.clearChoices();
		// mSubjectList is the teacher's own list, so the confirm handler's clear and refill change
		// the data doEdit submits.
		mSubjectList = teacherInfo.getTeacher().getSubject();
		if (null != mSubjectList) {
			for (int i = 0; i < mSubjectList.size(); i++) {
				for (int j = 0; j < teacherInfo.getSubjects().size(); j++) {
					// Saved subjects and the option list hold separate objects, so they are
					// matched by id: a saved id 5 sitting at option index 2 checks row 2.
					if (mSubjectList.get(i).getId() == teacherInfo.getSubjects().get(j).getId()) {
						mListSubjectDialog.list.setItemChecked(j, true);
					}
				}

			}
		}
		mListSubjectDialog.setLeftBtnListener("确定",
				new CustomListDialog.DialogListener() {
					@Override
					public void doClickButton(Button btn,
							CustomListDialog dialog) {
						// The array maps list positions to booleans and may hold false entries for
						// rows that were unchecked, hence the valueAt test below.
						mSubjectCheckeds = mListSubjectDialog.list
								.getCheckedItemPositions();
						if (null != mSubjectList) {
							mSubjectList.clear();
						} else {
							mSubjectList = new ArrayList<Option>();
							teacherInfo.getTeacher().setSubject(mSubjectList);
						}
						for (int i = 0; i < mSubjectCheckeds.size(); i++) {
							if (mSubjectCheckeds.valueAt(i)) {
								// Appends the Option's toString, the same text ArrayAdapter shows
								// for the row.
								sb.append(teacherInfo.getSubjects().get(
										mSubjectCheckeds.keyAt(i)));
								sb.append(",");
								mSubjectList.add(teacherInfo.getSubjects().get(
										mSubjectCheckeds.keyAt(i)));
							}
						}
						
						// Drops the trailing comma: "a,b," becomes "a,b"; with nothing checked the
						// label is cleared.
						if (!TextUtils.isEmpty(sb.toString()))
							sb.deleteCharAt(sb.toString().length() - 1);
						likeKind.setText(sb.toString());
					}
				});
		mListSubjectDialog.show();
	}

	private CustomListDialog mListHopeDialog;
	private List<Option> mHopeList;
	private SparseBooleanArray mHopeCheckeds;
	private ArrayAdapter mHopeAdapter;

	@OnClick(R.id.teacher_likelevel)
	public void doLikeLevel(View view) {
		// Same flow as doSubjects, but over the grade options and the teacher's hope list.
		if (teacherInfo.getGrades() == null)
			return;
		final StringBuffer sb = new StringBuffer();
		if (mHopeAdapter == null) {
			mHopeAdapter = new ArrayAdapter<Option>(mContext,
					android.R.layout.simple_list_item_multiple_choice,
					teacherInfo.getGrades());
			mListHopeDialog.list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mListHopeDialog.list.setAdapter(mHopeAdapter);
			mListHopeDialog.list.setBackgroundResource(R.drawable.dialog_bg);
		}
		mListHopeDialog.setModel(CustomListDialog.LEFT);
		// Aliases the teacher's hope list, so confirming changes what doEdit sends.
		mHopeList = teacherInfo.getTeacher().getHope();
		if (null != mHopeList) {
			for (int i = 0; i < mHopeList.size(); i++) {
				for (int j = 0; j < teacherInfo.getGrades().size(); j++) {
					if (mHopeList.get(i).getId() == teacherInfo.getGrades().get(j).getId()) {
						mListHopeDialog.list.setItemChecked(j, true);
					}
				}
			}
		}
		mListHopeDialog.setLeftBtnListener("确定",
				new CustomListDialog.DialogListener() {
					@Override
					public void doClickButton(Button btn,
							CustomListDialog dialog) {
						mHopeCheckeds = mListHopeDialog.list
								.getCheckedItemPositions();
						if (null != mHopeList) {
							mHopeList.clear();
						} else {
							mHopeList = new ArrayList<Option>();
							teacherInfo.getTeacher().setHope(mHopeList);
						}
						for (int i = 0; i < mHopeCheckeds.size(); i++) {
							if (mHopeCheckeds.valueAt(i)) {
								sb.append(teacherInfo.getGrades().get(
										mHopeCheckeds.keyAt(i)));
								sb.append(",");
								mHopeList.add(teacherInfo.getGrades().get(
										mHopeCheckeds.keyAt(i)));
							}
						}
						if (!TextUtils.isEmpty(sb.toString()))
							sb.deleteCharAt(sb.toString().length() - 1);
						likeLevel.setText(sb.toString());
					}
				});
		mListHopeDialog.show();
	}

	@SuppressLint("NewApi")
	private void setData(TeacherInfo info) {
		// setDropDownVerticalOffset exists only from API 16, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 16) {
			try {
				shengFeng.setDropDownVerticalOffset(1);
				isTop.setDropDownVerticalOffset(1);
				yuanXi.setDropDownVerticalOffset(1);
				xueli.setDropDownVerticalOffset(1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		TeacherInfo.Teacher teacher = info.getTeacher();
		// The avatar address is the site root followed by the stored relative picture path.
		ImageLoader.getInstance().displayImage(
				"http://www.edu-site.example/" + teacher.getPic(), head,
				BitmapHelp.getDisplayConfig(mContext));
		phoneNumber.setText(info.getPhone());
		name.setText(info.getName());
		// setSex checks a button only for ids 12 and 13; any other id leaves both unchecked.
		setSex(info.getSex().getId());
		// An id of 0 means no saved province: a placeholder Option with id -1 goes in at index 0
		// so the spinner shows a prompt and doEdit can reject it. This changes info's list, so a
		// second setData call would add another placeholder.
		int gid = info.getTeacher().getProvince().getId();
		if (null != info.getProvinces()) {
			if (gid == 0) {
				Option mItem = new Option();
				mItem.setId(-1);
				mItem.setN("请选择省份");
				info.getProvinces().add(0, mItem);
			}
			ArrayAdapter<Option> gAdapter = new ArrayAdapter<Option>(mContext,
					android.R.layout.simple_spinner_item, info.getProvinces());
			gAdapter.setDropDownViewResource(R.layout.spinner_item_textview);
			shengFeng.setAdapter(gAdapter);
			if (gid != 0) {
				// Selects the index whose id matches, e.g. gid 7 at index 3 gives setSelection(3);
				// an id not in the list leaves index 0 selected.
				for (int i = 0; i < info.getProvinces().size(); i++) {
					if (info.getProvinces().get(i).getId() == gid) {
						shengFeng.setSelection(i);
					}
				}
			}
		}

		school.setText(teacher.getHighsch());
		// Same placeholder-and-select steps as the province spinner, fed by the champion options.
		int cid = info.getTeacher().getChampion().getId();
		if (null != info.getChampions()) {
			if (cid == 0) {
				Option mItem = new Option();
				mItem.setId(-1);
				mItem.setN("请选择高考情况");
				info.getChampions().add(0, mItem);
			}
			ArrayAdapter<Option> cAdapter = new ArrayAdapter<Option>(mContext,
					android.R.layout.simple_spinner_item, info.getChampions());
			cAdapter.setDropDownViewResource(R.layout.spinner_item_textview);
			isTop.setAdapter(cAdapter);
			if (cid != 0) {
				for (int i = 0; i < info.getChampions().size(); i++) {
					if (info.getChampions().get(i).getId() == cid) {
						isTop.setSelection(i);
					}
				}
			}
		}

		// Same steps for the faculty spinner.
		int fid = info.getTeacher().getFaculty().getId();
		if (null != info.getFaculties()) {
			if (fid == 0) {
				Option mItem = new Option();
				mItem.setId(-1);
				mItem.setN("请选择所在院系");
				info.getFaculties().add(0, mItem);
			}
			ArrayAdapter<Option> fAdapter = new ArrayAdapter<Option>(mContext,
					android.R.layout.simple_spinner_item, info.getFaculties());
			fAdapter.setDropDownViewResource(R.layout.spinner_item_textview);
			yuanXi.setAdapter(fAdapter);
			if (fid != 0) {
				for (int i = 0; i < info.getFaculties().size(); i++) {
					if (info.getFaculties().get(i).getId() == fid) {
						yuanXi.setSelection(i);
					}
				}
			}
		}

		// Same steps for the degree spinner.
		int xid = info.getTeacher().getDegree().getId();
		if (null != info.getDegrees()) {
			if (xid == 0) {
				Option mItem = new Option();
				mItem.setId(-1);
				mItem.setN("请选择学历");
				info.getDegrees().add(0, mItem);
			}
			ArrayAdapter<Option> xAdapter = new ArrayAdapter<Option>(mContext,
					android.R.layout.simple_spinner_item, info.getDegrees());
			xAdapter.setDropDownViewResource(R.layout.spinner_item_textview);
			xueli.setAdapter(xAdapter);
			if (xid != 0) {
				for (int i = 0; i < info.getDegrees().size(); i++) {
					if (info.getDegrees().get(i).getId() == xid) {
						xueli.setSelection(i);
					}
				}
			}
		}
		setZizhu(teacher.getZizhu());

		String subject = "";
		List<Option> subjet = teacher.getSubject();
		if (null != subjet) {
			for (Option temp : subjet) {
				subject += temp.getN() + ",";
			}
		}
		// Every appended name ends with a comma, so one is removed: "A,B," becomes "A,B". A lone
		// "," from one empty name has lastIndexOf 0 and is kept.
		if (!TextUtils.isEmpty(subject) && subject.lastIndexOf(",") > 0) {
			subject = subject.substring(0, subject.length() - 1);
		}
		likeKind.setText(subject);

		String hopeStr = "";
		List<Option> hopes = teacher.getHope();
		if (null != hopes) {
			for (Option temp : hopes) {
				hopeStr += temp.getN() + ",";
			}
		}

		if (!TextUtils.isEmpty(hopeStr) && hopeStr.lastIndexOf(",") > 0) {
			hopeStr = hopeStr.substring(0, hopeStr.length() - 1);
		}

		likeLevel.setText(hopeStr);

	}

	public String getSex() {
		// With no button checked the default "12" is sent, the same value as sex_nan.
		String result = "12";
		switch (sex.getCheckedRadioButtonId()) {
		case R.id.sex_nan:
			result = "12";
			break;
		case R.id.sex_nv:
			result = "13";
			break;
		}
		return result;
	}

	private void setSex(int sexId) {
		if (12 == sexId) {
			sexNan.setChecked(true);
		} else if (13 == sexId) {
			sexNv.setChecked(true);
		}
	}

	public String getZizhu() {
		// Returns "n" unless teacher_shelf_yes is checked.
		String result = "n";
		switch (self.getCheckedRadioButtonId()) {
		case R.id.teacher_shelf_yes:
			result = "y";
			break;
		case R.id.teacher_shelf_no:
			result = "n";
			break;

		}
		return result;
	}

	private void setZizhu(String result) {
		// Any value but "y", null included, checks the no button.
		if ("y".equals(result)) {
			selfYes.setChecked(true);
		} else {
			selfNo.setChecked(true);
		}
	}

	@Override
	protected void setupData() {
		setText(true, "个人资料修改");
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		String msg;
		// Only EDIT_INFO is handled: the server's msg is shown, Constant.resetEditState is set and
		// the screen closes.
		switch (where) {
		case EDIT_INFO:
			msg = result.optString("msg");
			ToastUtil.show(this, msg);
			Constant.resetEditState = true;
			this.finish();
			break;

		}
	}

	@Override
	protected void onFailure(String result, int where) {
		// Runs for any failed request and writes the same message into overTagText.
		overTagText.setText("数据加载失败，请稍后重试!");
		ToastUtil.show(this, result);
	}

	@OnClick(R.id.back)
	public void doBack(View view) {
		finish();
	}

	@OnClick(R.id.teacher_ok)
	public void doEdit(View view) {
		// The trimmed name must not be empty; dialog comes from the base class and shows the
		// prompt.
		String nameStr = name.getText().toString().trim();
		if (TextUtils.isEmpty(nameStr)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入姓名");
			dialog.show();
			return;
		}
		String sexStr = getSex();
		// The checks run in the order province, champion, faculty, degree, and each stops at the
		// first spinner still on its placeholder id -1 from setData.
		Option shenfeng = (Option) shengFeng.getSelectedItem();
		if (-1 == shenfeng.getId()) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请选择省份");
			dialog.show();
			return;
		}
		// The school text is sent as typed, without trimming or an empty check.
		String schoolStr = school.getText().toString();
		Option qingkuang = (Option) isTop.getSelectedItem();
		if (-1 == qingkuang.getId()) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请选择高考情况");
			dialog.show();
			return;
		}
		Option yuanXi = (Option) this.yuanXi.getSelectedItem();
		if (-1 == yuanXi.getId()) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请选择院系");
			dialog.show();
			return;
		}
		Option xueLi = (Option) xueli.getSelectedItem();
		if (-1 == xueLi.getId()) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请选择学历");
			dialog.show();
			return;
		}
		// 提交时遍历数据，取数据id
		StringBuffer xueKe = new StringBuffer();
		// Joins the ids chosen in the subject dialog: ids 3 and 8 give "3,8". A null list sends an
		// empty string.
		if (teacherInfo.getTeacher().getSubject() != null) {
			for (int i = 0; i < teacherInfo.getTeacher().getSubject().size(); i++) {
				xueKe.append(teacherInfo.getTeacher().getSubject().get(i)
						.getId());
				xueKe.append(",");
			}

			if (!TextUtils.isEmpty(xueKe.toString()))
				xueKe.deleteCharAt(xueKe.toString().length() - 1);
		}
		StringBuffer hope = new StringBuffer();
		if (teacherInfo.getTeacher().getHope() != null) {
			for (int i = 0; i < teacherInfo.getTeacher().getHope().size(); i++) {
				hope.append(teacherInfo.getTeacher().getHope().get(i).getId());
				hope.append(",");
			}
			if (!TextUtils.isEmpty(hope.toString()))
				hope.deleteCharAt(hope.toString().length() - 1);
		}
		// Names and values are matched by index, so a new field needs an entry at the same place
		// in both arrays.
		setBodyParams(new String[] { "name", "sex", "province", "highsch",
				"champion", "faculty", "degree", "zizhu", "subject", "hope" },
				new String[] { nameStr, sexStr, shenfeng.getId() + "",
						schoolStr, qingkuang.getId() + "",
						yuanXi.getId() + "", xueLi.getId() + "", getZizhu(),
						xueKe.toString(), hope.toString() });

		// The form goes in the body set just above; the query name and value arrays are empty.
		sendConnection(
				HttpRequest.HttpMethod.POST,
				Constant.BASE_URL + "ju_save",
				new String[] {},
				new String[] {},
				EDIT_INFO, true);

	}

	@OnClick(R.id.teacher_headimg)
	public void doUploadImg(View view) {
		// Dims the window, then shows the avatar popup anchored to the bottom of bottom_view.
		layoutParams.alpha = 0.5f;
		getWindow().setAttributes(layoutParams);
		mPopView.showAtLocation((View) findViewById(R.id.bottom_view),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void intitPop() {
		layoutParams = getWindow().getAttributes();
		// Cache folder used by upHeadPic to hold the cropped image before upload.
		cachePath = BitmapHelp.getCachePath("yzzx_image", this);
		View viewShare = LayoutInflater.from(this).inflate(
				R.layout.change_head_photo, null);
		mPopView = new PopupWindow(viewShare, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mPopView.setAnimationStyle(R.style.MyPopwindow_anim_style);
		mPopView.update();
		// Outside touches and focus let the popup take taps and the back key, and both lead to
		// hidePopwindow.
		mPopView.setOutsideTouchable(true);
		mPopView.setFocusable(true);
		viewShare.findViewById(R.id.open_album).setOnClickListener(this);
		viewShare.findViewById(R.id.open_photo).setOnClickListener(this);
		viewShare.findViewById(R.id.cancle_button).setOnClickListener(this);
		// Both listeners call hidePopwindow to restore the alpha and return false, so the events
		// still go on to the views.
		viewShare.findViewById(R.id.relativeLayout_pop).setOnKeyListener(
				hidePopListener);
		viewShare.findViewById(R.id.lineare_layout).setOnTouchListener(
				hideTouchListener);
	}

	private void upHeadPic(Bitmap ed_Bitmap) {
		// Writes the decoded bitmap under a name from Utils.getPicName in the cache folder, then
		// uploads that file.
		String picName = Utils.getPicName();
		filePath = BitmapHelp.getCachePath(cachePath, this) + "/" + picName;
		BitmapUtil.saveBitmap(ed_Bitmap, filePath);
		updataUserHead(filePath);
	}

	private void updataUserHead(String picPath) {
		// An empty path sends nothing.
		if (!Utils.isEmpty(picPath)) {
			RequestParams params = new RequestParams();
			String token = (String) SharedPreferencesUtils.getParam(context,
					"token", "");
			// The saved token goes out as a remember-me cookie only when it is not empty.
			if (!TextUtils.isEmpty(token)) {
				params.addHeader("Cookie", "SPRING_SECURITY_REMEMBER_ME_COOKIE="
						+ token);
			}
			// The file is sent as the multipart field "image".
			params.addBodyParameter("image", new File(picPath));
			// One HttpUtils is created on first upload, with the app's user agent, and reused
			// after that.
			if (mHttpUtils == null) {
				mHttpUtils = new HttpUtils();
				mHttpUtils.configUserAgent(YzzxApplication.userAgent);
			}
			mHttpUtils.send(HttpRequest.HttpMethod.POST, Constant.BASE_URL
					+ "jt_headimg", params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					showDialog();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissDialog();
					// Shows the server's msg; a body that is not JSON shows the generic failure
					// text.
					try {
						JSONObject rel = new JSONObject(responseInfo.result);
						Toast.makeText(TeacherInfoEditActivity.this,
								rel.optString("msg"), Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(TeacherInfoEditActivity.this, R.string.result_failure,
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Any network error closes the progress dialog and shows the upload failure
					// toast.
					dismissDialog();
					Toast.makeText(TeacherInfoEditActivity.this, "头像上传失败，请检查您的网络连接并重试",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}


	/**
	 * Asks the system crop activity for a square 600x600 JPEG written to the app's own upload
	 * file, never over a picked album image; photoUri then points to that file. With return-data
	 * off, the result is read from photoUri and not from the intent. The result arrives under
	 * REQUEST_OPEN_ALBUM.
	 */
	private void cropImageUriByTakePhoto(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		// This is the same directory and file name doTakePhoto uses, so the camera shot and the
		// crop output share one file.
		File uploadFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
		uploadFileDir.mkdirs();
		this.photoUri = Uri.fromFile(new File(uploadFileDir, "user_nick.jpeg"));
		intent.putExtra("output", this.photoUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_OPEN_ALBUM);
	}

	private View.OnTouchListener hideTouchListener = new View.OnTouchListener() {
		// Any touch on the popup's inner layout closes it.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hidePopwindow();
			return false;
		}
	};

	private View.OnKeyListener hidePopListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the back key's down event closes the popup.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				hidePopwindow();
			}
			return false;
		}
	};

	private void hidePopwindow() {
		// Does nothing unless the popup is showing, so a second call leaves the window alpha
		// alone.
		if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
			layoutParams.alpha = 1f;
			getWindow().setAttributes(layoutParams);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_photo:
			hidePopwindow();
			// Camera and gallery open only when Utils.isSDCard is true; otherwise the tap does
			// nothing more.
			if (Utils.isSDCard()) {
				doTakePhoto();
			}
			break;

		case R.id.open_album:
			hidePopwindow();
			if (Utils.isSDCard()) {
				showFileChooser(REQUEST_OPEN_ALBUM_KITKAT);
			}
			break;
		case R.id.cancle_button:
			hidePopwindow();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_OPEN_ALBUM_KITKAT:
			// Gallery pick: a cancelled result, null data or a null Uri ends the flow here;
			// otherwise the picked image is sent to crop.
			if ((resultCode == RESULT_OK) && (data != null)) {
				photoUri = data.getData();
				if (photoUri != null) {
					cropImageUriByTakePhoto(photoUri);
				}
			}
			break;

		case REQUEST_OPEN_PHOTO:
			// The camera wrote into the file that doTakePhoto put in photoUri, so no intent data
			// is read before cropping.
			if ((RESULT_OK == resultCode)) {
				try {
					cropImageUriByTakePhoto(photoUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case REQUEST_OPEN_ALBUM:
			try {
				// Crop result: photoUri now points to the crop output; ImageLoader decodes it off
				// the main path, and on completion the bitmap is shown and uploaded.
				if ((RESULT_OK == resultCode) && (photoUri != null)) {
					ImageLoader.getInstance().loadImage(photoUri.toString(),
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									head.setImageBitmap(loadedImage);
									upHeadPic(loadedImage);
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	protected void doTakePhoto() {
		try {
			// The target file is created ahead of time so EXTRA_OUTPUT names an existing file; a
			// missing camera app or an IO error is only logged.
			String DIR = "/upload";
			File uploadFileDir = new File(
					Environment.getExternalStorageDirectory(), DIR);
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (!uploadFileDir.exists()) {
				uploadFileDir.mkdirs();
			}
			picFile = new File(uploadFileDir, "user_nick.jpeg");
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			photoUri = Uri.fromFile(picFile);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(cameraIntent, REQUEST_OPEN_PHOTO);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 选图
	private void showFileChooser(int file_code) {
		// Any app that can open image content may answer; if none is installed, a toast is shown.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(
					Intent.createChooser(intent, "Select a File to Upload"),
					file_code);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}

}
