/*
 * Robolectric tests of the More tab, the student centre and profile screens, and the teacher
 * centre, profile editor and points exchange, run against the portal AppRunner starts. Tests make
 * accounts with register, log in through AppRunner.login, and call the portal directly with
 * call(), which sends the token the app stored, to set up data before a screen opens or to check
 * what a screen saved. Screens are opened by tapping and building the intent the tap started, and
 * waitFor polls until replies are shown. uploadAvatar drives the album and crop intents with real
 * PNG files so the whole upload path runs.
 */
package com.torrezo.edu;

import static com.torrezo.edu.AppRunner.register;
import static com.torrezo.edu.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.activity.answer.AskStuListActivity;
import com.torrezo.edu.activity.answer.AskTeaListActivity;
import com.torrezo.edu.activity.user.ExchangeMoneyActivity;
import com.torrezo.edu.activity.user.LoginActivity;
import com.torrezo.edu.activity.user.MVideoStudyActivity;
import com.torrezo.edu.activity.user.MyQuestionActivity;
import com.torrezo.edu.activity.user.MyReplayActivity;
import com.torrezo.edu.activity.user.OnetoooneTeacherActivity;
import com.torrezo.edu.activity.user.QunCatActivity;
import com.torrezo.edu.activity.user.RegisterActivity;
import com.torrezo.edu.activity.user.SettingActivity;
import com.torrezo.edu.activity.user.StudentCenterActivity;
import com.torrezo.edu.activity.user.TeacherCenterActivity;
import com.torrezo.edu.activity.user.TeacherInfoActivity;
import com.torrezo.edu.activity.user.TeacherInfoEditActivity;
import com.torrezo.edu.activity.user.UserInfoActivity;
import com.torrezo.edu.activity.user.UserInfoActivityShow;
import com.torrezo.edu.activity.user.UserInfoEditDescActivity;
import com.torrezo.edu.activity.video.fragment.VideoFragmentActivity;
import com.torrezo.edu.customview.CustomDialog;
import com.torrezo.edu.customview.CustomListDialog;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/** The More tab, the student centre and profile, the teacher centre, profile and points. */
@RunWith(AppRunner.class)
public class CentresTest {

	/**
	 * The password register() gives every new account.
	 */
	private static final String PWD = "123456";
	/**
	 * Makes card names that a repeated run will not find already used.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	// ---- the More tab ----

	@Test
	public void moreTabLogsInForQuestionsThenShowsTheTeacherHeaderAndBadge() throws Exception {
		// A new teacher account, not yet logged in, so the tab first shows the guest layout.
		String phone = register(2);
		MainActivity main = moreTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.unLoginLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.loginLayout).getVisibility());
		assertOpens(main, R.id.more_layout1, LoginActivity.class);
		assertOpens(main, R.id.more_layout2, RegisterActivity.class);

		// questions need a login; its result refreshes the unread count
		main.findViewById(R.id.more_layout5).performClick();
		// The questions entry starts login for a result, so the test must hand the result back
		// itself below.
		IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(PWD);
		login.findViewById(R.id.login_next).performClick();
		waitFor(login::isFinishing);
		// receiveResult passes the login's result code to the More tab's result handling, which
		// reloads the profile and unread count; no data intent is sent.
		shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);

		// The badge and the name appear only after the reload's replies are handled.
		TextView badge = (TextView) main.findViewById(R.id.msgNumber);
		waitFor(() -> badge.getVisibility() == View.VISIBLE && phone.equals(text(main, R.id.loginName)));
		// a new teacher has opened none of the questions
		assertEquals(String.valueOf(call("jm_main").getInt("wq")), badge.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.unLoginLayout).getVisibility());
		assertOpens(main, R.id.loginLayout, TeacherCenterActivity.class);
		assertOpens(main, R.id.more_layout5, AskTeaListActivity.class);
	}

	@Test
	public void moreTabGivesAStudentTheStudentScreensAndTheOtherEntries() throws Exception {
		login(register(3));
		// The sex is set to id 12 straight on the portal, so the tab must draw sex_nan from what
		// it fetches.
		call("ju_save2?key=sex&value=12");
		MainActivity main = moreTab();
		waitFor(() -> drawnFrom(main, R.id.logigSex) == R.drawable.sex_nan);

		assertOpens(main, R.id.loginLayout, StudentCenterActivity.class);
		assertOpens(main, R.id.more_layout5, AskStuListActivity.class);
		assertOpens(main, R.id.more_layout3, VideoFragmentActivity.class);
		assertOpens(main, R.id.more_layout4, OnetoooneTeacherActivity.class);
		assertOpens(main, R.id.more_layout7, SettingActivity.class);
		main.findViewById(R.id.more_layout6).performClick();
		// Sharing is wrapped in a chooser; the actual ACTION_SEND intent is its EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("下载地址"));
	}

	// ---- the student centre ----

	@Test
	public void studentCentreShowsThePersonTopsUpAndLinks() throws Exception {
		String phone = register(3);
		login(phone);
		// Non-ASCII values are URL-encoded for the query string.
		call("ju_save2?key=school&value=" + URLEncoder.encode("长沙一中", "UTF-8"));
		call("ju_save2?key=sign&value=" + URLEncoder.encode("天天向上", "UTF-8"));
		// Joining circle 3 gives the centre one circle, which the grid's first item opens below.
		call("jqun_join?op=1&qid=3");
		MainActivity main = moreTab();
		waitFor(() -> phone.equals(text(main, R.id.loginName)));
		main.findViewById(R.id.loginLayout).performClick();
		StudentCenterActivity centre = Robolectric.buildActivity(StudentCenterActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The phone line appears only after the profile reply, so the other fields are read after
		// this wait.
		waitFor(() -> ("手机号:" + phone).equals(text(centre, R.id.loginNumber)));
		assertEquals(phone, text(centre, R.id.loginName));
		assertEquals("长沙一中", text(centre, R.id.loginScrol));
		assertEquals("天天向上", text(centre, R.id.loginDesc));
		assertEquals(R.drawable.sex_nv, drawnFrom(centre, R.id.logigSex)); // sex not set
		assertEquals("", text(centre, R.id.questionNum)); // no question yet: blank, not 0
		assertEquals("我的清华学习圈(1)", text(centre, R.id.myCircleTitle));

		// A random card keeps a repeated run from hitting a card the portal already marked used.
		String card = "card" + RANDOM.nextInt(1000000);
		// The card is worth 30, so a new account's balance goes to 30.
		AppRunner.portal().registerCard(card, 30);
		((EditText) centre.findViewById(R.id.rechargeable_card_pwd)).setText(card);
		centre.findViewById(R.id.rechargeable_submit).performClick();
		waitFor(() -> "充值成功，余额30元".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("30", call("ju_base").getString("cash"));

		assertOpens(centre, R.id.studentCenter_myStudyVideo, MVideoStudyActivity.class);
		assertOpens(centre, R.id.questionNumCatIcon, MyQuestionActivity.class);
		assertOpens(centre, R.id.answerNumCatIcon, MyReplayActivity.class);
		assertOpens(centre, R.id.mydatials, UserInfoActivityShow.class);
		GridView circles = (GridView) centre.findViewById(R.id.myCircleGv);
		// performItemClick needs a row view, built here from the adapter for position 0.
		circles.performItemClick(circles.getAdapter().getView(0, null, circles), 0, 0);
		Intent circle = shadowOf(centre).getNextStartedActivity();
		assertEquals(QunCatActivity.class.getName(), circle.getComponent().getClassName());
		// The circle id joined above reaches the circle screen as the qunid extra.
		assertEquals(3, circle.getIntExtra("qunid", 0));
	}

	@Test
	public void topUpNeedsACardAndShowsTheRefusal() throws Exception {
		login("13800000001");
		StudentCenterActivity centre = Robolectric.buildActivity(StudentCenterActivity.class).setup().get();
		EditText card = (EditText) centre.findViewById(R.id.rechargeable_card_pwd);
		// A card of only spaces is refused at once by a dialog, with no request.
		card.setText("  ");
		centre.findViewById(R.id.rechargeable_submit).performClick();
		assertEquals("请输入充值卡密码！", shownMessage());

		// An unknown card passes the client check and is refused by the portal in a toast.
		card.setText("no-such-card");
		centre.findViewById(R.id.rechargeable_submit).performClick();
		waitFor(() -> "充值卡无效或已使用".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- the student profile ----

	@Test
	public void studentProfileEditsTheNicknameOnItsOwnScreen() throws Exception {
		String phone = register(3);
		login(phone);
		StudentCenterActivity centre = Robolectric.buildActivity(StudentCenterActivity.class).setup().get();
		centre.findViewById(R.id.mydatials).performClick();
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<UserInfoActivityShow> profile = Robolectric.buildActivity(UserInfoActivityShow.class,
				shadowOf(centre).getNextStartedActivity()).setup();
		UserInfoActivityShow show = profile.get();
		waitFor(() -> phone.equals(text(show, R.id.userinfo_nickname)));

		show.findViewById(R.id.userinfo_nickname_layout).performClick();
		Intent toEdit = shadowOf(show).getNextStartedActivity();
		// The editor learns which field to save from the key extra; the nickname row sends "nn".
		assertEquals("nn", toEdit.getStringExtra("key"));
		UserInfoEditDescActivity edit = Robolectric.buildActivity(UserInfoEditDescActivity.class, toEdit).setup().get();
		assertEquals("昵称", text(edit, R.id.title_tv_title));
		EditText field = (EditText) edit.findViewById(R.id.edit_desc);
		assertEquals(phone, field.getText().toString());
		// Surrounding spaces check trimming: the name shown after saving has none.
		field.setText("  小新  ");
		edit.findViewById(R.id.right_tv).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// Resuming makes the profile fetch again, which is how the saved nickname reaches it.
		profile.pause().resume();
		waitFor(() -> "小新".equals(text(show, R.id.userinfo_nickname)));
		// the other text rows open the same editor for their own field
		int[] rows = { R.id.userinfo_qq_layout, R.id.userinfo_name_layout, R.id.userSinge_layout, R.id.userinfo_school };
		String[] keys = { "qq", "name", "sign", "school" };
		for (int k = 0; k < rows.length; k++) {
			show.findViewById(rows[k]).performClick();
			assertEquals(keys[k], shadowOf(show).getNextStartedActivity().getStringExtra("key"));
		}
	}

	@Test
	public void studentProfileDialogsSaveSexBirthdayGradeAndSubjects() throws Exception {
		login(register(3));
		UserInfoActivityShow show = Robolectric.buildActivity(UserInfoActivityShow.class).setup().get();
		waitFor(() -> !text(show, R.id.userinfo_nickname).isEmpty());
		assertEquals("", text(show, R.id.userinfo_sex)); // a new account has no sex yet

		show.findViewById(R.id.userinfo_sex_layout).performClick();
		// Tapping the man option saves at once; the portal keeps it as sex id 12, checked at the
		// end.
		ShadowDialog.getLatestDialog().findViewById(R.id.man).performClick();
		waitFor(() -> "男".equals(text(show, R.id.userinfo_sex)));

		show.findViewById(R.id.userinfo_birthday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is shown as 5 in the saved date.
		date.updateDate(2008, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2008-5-1".equals(text(show, R.id.userinfo_birthday)));

		show.findViewById(R.id.userinfo_grade_layout).performClick();
		pickInList(); // no grade yet and none picked: nothing to save
		assertEquals("", text(show, R.id.userinfo_grade));
		show.findViewById(R.id.userinfo_grade_layout).performClick();
		// Row 3 is saved as grade id 24, checked against ju_info below.
		pickInList(3); // 高一
		waitFor(() -> "高一".equals(text(show, R.id.userinfo_grade)));

		show.findViewById(R.id.userinfo_subject_layout).performClick();
		// Rows 0 and 2 are joined with a comma in the order picked.
		pickInList(0, 2); // 语文, 英语
		waitFor(() -> "语文,英语".equals(text(show, R.id.userinfo_subject)));

		JSONObject info = call("ju_info");
		assertEquals(12, info.getJSONObject("sex").getInt("id"));
		JSONObject student = info.getJSONObject("student");
		assertEquals("2008-5-1", student.getString("birth"));
		assertEquals(24, student.getJSONObject("grade").getInt("id"));
		// The second saved subject, from row 2, has id 5.
		assertEquals(5, student.getJSONArray("subject").getJSONObject(1).getInt("id"));
	}

	@Test
	public void studentAvatarIsUploadedAndShownAgain() throws Exception {
		login(register(3));
		// The static flag is cleared first so the check below shows this upload set it.
		StudentCenterActivity.UPDATE_HEAD = false;
		UserInfoActivityShow show = Robolectric.buildActivity(UserInfoActivityShow.class).setup().get();
		waitFor(() -> !text(show, R.id.userinfo_nickname).isEmpty());
		uploadAvatar(show, R.id.useinfo_headimg_layout);
		assertTrue(showsThePhoto(show, R.id.useinfo_headimg));
		assertTrue(StudentCenterActivity.UPDATE_HEAD);
		// The portal keeps the uploaded image: fetching its pic URL gives back a 40-pixel-wide
		// image.
		assertEquals(40, ImageIO.read(new ByteArrayInputStream(fetch(call("ju_info").getString("pic")))).getWidth());
		// shown again from the portal when the profile is opened anew
		UserInfoActivityShow again = Robolectric.buildActivity(UserInfoActivityShow.class).setup().get();
		waitFor(() -> showsThePhoto(again, R.id.useinfo_headimg));
	}

	@Test
	public void profileScreensTakeAReplyWithoutAStudentPart() throws Exception {
		login(register(2)); // a teacher's ju_info has no student object
		call("ju_save2?key=name&value=" + URLEncoder.encode("陈明", "UTF-8"));
		UserInfoActivityShow show = Robolectric.buildActivity(UserInfoActivityShow.class).setup().get();
		// The name set on the portal shows even though the reply has no student object.
		waitFor(() -> "陈明".equals(text(show, R.id.userinfo_name)));
		// Tapping grade and subject with no student data must not fail.
		show.findViewById(R.id.userinfo_grade_layout).performClick();
		show.findViewById(R.id.userinfo_subject_layout).performClick();
		show.findViewById(R.id.userinfo_school).performClick();
		// With no student part the school editor gets an empty value.
		assertEquals("", shadowOf(show).getNextStartedActivity().getStringExtra("value"));

		// UserInfoActivity takes its data from the stuinfo extra, parsed here from the same
		// ju_info reply the screen would see.
		UserInfoActivity edit = Robolectric.buildActivity(UserInfoActivity.class, new Intent(RuntimeEnvironment
				.getApplication(), UserInfoActivity.class).putExtra("stuinfo", new UserJsonParse().getStudentInfo(call("ju_info"))))
				.setup().get();
		assertEquals("陈明", text(edit, R.id.userinfo_name));
		uploadAvatar(edit, R.id.useinfo_uploadimg);
		edit.findViewById(R.id.userinfo_subjects).performClick();
		edit.findViewById(R.id.userinfo_submit).performClick();
		waitFor(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void descriptionEditorChecksTheTextAndShowsARefusal() throws Exception {
		UserInfoEditDescActivity edit = descEditor("昵称", "nn");
		// Saving an empty field is refused at once by a dialog.
		edit.findViewById(R.id.right_tv).performClick();
		assertEquals("您还没与输入内容", shownMessage());
		((EditText) edit.findViewById(R.id.edit_desc)).setText("12345678901234567");
		edit.findViewById(R.id.right_tv).performClick();
		assertEquals("昵称过长", shownMessage());

		UserInfoEditDescActivity qq = descEditor("QQ", "qq");
		// The QQ editor takes digits only.
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) qq.findViewById(R.id.edit_desc)).getInputType());
		// no session: the portal's refusal is shown and the screen stays
		((EditText) qq.findViewById(R.id.edit_desc)).setText("123456");
		qq.findViewById(R.id.right_tv).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(qq.isFinishing());
	}

	@Test
	public void centresSendALostSessionToLogin() throws Exception {
		AppRunner.portal();
		// Neither screen has a session, so each must toast and start login on its own once its
		// load is refused.
		for (Class<? extends Activity> screen : new Class[] { UserInfoActivityShow.class, TeacherCenterActivity.class }) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can
			// still take it below.
			waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// ---- the teacher centre, profile and points ----

	@Test
	public void teacherCentreExchangesPoints() throws Exception {
		String phone = register(2);
		// Points are given before login so the centre reads 300 on its first load.
		AppRunner.portal().awardPoints(phone, 300);
		login(phone);
		MainActivity main = moreTab();
		waitFor(() -> phone.equals(text(main, R.id.loginName)));
		main.findViewById(R.id.loginLayout).performClick();
		ActivityController<TeacherCenterActivity> centreCtl = Robolectric.buildActivity(TeacherCenterActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		TeacherCenterActivity centre = centreCtl.get();
		waitFor(() -> "当前积分：300".equals(text(centre, R.id.credit)));
		assertEquals("手机号码：" + phone, text(centre, R.id.phone_number));

		centre.findViewById(R.id.cie_button).performClick();
		ExchangeMoneyActivity exchange = Robolectric.buildActivity(ExchangeMoneyActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		// 300 points show as 30 yuan, so 10 points make one yuan.
		assertEquals("可提现金额：30元", text(exchange, R.id.current_canexchange));
		((EditText) exchange.findViewById(R.id.edit_money)).setText("12");
		exchange.findViewById(R.id.do_next).performClick();
		// 12 yuan costs 120 points, leaving 180 points and 18 yuan, both shown on this screen at
		// once.
		waitFor(() -> "提现成功，扣除120积分".equals(shownMessage()));
		assertEquals("当前积分：180", text(exchange, R.id.current_credit));
		assertEquals("可提现金额：18元", text(exchange, R.id.current_canexchange));
		// Closing the result dialog also closes the exchange screen.
		shownDialog().findViewById(R.id.cancle).performClick();
		waitFor(exchange::isFinishing);

		// Resuming the centre fetches again and shows the lower balance.
		centreCtl.pause().resume();
		waitFor(() -> "当前积分：180".equals(text(centre, R.id.credit)));
	}

	@Test
	public void exchangeRefusesAnEmptyAmountAndMoreThanTheTeacherHas() throws Exception {
		login("13800000004"); // 100 points, 10 yuan; a refusal changes nothing
		// The screen gets phone, points and cash as extras, so no centre is needed to open it.
		ExchangeMoneyActivity exchange = Robolectric.buildActivity(ExchangeMoneyActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), ExchangeMoneyActivity.class)
				.putExtra("phone", "13800000004").putExtra("jifeng", "100").putExtra("cash", "10")).setup().get();
		exchange.findViewById(R.id.do_next).performClick();
		// An empty amount is refused at once with no request.
		assertEquals("请输入兑换金额", shownMessage());
		shownDialog().findViewById(R.id.cancle).performClick();

		((EditText) exchange.findViewById(R.id.edit_money)).setText("11");
		exchange.findViewById(R.id.do_next).performClick();
		waitFor(() -> "积分不足".equals(shownMessage()));
		shownDialog().findViewById(R.id.cancle).performClick();
		assertFalse(exchange.isFinishing());
		// The refusal leaves the shown points as they were.
		assertEquals("当前积分：100", text(exchange, R.id.current_credit));
	}

	@Test
	public void teacherProfileIsEditedAndShownAgain() throws Exception {
		String phone = register(2);
		login(phone);
		TeacherCenterActivity centre = Robolectric.buildActivity(TeacherCenterActivity.class).setup().get();
		centre.findViewById(R.id.center_details).performClick();
		ActivityController<TeacherInfoActivity> infoCtl = Robolectric.buildActivity(TeacherInfoActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup();
		TeacherInfoActivity info = infoCtl.get();
		waitFor(() -> phone.equals(text(info, R.id.teacher_phonenumber)));

		TeacherInfoEditActivity edit = teacherEditor(info);
		((EditText) edit.findViewById(R.id.teacher_name)).setText("陈明");
		((RadioButton) edit.findViewById(R.id.sex_nv)).setChecked(true);
		((Spinner) edit.findViewById(R.id.teacher_shengfeng)).setSelection(2); // after the placeholder: 湖南
		((EditText) edit.findViewById(R.id.teacher_school)).setText("长沙一中");
		((Spinner) edit.findViewById(R.id.teacher_istop)).setSelection(1);
		((Spinner) edit.findViewById(R.id.teacher_yuanxi)).setSelection(2);
		((Spinner) edit.findViewById(R.id.teacher_xueli)).setSelection(3);
		((RadioButton) edit.findViewById(R.id.teacher_shelf_yes)).setChecked(true);
		edit.findViewById(R.id.teacher_likekind).performClick();
		// Rows 1 and 2 show as the joined text checked next.
		pickInList(1, 2);
		assertEquals("数学,英语", text(edit, R.id.teacher_likekind));
		edit.findViewById(R.id.teacher_likelevel).performClick();
		// Row 3 is the level later shown on the profile.
		pickInList(3);
		edit.findViewById(R.id.teacher_ok).performClick();
		waitFor(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Resuming the profile screen fetches the saved values.
		infoCtl.pause().resume();
		waitFor(() -> "陈明".equals(text(info, R.id.teacher_name)));
		// Each row id is paired by index with the text it must show after saving.
		int[] rows = { R.id.teacher_sex, R.id.teacher_shengfeng, R.id.teacher_school, R.id.teacher_istop,
				R.id.teacher_yuanxi, R.id.teacher_xueli, R.id.teacher_shelf, R.id.teacher_likekind, R.id.teacher_likelevel };
		String[] shown = { "女", "湖南", "长沙一中", "省状元", "工学院", "博士", "是", "数学,英语", "高一" };
		for (int k = 0; k < rows.length; k++)
			assertEquals(shown[k], text(info, rows[k]));
	}

	@Test
	public void teacherEditorChecksTheFormAndShowsARefusal() throws Exception {
		login(register(2));
		TeacherInfoActivity info = Robolectric.buildActivity(TeacherInfoActivity.class).setup().get();
		waitFor(() -> !text(info, R.id.teacher_phonenumber).isEmpty());
		TeacherInfoEditActivity edit = teacherEditor(info);
		edit.findViewById(R.id.teacher_ok).performClick();
		assertEquals("请输入姓名", shownMessage());
		((EditText) edit.findViewById(R.id.teacher_name)).setText("陈明");
		edit.findViewById(R.id.teacher_ok).performClick();
		assertEquals("请选择省份", shownMessage());
		((Spinner) edit.findViewById(R.id.teacher_shengfeng)).setSelection(1);
		edit.findViewById(R.id.teacher_ok).performClick();
		assertEquals("请选择高考情况", shownMessage());

		// a form the client passes but a lost session: the refusal is shown and the screen stays
		((Spinner) edit.findViewById(R.id.teacher_istop)).setSelection(1);
		((Spinner) edit.findViewById(R.id.teacher_yuanxi)).setSelection(1);
		((Spinner) edit.findViewById(R.id.teacher_xueli)).setSelection(1);
		// Logging out on the portal with the stored token ends the session while the app still
		// holds the token.
		call("j_spring_security_logout?ajax=1");
		edit.findViewById(R.id.teacher_ok).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void teacherAvatarIsUploaded() throws Exception {
		login(register(2));
		TeacherInfoActivity info = Robolectric.buildActivity(TeacherInfoActivity.class).setup().get();
		waitFor(() -> !text(info, R.id.teacher_phonenumber).isEmpty());
		TeacherInfoEditActivity edit = teacherEditor(info);
		uploadAvatar(edit, R.id.teacher_headimg);
		assertTrue(showsThePhoto(edit, R.id.teacher_headimg));
		String pic = call("ju_info").getJSONObject("teacher").getString("pic");
		assertEquals(40, ImageIO.read(new ByteArrayInputStream(fetch(pic))).getWidth()); // the photo, kept by the portal
	}

	// ---- helpers ----

	private static void login(String phone) throws Exception {
		AppRunner.login(phone, PWD);
	}

	/** A GET to the portal with the session the app stored. */
	private static JSONObject call(String pathAndQuery) throws Exception {
		// Every app endpoint sits under yzzxapp/, and the reply is parsed as UTF-8 JSON.
		return new JSONObject(new String(fetch("yzzxapp/" + pathAndQuery), "UTF-8"));
	}

	private static byte[] fetch(String path) throws Exception {
		// The URL names the portal's address and port directly rather than going through the
		// proxy.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.portal().port() + "/" + path)
				.openConnection();
		// The token is whatever the app last stored; with no login it is the empty default.
		c.setRequestProperty("Cookie", "SPRING_SECURITY_REMEMBER_ME_COOKIE="
				+ SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "token", ""));
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies until read reports the end of the stream.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	/** The launcher screen with the More tab shown. */
	private static MainActivity moreTab() throws Exception {
		AppRunner.portal();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab5).performClick();
		waitFor(() -> main.findViewById(R.id.more_layout1) != null);
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int drawnFrom(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// A missing drawable gives 0; otherwise the resource id the drawable was made from.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static void assertOpens(Activity a, int id, Class<?> screen) {
		a.findViewById(id).performClick();
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The app's message box that is up. */
	private static Dialog shownDialog() {
		// Walks the shown dialogs from newest to oldest, skipping list dialogs, date pickers and
		// closed ones, and returns the first CustomDialog still showing.
		for (int k = ShadowDialog.getShownDialogs().size() - 1; k >= 0; k--) {
			Dialog d = ShadowDialog.getShownDialogs().get(k);
			if (d instanceof CustomDialog && d.isShowing())
				return d;
		}
		return null;
	}

	private static String shownMessage() {
		Dialog d = shownDialog();
		// Null when no such dialog is showing, so a comparison with an expected text then fails
		// instead of throwing.
		return d == null ? null : ((TextView) d.findViewById(R.id.context)).getText().toString();
	}

	/** Taps the rows of the list dialog that is up, then its 确定 button. */
	private static void pickInList(int... rows) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing CustomListDialog is accepted, so a tap that opened nothing fails here.
		assertTrue(d instanceof CustomListDialog && d.isShowing());
		ListView list = ((CustomListDialog) d).list;
		for (int row : rows)
			list.performItemClick(null, row, row);
		// The listcancle button closes the dialog and hands back the rows picked so far; with none
		// picked, nothing is saved.
		d.findViewById(R.id.listcancle).performClick();
	}

	private static UserInfoEditDescActivity descEditor(String title, String key) {
		return Robolectric.buildActivity(UserInfoEditDescActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				UserInfoEditDescActivity.class).putExtra("title", title).putExtra("key", key).putExtra("value", ""))
				.setup().get();
	}

	private static TeacherInfoEditActivity teacherEditor(TeacherInfoActivity info) {
		info.findViewById(R.id.teacher_edit).performClick();
		// The editor is started for a result, which the profile uses after saving.
		IntentForResult toEdit = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(TeacherInfoEditActivity.class.getName(), toEdit.intent.getComponent().getClassName());
		return Robolectric.buildActivity(TeacherInfoEditActivity.class, toEdit.intent).setup().get();
	}

	/** The head view shows the 40x40 photo the album gave, not a placeholder. */
	private static boolean showsThePhoto(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Only a bitmap 40 pixels wide counts, matching the PNGs written below.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
	}

	/** Picks a photo from the album through the popup and hands back the crop the code reads. */
	private static void uploadAvatar(Activity screen, int headId) throws Exception {
		// External storage is marked mounted before the tap that opens the photo popup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(headId).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.open_album).performClick();
		// Choosing the album closes the popup and starts a chooser for a result.
		assertFalse(pop.isShowing());
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

		File photo = new File(screen.getCacheDir(), "picked.png");
		// A real 40x40 PNG is written so the app has an actual file to read and crop.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The picked file's Uri comes back as the result data, as a gallery would return it.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the crop reads the picked photo and writes its result elsewhere, as a crop app would
		Uri output = crop.intent.getParcelableExtra("output");
		// The crop output must be a different file from the picked photo.
		assertNotEquals(Uri.fromFile(photo), output);
		// The cropped image is written to the output path the app asked for.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
		// No data intent is returned: the app must read the file at its own output path.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The upload runs on the network, so the toast appears only after the portal replies.
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
