/*
 * Shows the logged-in student's profile and saves edits to it. onResume fetches the profile, and
 * onSuccess fills the views and keeps the parsed result in mStudentInfo, which the edit handlers
 * then read, so they depend on that fetch having succeeded. Name, nickname, QQ, signature and
 * school are edited in UserInfoEditDescActivity and show up after the refetch on return. Sex,
 * birthday, grade and subjects are saved here through getUpdataReq, and the request code sent with
 * each save picks the branch in onSuccess that updates its label. The avatar goes from a popup to
 * the camera or album, then a crop into a fixed file, then a load, a cached copy and a multipart
 * upload.
 */
package com.torrezo.edu.activity.user;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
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
import com.torrezo.edu.customview.DialogMore;
import com.torrezo.edu.entity.user.Grade;
import com.torrezo.edu.entity.user.Item;
import com.torrezo.edu.entity.user.Sex;
import com.torrezo.edu.entity.user.Student;
import com.torrezo.edu.entity.user.StudentInfo;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.BitmapHelp;
import com.torrezo.edu.util.BitmapUtil;
import com.torrezo.edu.util.ParamsUtil;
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
 * 编辑个人资料
 *
 */

public class UserInfoActivityShow extends NetWorkActivity implements
		View.OnClickListener,DialogMore.OnDialogInvokedListener {

	/**
	 * Request code for the crop activity, not the picker; its result is read back from photoUri.
	 */
	private static final int REQUEST_OPEN_ALBUM = 10000;

	/**
	 * Request code for the ACTION_GET_CONTENT picker; the chosen image's Uri comes back in the
	 * result intent.
	 */
	private static final int REQUEST_OPEN_ALBUM_KITKAT = 10001;

	/**
	 * Request code for the camera capture, which writes into the file photoUri names before
	 * launch.
	 */
	private static final int REQUEST_OPEN_PHOTO = 10002;

	// 标识请求返回的数据
	private static final int RESPONSE_DETAILS_STUDENTINFO = 1;

	private static final int RESPONSE_ = 2;
	/**
	 * These codes travel as the request type through getUpdataReq and come back as "where" in
	 * onSuccess, which uses them to tell which save finished.
	 */
	private static final int RESPONSE_DETAILS_STUDENTINFO_SEX = 3;
	private static final int RESPONSE_DETAILS_STUDENTINFO_BIRTH = 4;
	private static final int RESPONSE_DETAILS_STUDENTINFO_GRADE = 5;
	private static final int RESPONSE_DETAILS_STUDENTINFO_SUBJECT = 6;

	/**
	 * Avatar display options: the stub drawable while loading, for an empty Uri and on failure,
	 * with memory and disk caching and RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;
	/**
	 * Shared across the image steps: it is the camera target, then the picked image, then the crop
	 * output, and it must still hold the crop output when onActivityResult runs.
	 */
	private Uri photoUri;
	/**
	 * Set in intitPop from the "yzzx_image" cache directory and passed back into getCachePath when
	 * an avatar copy is saved.
	 */
	private String cachePath;
	private File picFile;
	private String filePath;
	/**
	 * Created on the first avatar upload with the app's user agent, then reused.
	 */
	private HttpUtils mHttpUtils;

	/**
	 * Views bound to activity_userinfo_show ids through xUtils' ViewInject annotation.
	 */
	@ViewInject(R.id.useinfo_headimg)
	private ImageView userinfoHeadView;

	@ViewInject(R.id.userinfo_nickname)
	private TextView userinfoNickName;

	@ViewInject(R.id.userinfo_qq)
	private TextView userQq;

	@ViewInject(R.id.userinfo_name)
	private TextView username;

	@ViewInject(R.id.userSinge)
	private TextView userSinge;

	@ViewInject(R.id.userinfo_sex)
	private TextView usersex;

	@ViewInject(R.id.userinfo_school)
	private TextView userschool;

	@ViewInject(R.id.userinfo_birthday)
	private TextView userbirthday;

	@ViewInject(R.id.userinfo_grade)
	private TextView usergrade;

	@ViewInject(R.id.userinfo_subject)
	private TextView usersubject;

	/**
	 * Popup with the avatar source choices; layoutParams is the window's attribute object, whose
	 * alpha is dimmed to 0.5 while the popup shows and reset to 1 in hidePopwindow.
	 */
	private PopupWindow mPopView;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Null until the first profile response parses; the click handlers dereference it.
	 */
	private StudentInfo mStudentInfo;

	private UserJsonParse parse;
	/**
	 * Grade chosen in the grade dialog; the grade branch of onSuccess shows its name.
	 */
	private Grade mGrade;

	/**
	 * Both dialogs are made once in onCreate, and their adapters are built on first opening and
	 * reused, so each adapter keeps the list object it was built with.
	 */
	private CustomListDialog mListDialogGrade;
	private CustomListDialog mListDialog;
	/**
	 * The cached student's own subject list, which the subject confirm clears and refills in
	 * place.
	 */
	private List<Item> subList;
	private SparseBooleanArray mCheckeds;

	private ArrayAdapter<Item> sAdapterGrade;
	private ArrayAdapter<Item> sAdapter;
	
	/**
	 * Start date for the picker. The month is zero-based like Calendar and DatePicker, so
	 * "2005-03-09" gives 2005, 2, 9.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Last picked birthday as unpadded "y-M-d", shown once its save succeeds.
	 */
	private String birty = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_show);
		parse = new UserJsonParse();

		// Image options are built before any load, because onSuccess uses them when the profile
		// arrives.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Builds the avatar popup and captures the window attributes and the cache path used
		// later.
		intitPop();

		mListDialog = new CustomListDialog(this);

		mListDialogGrade = new CustomListDialog(this);
		mListDialogGrade.setTitle("年级");
	}

	@Override
	protected void setupData() {

		// Sets the screen title through the base class.
		setText(true, "个人详细资料");
	}

	/**
	 * 点击事件的处理
	 * 
	 * @param view
	 */
	@OnClick({ R.id.userinfo_school, R.id.useinfo_headimg_layout,
			R.id.userinfo_nickname_layout, R.id.userinfo_qq_layout,
			R.id.userSinge_layout, R.id.userinfo_name_layout,
			R.id.userinfo_sex_layout, R.id.userinfo_birthday_layout,
			R.id.userinfo_subject_layout ,R.id.userinfo_grade_layout })
	public void doEdit(View view) {

		Intent mIntent;
		// Each text field passes its title, current value and server key to the editor without
		// asking for a result; onResume refetches the profile, so the saved value shows after
		// returning.
		switch (view.getId()) {

		case R.id.userinfo_name_layout:// 真实姓名

			mIntent = new Intent(this, UserInfoEditDescActivity.class);
			mIntent.putExtra("title", "真实姓名");
			mIntent.putExtra("value", mStudentInfo.getName());
			mIntent.putExtra("key", "name");
			startActivity(mIntent);
			return;

		case R.id.userinfo_nickname_layout:// 昵称
			mIntent = new Intent(this, UserInfoEditDescActivity.class);
			mIntent.putExtra("title", "昵称");
			mIntent.putExtra("value", mStudentInfo.getNn());
			mIntent.putExtra("key", "nn");
			startActivity(mIntent);
			return;

		case R.id.userinfo_qq_layout:// QQ
			mIntent = new Intent(this, UserInfoEditDescActivity.class);
			mIntent.putExtra("title", "QQ");
			mIntent.putExtra("value", mStudentInfo.getQq());
			mIntent.putExtra("key", "qq");
			startActivity(mIntent);
			return;

		case R.id.userSinge_layout:
			mIntent = new Intent(this, UserInfoEditDescActivity.class);
			mIntent.putExtra("title", "个性签名");
			mIntent.putExtra("value", mStudentInfo.getSign());
			mIntent.putExtra("key", "sign");
			startActivity(mIntent);
			return;

		case R.id.userinfo_school:

			mIntent = new Intent(this, UserInfoEditDescActivity.class);
			mIntent.putExtra("title", "就读学校");
			// The school lives on the nested student, so an empty string is sent when there is
			// none.
			mIntent.putExtra("value", mStudentInfo.getStudent() == null ? "" : mStudentInfo.getStudent().getSchool());
			mIntent.putExtra("key", "school");
			startActivity(mIntent);
			return;

		case R.id.useinfo_headimg_layout:
			// Dims the activity behind the popup; hidePopwindow restores the alpha.
			layoutParams.alpha = 0.5f;
			getWindow().setAttributes(layoutParams);
			mPopView.showAtLocation((View) findViewById(R.id.bottom_view),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			return;

		case R.id.userinfo_sex_layout:
			// The chosen option comes back through onDialogInvoked.
			DialogMore dialogMore = new DialogMore(context);
			dialogMore.setDialogInvokedListener(this);
			dialogMore.show();
			return;
		case R.id.userinfo_birthday_layout:
			// Starts at the date from the last profile load or the last pick; before any load all
			// three are 0.
			DatePickerDialog dpd = new DatePickerDialog(this, Datelistener,
					year, month, day);
			dpd.show();
			return;
		case R.id.userinfo_grade_layout:

			// Needs both the offered grades and the student record; without either the tap does
			// nothing.
			if (mStudentInfo.getGrades() != null && mStudentInfo.getStudent() != null) {
				if (sAdapterGrade==null) {
					sAdapterGrade = new ArrayAdapter<Item>(
							mContext,
							android.R.layout.simple_list_item_single_choice,
							mStudentInfo.getGrades());
					mListDialogGrade.list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
					mListDialogGrade.list.setAdapter(sAdapterGrade);
					mListDialogGrade.list.setBackgroundResource(R.drawable.dialog_bg);
				}		
				mListDialogGrade.setModel(CustomListDialog.BOTH);
				// Pre-checks the saved grade by matching its id against each offered grade.
				mGrade = mStudentInfo.getStudent().getGrade();
				if (mGrade != null) {
					for (int j = 0; j < mStudentInfo.getGrades().size(); j++) {

						if (mGrade.getId() == mStudentInfo.getGrades().get(j).getId()) {
							mListDialogGrade.list.setItemChecked(j, true);
						}
					}
				}

				mListDialogGrade.setLeftBtnListener("确定",
						new CustomListDialog.DialogListener() {

							@Override
							public void doClickButton(Button btn,
									CustomListDialog dialog) {
								// The checked position indexes the current profile's grade list.
								int checkid = mListDialogGrade.list
										.getCheckedItemPosition();
								// Nothing picked: nothing to save.
								if (checkid == AbsListView.INVALID_POSITION) {
									return;
								}
								// The cached student takes the new grade before the request is
								// sent; onSuccess only updates the label.
								mGrade = new Grade();

								mGrade.setId(mStudentInfo.getGrades().get(
										checkid).getId());
								mGrade.setN(mStudentInfo.getGrades().get(
										checkid).getN());
								mStudentInfo.getStudent().setGrade(mGrade);
								getUpdataReq("grade",String.valueOf(mGrade.getId()),
										RESPONSE_DETAILS_STUDENTINFO_GRADE);
							}
						});
				mListDialogGrade.setRightBtnListener("取消", null);
				mListDialogGrade.show();

			}
			return;
		case R.id.userinfo_subject_layout:
			if (mStudentInfo.getSubjects() != null && mStudentInfo.getStudent() != null) {
				// Created per opening and captured by the confirm listener, which fills it with
				// the chosen ids.
				final StringBuffer sb=new StringBuffer();
				if (sAdapter==null) {
					sAdapter=new ArrayAdapter<Item>(mContext,
							android.R.layout.simple_list_item_multiple_choice,
							mStudentInfo.getSubjects());
					mListDialog.list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
					mListDialog.list.setAdapter(sAdapter);
					mListDialog.list.setBackgroundResource(R.drawable.dialog_bg);
				}			
				mListDialog.setModel(CustomListDialog.BOTH);
				// Checks left by a cancelled opening are cleared before the saved ones are set.
				mListDialog.list.clearChoices();
				// The student's own list, so clearing it on confirm edits the cached profile
				// directly.
				subList = mStudentInfo.getStudent().getSubject();
				if (subList != null) {
					for (int i = 0; i < subList.size(); i++) {
						for (int j = 0; j < mStudentInfo.getSubjects().size(); j++) {

							// Id matching, for example saved ids {3,7} against offered ids
							// [1,3,5,7], checks positions 1 and 3.
							if (subList.get(i).getId() == mStudentInfo
									.getSubjects().get(j).getId()) {
								mListDialog.list.setItemChecked(j, true);
							}
						}

					}
				}
			
						mListDialog.setLeftBtnListener("确定",
								new CustomListDialog.DialogListener() {

									@Override
									public void doClickButton(Button btn,
											CustomListDialog dialog) {
										// The sparse array can hold positions that were unchecked
										// with a false value, hence the valueAt test below.
										mCheckeds = mListDialog.list
												.getCheckedItemPositions();
										// With no saved subjects, a fresh list is attached to the
										// student so the choices below land in the profile.
										if(subList!=null){
											subList.clear();
											}else{
												subList=new ArrayList<Item>();
												mStudentInfo.getStudent().setSubject(subList);
											}
										
										// For positions 1 and 3 of [1,3,5,7] this builds "3,7,"
										// and trims it to "3,7"; with nothing checked an empty
										// value is sent.
										for (int i = 0; i < mCheckeds.size(); i++) {
											if (mCheckeds.valueAt(i)) {
												sb.append(mStudentInfo.getSubjects().get(mCheckeds.keyAt(i)).getId());
												sb.append(",");
												subList.add(mStudentInfo.getSubjects().get(mCheckeds.keyAt(i)));
												
											}
										}
										if(!TextUtils.isEmpty(sb.toString())){
											sb.deleteCharAt(sb.toString().length()-1);
										}
										getUpdataReq("subject",sb.toString(), RESPONSE_DETAILS_STUDENTINFO_SUBJECT);

									}
								});
						mListDialog.setRightBtnListener("取消", null);
						mListDialog.show();

				}
			return;
		default:
			break;
		}

	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// "where" is the request code given when the request was sent.
		switch (where) {
		case RESPONSE_DETAILS_STUDENTINFO:
			// A null parse leaves every view as it was.
			mStudentInfo = parse.getStudentInfo(result);
			if (mStudentInfo != null) {
				ImageLoader.getInstance().displayImage(
						ParamsUtil.ImageUrlHandler(mStudentInfo.getPic()),
						userinfoHeadView, options);
				userinfoNickName.setText(mStudentInfo.getNn());
				userQq.setText(mStudentInfo.getQq());
				username.setText(mStudentInfo.getName());
				userSinge.setText(mStudentInfo.getSign());
				// Sex id 1 leaves the label untouched, id 12 shows "男", and any other id shows
				// "女".
				if (!(mStudentInfo.getSex().getId() == 1)) {
					if (mStudentInfo.getSex().getId() == 12) {
						usersex.setText("男");
					} else {
						usersex.setText("女");
					}
				}
				Student mStudent = mStudentInfo.getStudent();
				if (mStudent != null) {
					String birthday = mStudent.getBirth();
					userbirthday.setText(birthday);

					// Needs three numeric parts separated by dashes; the month is shifted to
					// zero-based for the picker.
					if (!TextUtils.isEmpty(birthday)
							&& birthday.indexOf("-") != -1) {

						String[] time = birthday.split("-");
						year = Integer.parseInt(time[0]);
						month = Integer.parseInt(time[1]) - 1;
						day = Integer.parseInt(time[2]);
					} else {

						// Without a usable birthday, the picker starts at today's date.
						Calendar mycalendar = Calendar.getInstance(Locale.CHINA);

						Date mydate = new Date(); // 获取当前日期Date对象

						mycalendar.setTime(mydate);// 为Calendar对象设置时间为当前日期

						year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年

						month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月

						day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
					}

					userschool.setText(mStudent.getSchool());
				
				}

				if (mStudent != null && mStudent.getGrade() != null) {
					usergrade.setText(mStudent.getGrade().getN());
				}
				// Subject names are joined with commas, and the trailing comma is removed only
				// when there was at least one, so names A and B give "A,B".
				StringBuffer sb=new StringBuffer();
				if (mStudent != null && mStudent.getSubject()!=null&&mStudent.getSubject().size()>0) {
					for(Item it:mStudent.getSubject()){
						sb.append(it.getN());
						sb.append(",");
					}
					sb.deleteCharAt(sb.length()-1);
				}
				
				usersubject.setText(sb.toString());
				
			}

			break;
		case RESPONSE_DETAILS_STUDENTINFO_SEX:
			// The reply does not carry the new sex, so the cached id is flipped (12 to 13, or 13
			// to 12). This holds because onDialogInvoked sends a request only when the choice
			// differs from the label shown. An unset sex is read again from the profile.
			if (mStudentInfo.getSex().getId() == 12) {
				usersex.setText("女");
				Sex msex=new Sex();
				msex.setN("女");
				msex.setId(13);
				mStudentInfo.setSex(msex);
			} else if (mStudentInfo.getSex().getId() == 13) {
				usersex.setText("男");
				Sex msex=new Sex();
				msex.setN("男");
				msex.setId(12);
				mStudentInfo.setSex(msex);
			} else {
				// Refetches the profile so the label comes from the server.
				sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "ju_info",
						new String[0], new String[0], RESPONSE_DETAILS_STUDENTINFO, true);
			}
			// The server's "msg" is shown whatever the outcome of this branch.
			String mess=result.optString("msg");
			ToastUtil.show(this, mess);
			break;
			
		// mGrade was set by the grade confirm before this request went out.
		case RESPONSE_DETAILS_STUDENTINFO_GRADE:
			
			if(mGrade!=null){
				usergrade.setText(mGrade.getN());
			}
			String messg=result.optString("msg");
			ToastUtil.show(this, messg);
			break;
			
		case RESPONSE_DETAILS_STUDENTINFO_BIRTH:
			userbirthday.setText(birty);
			String messb=result.optString("msg");
			ToastUtil.show(this, messb);
			break;
			
		// Rebuilds the label from the cached subject list that the confirm has already rewritten.
		case RESPONSE_DETAILS_STUDENTINFO_SUBJECT:
			StringBuffer sb=new StringBuffer();
			if (mStudentInfo.getStudent().getSubject()!=null&&mStudentInfo.getStudent().getSubject().size()>0) {
				for(Item it:mStudentInfo.getStudent().getSubject()){
					sb.append(it.getN());
					sb.append(",");
				}
				sb.deleteCharAt(sb.length()-1);
			}
			
			usersubject.setText(sb.toString());
			String messs=result.optString("msg");
			ToastUtil.show(this, messs);
			break;
		}

	}

	/**
	 * Any failed request shows its message and then opens the login screen.
	 */
	@Override
	protected void onFailure(String result, int where) {
		ToastUtil.show(mContext, result);
		Intent intent=new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 返回事件的响应处理
	 * 
	 * @param view
	 */
	@OnClick(R.id.iv_imgbtn_fh)
	public void doBack(View view) {
		finish();

	}

	/**
	 * Fetches the profile on every resume, which is how edits made in UserInfoEditDescActivity
	 * appear here.
	 */
	@Override
	protected void onResume() {

		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "ju_info",
				new String[0], new String[0],
				RESPONSE_DETAILS_STUDENTINFO, true);
		super.onResume();
	}

	/**
	 * 初始化popupWindow
	 */
	private void intitPop() {
		// Keeps the window's own attribute object, so later changes to its alpha take effect
		// through setAttributes.
		layoutParams = getWindow().getAttributes();
		cachePath = BitmapHelp.getCachePath("yzzx_image", this);
		View viewShare = LayoutInflater.from(this).inflate(
				R.layout.change_head_photo, null);
		mPopView = new PopupWindow(viewShare, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mPopView.setAnimationStyle(R.style.MyPopwindow_anim_style);
		mPopView.update();
		// Outside touches and focus let the popup close on taps outside it and receive key events.
		mPopView.setOutsideTouchable(true);
		mPopView.setFocusable(true);

		viewShare.findViewById(R.id.open_album).setOnClickListener(this);
		viewShare.findViewById(R.id.open_photo).setOnClickListener(this);
		viewShare.findViewById(R.id.cancle_button).setOnClickListener(this);
		// A back press on the root or any touch on the inner layout closes the popup and restores
		// the window alpha.
		viewShare.findViewById(R.id.relativeLayout_pop).setOnKeyListener(
				hidePopListener);
		viewShare.findViewById(R.id.lineare_layout).setOnTouchListener(
				hideTouchListener);
	}

	private View.OnTouchListener hideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hidePopwindow();
			// Returning false lets the touch carry on to the touched view.
			return false;
		}
	};

	private View.OnKeyListener hidePopListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the down event of the back key closes the popup, so one press acts once.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				hidePopwindow();
			}
			return false;
		}
	};

	/**
	 * 上传图片
	 */
	private void upHeadPic(Bitmap ed_Bitmap) {
		// Saves the cropped bitmap under a fresh name in the cache directory and uploads that
		// file.
		String picName = Utils.getPicName();
		filePath = BitmapHelp.getCachePath(cachePath, this) + "/" + picName;
		BitmapUtil.saveBitmap(ed_Bitmap, filePath);
		updataUserHead(filePath);
	}

	/**
	 * An empty path sends nothing; otherwise the image goes as the multipart part "image", with
	 * the stored token as a remember-me cookie when one exists.
	 */
	private void updataUserHead(String picPath) {
		if (!Utils.isEmpty(picPath)) {

			LogUtils.e(picPath.toString());
			RequestParams params = new RequestParams();
			String token = (String) SharedPreferencesUtils.getParam(context,
					"token", "");
			if (!TextUtils.isEmpty(token)) {
				params.addHeader("Cookie", "SPRING_SECURITY_REMEMBER_ME_COOKIE="
						+ token);
			}
			params.addBodyParameter("image", new File(picPath));

			if (mHttpUtils == null) {
				mHttpUtils = new HttpUtils();
				mHttpUtils.configUserAgent(YzzxApplication.userAgent);
			}

			mHttpUtils.send(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "jstu_headimg",
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// The base class's progress dialog is shown here and dismissed in both
							// outcomes.
							showDialog();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dismissDialog();
							// A reply that is not JSON shows the generic failure text instead of
							// the server message.
							try {
								JSONObject rel = new JSONObject(
										responseInfo.result);

								LogUtils.e(rel.toString());
								Toast.makeText(UserInfoActivityShow.this,
										rel.optString("msg"), Toast.LENGTH_LONG)
										.show();
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(UserInfoActivityShow.this,
										R.string.result_failure, Toast.LENGTH_LONG).show();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network failure shows a retry hint; the new avatar already shown in
							// the view is left in place.
							dismissDialog();
							Toast.makeText(UserInfoActivityShow.this,
									"头像上传失败，请检查您的网络连接并重试",
									Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * 截取图片
	 * 
	 * @param photoUri
	 */
	private void cropImageUriByTakePhoto(Uri photoUri) {
		// The crop writes its result to the app's own upload file ("output", with return-data
		// false), never over a picked album image, and photoUri then points to that file, so the
		// result intent carries no bitmap. onActivityResult reads the image from photoUri.
		// The 1:1 aspect with a 600x600 output gives a square avatar.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");// 已选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);// 输出图片大小
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		// The crop writes to upload/user_nick.jpeg, the same file the camera writes to, so in the
		// camera flow the crop replaces its own input.
		File photoDir = new File(Environment.getExternalStorageDirectory(), "/upload");
		photoDir.mkdirs();
		this.photoUri = Uri.fromFile(new File(photoDir, "user_nick.jpeg"));
		intent.putExtra("output", this.photoUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// The result comes back under REQUEST_OPEN_ALBUM, where the cropped file is loaded.
		startActivityForResult(intent, REQUEST_OPEN_ALBUM);
	}

	/**
	 * The alpha is restored only if the popup was actually showing.
	 */
	private void hidePopwindow() {
		if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
			layoutParams.alpha = 1f;
			getWindow().setAttributes(layoutParams);
		}

	}

	@Override
	public void onClick(View v) {
		// Camera and album start only when Utils.isSDCard returns true; otherwise the tap just
		// closes the popup.
		switch (v.getId()) {
		case R.id.open_photo:
			hidePopwindow();
			if (Utils.isSDCard()) {
				doTakePhoto();// 用户点击了从照相机获取按钮
			}
			break;
		case R.id.open_album:
			hidePopwindow();
			if (Utils.isSDCard()) {
				showFileChooser(REQUEST_OPEN_ALBUM_KITKAT);// 从相册中去获取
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

		// The chain runs from camera or album, to crop, to the REQUEST_OPEN_ALBUM branch, which
		// displays and uploads the image.
		switch (requestCode) {
		case REQUEST_OPEN_ALBUM:
			try {
				if (RESULT_OK == resultCode) {
					if (photoUri != null) {
						// The load is asynchronous, and display, upload and the flag follow only
						// when it completes.
						ImageLoader.getInstance().loadImage(photoUri.toString(), new SimpleImageLoadingListener(){
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								userinfoHeadView.setImageBitmap(loadedImage);

								upHeadPic(loadedImage);

								// Raises StudentCenterActivity's static UPDATE_HEAD flag after the
								// new head image is shown.
								StudentCenterActivity.UPDATE_HEAD=true;
							}
						});

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case REQUEST_OPEN_ALBUM_KITKAT:
			if (resultCode == RESULT_OK) {

				if (data != null) {
					// Album flow: the picked content Uri goes to crop as its input only; the crop
					// writes to the upload file.
					photoUri = data.getData();

					if (photoUri != null) {
						cropImageUriByTakePhoto(photoUri);

					}
				}
			}
			break;

		case REQUEST_OPEN_PHOTO:

			// photoUri already points at the capture file set in doTakePhoto, so the intent data
			// is not needed.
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

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		// The file is created ahead of the capture so the Uri given to the camera names an
		// existing file; a missing camera app or an IO error is only logged.
		try {
			// Launch camera to take photo
			File photoDir = new File(Environment.getExternalStorageDirectory(),
					"/upload");
			Intent startcamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (!photoDir.exists())
				photoDir.mkdirs();// 创建照片的存储目录
			picFile = new File(photoDir, "user_nick.jpeg"); // 给新照的照片文件命名
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			photoUri = Uri.fromFile(picFile);
			startcamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(startcamera, REQUEST_OPEN_PHOTO); // 照相
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从相册中选择图片
	 * 
	 * @param file_code
	 */
	private void showFileChooser(int file_code) {
		// Lets the user pick any openable image; when no app can handle it, a toast is shown
		// instead.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(Intent.createChooser(intent,
					"Select a File to Upload"), file_code);

		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Storing the pick means the next picker opens on this date.
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			// 每次保存设置的日期
			updateDate();

		}

		// 更新日期显示
		private void updateDate() {

			// Builds an unpadded date, so 2005, 2, 9 becomes "2005-3-9".
			birty = new StringBuilder().append(year).append("-")
					.append(month + 1).append("-").append(day).toString();

			String birtyold = userbirthday.getText().toString().trim();
			// The comparison is on text, so a label written with zero padding such as "2005-03-09"
			// never equals it, and the date is sent again.
			if (TextUtils.isEmpty(birtyold) || !birty.equals(birtyold)) {
				getUpdataReq("birth",birty, RESPONSE_DETAILS_STUDENTINFO_BIRTH);
			}

		}
	};

	/**
	 * Every in-place save posts one key and value pair to ju_save2, and type returns as "where" in
	 * onSuccess.
	 */
	private void getUpdataReq(String key,String value,int type){
		setBodyParams(new String[]{"key","value"}, new String[]{key,value});
		sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "ju_save2",
				new String[0], new String[0], type, true);
	}
	
	@Override
	public void onDialogInvoked(View v) {
		// Compares with the shown label rather than the cached id; a request is sent only when the
		// label is empty or differs, so with "男" shown, tapping man sends nothing and tapping
		// woman sends "13".
		String sexLabel=usersex.getText().toString().trim();
		switch (v.getId()) {
		case R.id.man:
			
			if(TextUtils.isEmpty(sexLabel)||(!TextUtils.isEmpty(sexLabel)&&!"男".equals(sexLabel))){
				getUpdataReq("sex","12", RESPONSE_DETAILS_STUDENTINFO_SEX);
			}
			break;
		case R.id.woman:
			if(TextUtils.isEmpty(sexLabel)||(!TextUtils.isEmpty(sexLabel)&&!"女".equals(sexLabel))){
				getUpdataReq("sex","13", RESPONSE_DETAILS_STUDENTINFO_SEX);
			}
			
			break;
		default:
			break;
		}
	}
}
