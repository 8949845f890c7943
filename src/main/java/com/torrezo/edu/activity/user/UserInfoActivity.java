/*
 * Shows and edits a student's profile taken from the serialized "stuinfo" intent extra, then posts
 * the edited fields as a form and closes on success. setupData copies the extra into the views and
 * seeds the grade spinner, the subject text and the date fields. The subject dialog and the date
 * picker write back into the student's subject list and the year/month/day fields, and doSubmit
 * reads from these. The avatar follows a separate chain: popup, camera or gallery, crop into a
 * fixed upload file, load, save to cache, then a multipart upload. onCreate must read the extra
 * and build the popup before either path runs.
 */
package com.torrezo.edu.activity.user;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CustomListDialog;
import com.torrezo.edu.entity.user.Item;
import com.torrezo.edu.entity.user.Student;
import com.torrezo.edu.entity.user.StudentInfo;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.BitmapHelp;
import com.torrezo.edu.util.BitmapUtil;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.ToastUtil;
import com.torrezo.edu.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 */
public class UserInfoActivity extends NetWorkActivity implements
		View.OnClickListener {

	@ViewInject(R.id.useinfo_headimg)
	private ImageView userinfoHeadView;
	@ViewInject(R.id.userinfo_name)
	private EditText username;
	@ViewInject(R.id.userinfo_phonenumber)
	private TextView userinfoPhoneNumber;
	@ViewInject(R.id.userinfo_nickname)
	private EditText userinfoNickName;
	/**
	 * Acts as the male radio; its tag holds Boolean true when selected, and doSubmit reads only
	 * this tag to choose the sex id.
	 */
	@ViewInject(R.id.userinfo_man)
	private TextView userman;
	@ViewInject(R.id.userinfo_woman)
	private TextView userwoman;
	@ViewInject(R.id.userinfo_birthday)
	private TextView userbirthday;
	@ViewInject(R.id.userinfo_school)
	private EditText userschool;
	@ViewInject(R.id.userinfo_subjects)
	private TextView mSubjects;
	@ViewInject(R.id.userinfo_grades)
	private Spinner mGradeSpinner;
	@ViewInject(R.id.userinfo_qq)
	private TextView mUserQq;
	private int sexid = 1;
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	private UserJsonParse parse;
	/**
	 * Profile from the intent; setupData and the subject dialog change its grade list and the
	 * student's own subject list in place.
	 */
	private StudentInfo mStudentInfo;
	private DisplayImageOptions options;
	private CustomListDialog mListDialog;
	/**
	 * Multi-choice adapter over the subject catalogue, created on the first doSubjects call and
	 * reused after that.
	 */
	private ArrayAdapter<Item> sAdapter;
	/**
	 * Checked positions read from the dialog list on confirm; its keys are indexes into the
	 * subject catalogue.
	 */
	private SparseBooleanArray mCheckeds;
	/**
	 * Same list object as the student's subjects, so clearing and refilling it changes what
	 * doSubmit sends.
	 */
	private List<Item> subList;
	/**
	 * Request tag passed to sendConnection and matched in onSuccess.
	 */
	private static final int RESPONSE_UPDATE_STUDENTINFO = 1;

	/**
	 * Image cache directory resolved in intitPop; upHeadPic resolves it again before it builds the
	 * save path.
	 */
	private String cachePath;
	private HttpUtils mHttpUtils;
	private File picFile;
	private String filePath;
	/**
	 * Holds the camera target or the picked image, then is replaced by the crop output URI that
	 * the REQUEST_OPEN_ALBUM result loads.
	 */
	private Uri photoUri;
	private PopupWindow mPopView;
	/**
	 * The window's own attribute object, dimmed to 0.5 while the avatar popup shows and set back
	 * to 1 when it hides.
	 */
	private WindowManager.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading, empty and failure states all show the same stub; RGB_565 uses two bytes per
		// pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		Intent mIntent = getIntent();
		// getExtras() must be non-null; a missing key leaves mStudentInfo null, and setupData then
		// fills nothing.
		mStudentInfo = (StudentInfo) mIntent.getExtras().getSerializable(
				"stuinfo");
		setContentView(R.layout.activity_userinfo);
		// Builds the avatar popup and captures layoutParams; doUploadImg depends on both.
		intitPop();
	}

	@SuppressLint("NewApi")
	@Override
	protected void setupData() {
		setText(true, "个人详细资料");
		parse = new UserJsonParse();
		userman.setOnClickListener(mRadioClick);
		userwoman.setOnClickListener(mRadioClick);
		mListDialog = new CustomListDialog(this);
		if (mStudentInfo != null) {
			ImageLoader.getInstance().displayImage(
					"http://www.edu-portal.example/"+mStudentInfo.getPic(),
					userinfoHeadView, options);
			userinfoPhoneNumber.setText(mStudentInfo.getPhone());
			userinfoNickName.setText(mStudentInfo.getNn());
			mUserQq.setText(mStudentInfo.getQq());
			username.setText(mStudentInfo.getName());
			username.setSelection(mStudentInfo.getName().length());
			// Sex id 1 leaves both radios unmarked with null tags; 12 marks male and any other id
			// marks female. With neither tag true, doSubmit sends 13.
			if (mStudentInfo.getSex().getId() != 1) {
				if (mStudentInfo.getSex().getId() == 12) {
					setRadioChange(userman);
				} else {
					setRadioChange(userwoman);
				}
			}
			Student mStudent = mStudentInfo.getStudent();
			if (mStudent != null) {
				userbirthday.setText(mStudent.getBirth());
				userschool.setText(mStudent.getSchool());
			}
			// setDropDownVerticalOffset exists from API 16; any exception it throws is only
			// logged.
			if (Build.VERSION.SDK_INT >= 16) {
				try{
					mGradeSpinner.setDropDownVerticalOffset(1);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			ArrayAdapter<Item> gAdapter;
			// 0 means no grade, because the student or its grade is absent.
			int gid = mStudent == null || mStudent.getGrade() == null ? 0 : mStudent.getGrade().getId();
			if (mStudentInfo.getGrades() != null) {
				// With no grade, a placeholder with id -1 goes in at index 0 of the shared grade
				// list, so the spinner's default first position shows the prompt.
				if (gid == 0) {
					Item mItem = new Item();
					mItem.setId(-1);
					mItem.setN("请选择班级");
					mStudentInfo.getGrades().add(0, mItem);
				}
				gAdapter = new ArrayAdapter<Item>(mContext,
						android.R.layout.simple_spinner_item,
						mStudentInfo.getGrades());
				gAdapter.setDropDownViewResource(R.layout.spinner_item_textview);
				mGradeSpinner.setAdapter(gAdapter);
				if (gid != 0) {
					// Scans the whole list, so with duplicate ids the last match wins.
					for (int i = 0; i < mStudentInfo.getGrades().size(); i++) {
						if (mStudentInfo.getGrades().get(i).getId() == gid) {
							mGradeSpinner.setSelection(i);
						}
					}
				}
			}
			// Joins subject names with commas and drops the trailing one: names A and B give
			// "A,B"; no subjects give an empty text.
			StringBuffer sb = new StringBuffer();
			if (mStudent != null && mStudent.getSubject() != null
					&& mStudent.getSubject().size() > 0) {
				for (Item it : mStudent.getSubject()) {
					sb.append(it.getN());
					sb.append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			mSubjects.setText(sb.toString());
			String birthday = mStudent == null ? null : mStudent.getBirth();
			// Seeds the date picker. A text like Y-3-15 sets month 2, because DatePickerDialog
			// months count from zero; any other text falls back to today. Each part must parse as
			// an integer.
			if (!TextUtils.isEmpty(birthday) && birthday.indexOf("-") != -1) {
				String[] time = birthday.split("-");
				year = Integer.parseInt(time[0]);
				month = Integer.parseInt(time[1])-1;
				day = Integer.parseInt(time[2]);
			} else {
				Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
				Date mydate = new Date();
				mycalendar.setTime(mydate); // 获取当前日期时间
				year = mycalendar.get(Calendar.YEAR); // 获取年
				month = mycalendar.get(Calendar.MONTH); // 获取月
				day = mycalendar.get(Calendar.DATE); // 获取日
			}
		}
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// Hides the overlay for every response tag, not only for the update.
		overTagView.setVisibility(View.GONE);
		switch (where) {
		case RESPONSE_UPDATE_STUDENTINFO:
			// An empty server message falls back to a generic success text, and the activity then
			// closes.
			String mess = parse.getRespSuccMess(result);
			if (TextUtils.isEmpty(mess)) {
				mess = "成功！";
			}
			ToastUtil.show(this, mess);
			this.finish();
			break;
		}
	}

	/**
	 * Makes the two text views behave as exclusive radios: the tapped one gets tag true and the
	 * pressed icon, and the other gets tag false.
	 */
	private View.OnClickListener mRadioClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.userinfo_man:
				setRadioChange(userman);
				setRadioUnChange(userwoman);
				break;
			case R.id.userinfo_woman:
				setRadioChange(userwoman);
				setRadioUnChange(userman);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Marks only this view and leaves the other's tag as it is; setupData calls it alone because
	 * both start unmarked.
	 */
	private void setRadioChange(TextView rdo) {
		rdo.setTag(true);
		rdo.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.radio_press), null, null, null);
	}

	private void setRadioUnChange(TextView rdo) {
		rdo.setTag(false);
		rdo.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.radio_normal), null, null, null);
	}

	@Override
	protected void onFailure(final String result, int where) {
		// Puts an error in the overlay text and leaves the overlay's visibility unchanged.
		overTagText.setText("数据加载失败，请稍后重试!");
	}

	@OnClick(R.id.top_left_back)
	public void doBack(View view) {
		this.finish();
	}

	@OnClick(R.id.userinfo_submit)
	public void doSubmit(View view) {
		// A blank name stops at a dialog; otherwise all eight fields go out as body parameters,
		// and empty texts are sent as empty strings.
		String name = username.getText().toString().trim();
		String sexid = "12";
		if (userman != null && userman.getTag() != null
				&& (Boolean) userman.getTag()) {
			sexid = "12";
		} else {
			sexid = "13";
		}
		String birthday = userbirthday.getText().toString().trim();
		String school = userschool.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入姓名");
			dialog.show();
		} else {
			String grade = "";
			// The -1 placeholder, or a spinner without grades, turns into an empty grade parameter.
			int gradeid = mGradeSpinner.getSelectedItem() == null ? -1 : ((Item) mGradeSpinner.getSelectedItem()).getId();
			if (gradeid != -1) {
				grade = String.valueOf(gradeid);
			}
			StringBuffer sb = new StringBuffer();
			// Joins the student's subject ids: ids 4 and 7 give "4,7". The emptiness check keeps
			// deleteCharAt away from an empty buffer.
			if (mStudentInfo.getStudent() != null && mStudentInfo.getStudent().getSubject() != null) {
				for (int i = 0; i < mStudentInfo.getStudent().getSubject()
						.size(); i++) {
					sb.append(mStudentInfo.getStudent().getSubject().get(i)
							.getId());
					sb.append(",");
				}
				if (!TextUtils.isEmpty(sb.toString())) {
					sb.deleteCharAt(sb.toString().length() - 1);
				}
			}
			setBodyParams(
					new String[] { "name", "sex", "birth", "school", "grade",
							"subject", "nn", "qq" },
					new String[] { name, sexid, birthday, school, grade,
							sb.toString(), userinfoNickName.getText()
									.toString(), mUserQq.getText().toString() });
			// Sends no URL parameters; the tag routes the reply to onSuccess, which finishes the
			// activity.
			sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "ju_save",
					new String[] {}, new String[] {},
					RESPONSE_UPDATE_STUDENTINFO, true);
		}
	}

	@OnClick(R.id.userinfo_subjects)
	public void doSubjects(View view) {
		// Does nothing unless both the subject catalogue and the student exist.
		if (mStudentInfo.getSubjects() != null && mStudentInfo.getStudent() != null) {
			final StringBuffer sb = new StringBuffer();
			// Built once and reused; checks of an unconfirmed opening are cleared below.
			if (sAdapter == null) {
				sAdapter = new ArrayAdapter<Item>(mContext,
						android.R.layout.simple_list_item_multiple_choice,
						mStudentInfo.getSubjects());
				mListDialog.list
						.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				mListDialog.list.setAdapter(sAdapter);
				mListDialog.list.setBackgroundResource(R.drawable.dialog_bg);
			}
			mListDialog.setModel(CustomListDialog.LEFT);
			mListDialog.list.clearChoices();
			subList = mStudentInfo.getStudent().getSubject();
			// Pre-checks every position whose id matches a current subject.
			if (subList != null) {
				for (int i = 0; i < subList.size(); i++) {
					for (int j = 0; j < mStudentInfo.getSubjects().size(); j++) {
						if (subList.get(i).getId() == mStudentInfo
								.getSubjects().get(j).getId()) {
							mListDialog.list.setItemChecked(j, true);
						}
					}
				}
			}
			// On confirm, rebuilds the student's subject list from the checked positions in
			// catalogue order and shows them joined by "、", using each Item's text form.
			mListDialog.setLeftBtnListener("确定", new CustomListDialog.DialogListener() {
				@Override
				public void doClickButton(Button btn, CustomListDialog dialog) {
					// The array can also hold positions that were unchecked, with false values,
					// which is why valueAt is tested.
					mCheckeds = mListDialog.list.getCheckedItemPositions();
					if (subList != null) {
						subList.clear();
					} else {
						// With no list yet, a new one is attached to the student so that doSubmit
						// sees the choices.
						subList = new ArrayList<Item>();
						mStudentInfo.getStudent().setSubject(subList);
					}
					for (int i = 0; i < mCheckeds.size(); i++) {
						if (mCheckeds.valueAt(i)) {
							sb.append(mStudentInfo.getSubjects().get(
									mCheckeds.keyAt(i)));
							sb.append("、");
							subList.add(mStudentInfo.getSubjects().get(
									mCheckeds.keyAt(i)));
						}
					}
					// Drops the trailing separator when anything was chosen.
					if (!TextUtils.isEmpty(sb.toString())) {
						sb.deleteCharAt(sb.toString().length() - 1);
					}
					mSubjects.setText(sb.toString());
				}
			});
			mListDialog.show();
		}
	}

	/**
	 * Date picker state; month counts from zero, as DatePickerDialog expects.
	 */
	private int year, month, day;

	@OnClick(R.id.userinfo_birthday)
	private void doBirthday(View v) {
		// Opens at the last chosen date, or at the value seeded in setupData.
		DatePickerDialog dpd = new DatePickerDialog(this, Datelistener, year,
				month, day);
		dpd.show();
	}

	// Dialog选择日期后并保存起来
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}

		private void updateDate() {
			// Writes year-month-day with the month shifted to count from one, so month 2 shows as
			// 3, and adds no zero padding; setupData's parser reads this form back.
			userbirthday.setText(new StringBuilder().append(year).append("-")
					.append(month + 1).append("-").append(day).toString());
		}
	};

	/******** 上传用户头像 *********/
	@OnClick(R.id.useinfo_uploadimg)
	public void doUploadImg(View view) {
		System.out.println("点击");
		// Dims the activity window before the popup shows; hidePopwindow restores full alpha.
		layoutParams.alpha = 0.5f;
		getWindow().setAttributes(layoutParams);
		mPopView.showAtLocation((View) findViewById(R.id.bottom_view), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * REQUEST_OPEN_ALBUM tags the crop result, not the gallery pick; REQUEST_OPEN_ALBUM_KITKAT
	 * tags the gallery pick and REQUEST_OPEN_PHOTO the camera capture.
	 */
	private static final int REQUEST_OPEN_ALBUM = 10000;
	private static final int REQUEST_OPEN_ALBUM_KITKAT = 10001;
	private static final int REQUEST_OPEN_PHOTO = 10002;

	/** 初始化点击上传头像 弹出框 */
	@SuppressWarnings("deprecation")
	private void intitPop() {

		layoutParams = getWindow().getAttributes();
		cachePath = BitmapHelp.getCachePath("yzzx_image", this);

		View viewShare = LayoutInflater.from(this).inflate(
				R.layout.change_head_photo, null);

		// Full width and content height; it is focusable so it receives keys, and outside touches
		// dismiss it.
		mPopView = new PopupWindow(viewShare, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopView.setAnimationStyle(R.style.MyPopwindow_anim_style);
		mPopView.update();
		mPopView.setOutsideTouchable(true);
		mPopView.setFocusable(true);
		viewShare.findViewById(R.id.open_album).setOnClickListener(this);
		viewShare.findViewById(R.id.open_photo).setOnClickListener(this);
		viewShare.findViewById(R.id.cancle_button).setOnClickListener(this);
		// The back key on the popup root and any touch on the inner layout both go through
		// hidePopwindow.
		viewShare.findViewById(R.id.relativeLayout_pop).setOnKeyListener(
				hidePopListener);
		// 监听隐藏popwindow，
		viewShare.findViewById(R.id.lineare_layout).setOnTouchListener(
				hideTouchListener);
	}

	/** 保存图片到缓存目录并上传 */
	private void upHeadPic(Bitmap ed_Bitmap) {
		// Saves the bitmap under the name from Utils.getPicName in the cache directory and uploads
		// that file.
		String picName = Utils.getPicName();
		filePath = BitmapHelp.getCachePath(cachePath, this) + "/" + picName;
		BitmapUtil.saveBitmap(ed_Bitmap, filePath);
		updataUserHead(filePath);
	}

	private void updataUserHead(String picPath) {
		if (!Utils.isEmpty(picPath)) {
			RequestParams params = new RequestParams();
			// Sends the stored token as a remember-me cookie when present; with no token, the
			// upload goes out without a cookie.
			final String token = (String) SharedPreferencesUtils.getParam(
					context, "token", "");
			if (!TextUtils.isEmpty(token)) {
				params.addHeader("Cookie",
						"SPRING_SECURITY_REMEMBER_ME_COOKIE=" + token);
			}
			params.addBodyParameter("image", new File(picPath));
			// One HttpUtils is created lazily and reused for later uploads, and it carries the
			// app's user agent.
			if (mHttpUtils == null) {
				mHttpUtils = new HttpUtils();
				mHttpUtils.configUserAgent(YzzxApplication.userAgent);
			}

			mHttpUtils.send(HttpRequest.HttpMethod.POST, Constant.BASE_URL
					+ "jstu_headimg", params,
					new RequestCallBack<String>() {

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
							try {
								// Shows the reply's msg field, which is empty when absent; a reply
								// that is not JSON shows the failure string instead.
								JSONObject rel = new JSONObject(
										responseInfo.result);
								Toast.makeText(UserInfoActivity.this,
										rel.optString("msg"), Toast.LENGTH_LONG)
										.show();
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(UserInfoActivity.this,
										R.string.result_failure, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissDialog();
							Toast.makeText(UserInfoActivity.this,
									"头像上传失败，请检查您的网络连接并重试",
									Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * Crops to a 1:1 square at 600x600 and writes the JPEG to the app's own upload file, never
	 * over a picked album image; photoUri then points to that file. With return-data false, the
	 * result is read from photoUri, not from the returned Intent.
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
		// Same upload folder and file name that the camera path writes to.
		File uploadFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
		uploadFileDir.mkdirs();
		this.photoUri = Uri.fromFile(new File(uploadFileDir, "user_nick.jpeg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// Reuses REQUEST_OPEN_ALBUM, so onActivityResult treats every crop result the same way,
		// whether it began from the camera or the gallery.
		startActivityForResult(intent, REQUEST_OPEN_ALBUM);
	}

	/** 隐藏弹出上传头像的pop */
	private void hidePopwindow() {
		// Only a showing popup is dismissed, so repeated calls leave the window alpha alone.
		if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
			layoutParams.alpha = 1f;
			getWindow().setAttributes(layoutParams);
		}
	}

	// 对话框点击隐藏
	private View.OnTouchListener hideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hidePopwindow();
			// Returns false so the touch still reaches the views beneath.
			return false;
		}
	};
	private View.OnKeyListener hidePopListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hidePopwindow();
				}
			}
			// Never consumes the key, so other handlers still see it.
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_photo:
			hidePopwindow();
			// Both sources run only when Utils.isSDCard() is true; otherwise the popup just
			// closes.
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
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_OPEN_ALBUM:
			try {
				// Loads the crop output through ImageLoader; when loading completes, the bitmap is
				// shown and uploaded. A cancelled crop or a null photoUri does nothing.
				if (RESULT_OK == resultCode && photoUri != null) {
					ImageLoader.getInstance().loadImage(photoUri.toString(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, final Bitmap loadedImage) {
									userinfoHeadView
											.setImageBitmap(loadedImage);
									upHeadPic(loadedImage);
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_OPEN_ALBUM_KITKAT: // 相册选图后裁剪
			if (resultCode == RESULT_OK && data != null) {
				// The picked content URI is the crop's input only; the crop writes to the upload
				// file, which REQUEST_OPEN_ALBUM later reads.
				photoUri = data.getData();
				if (photoUri != null) {
					cropImageUriByTakePhoto(photoUri);

				}
			}
			break;
		case REQUEST_OPEN_PHOTO:
			// photoUri here is the camera file set in doTakePhoto.
			if (RESULT_OK == resultCode) {
				try {
					cropImageUriByTakePhoto(photoUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/** 照相 */
	protected void doTakePhoto() {
		try {
			File mFile=Environment.getExternalStorageDirectory();
			File uploadFileDir = new File(mFile,"/upload");
			Intent cameraIntent;
			cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Creates the folder and an empty file so EXTRA_OUTPUT names an existing target; a
			// missing camera app or a file error is only logged.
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

	private void showFileChooser(int file_code) {
		// Lets any openable image source answer; if none exists, a toast is shown instead.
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
