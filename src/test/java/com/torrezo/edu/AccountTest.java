/*
 * Robolectric tests that drive the account screens against the portal AppRunner starts: login,
 * registration with an SMS code, password reset and change, settings, feedback and logout. Each
 * test builds an activity, types into its fields and taps, then follows the intent the tap started
 * with start(), so the next screen is built from exactly what the app sent. Replies from the
 * network arrive off the main thread, so outcomes are checked after waitFor, through toasts, the
 * last dialog, the stored preferences and what the portal reports. Accounts made with newPhone or
 * register are random so tests can share one portal.
 */
package com.torrezo.edu;

import static com.torrezo.edu.AppRunner.fetch;
import static com.torrezo.edu.AppRunner.register;
import static com.torrezo.edu.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.activity.WebActivity;
import com.torrezo.edu.activity.user.ChangePasswordActivity;
import com.torrezo.edu.activity.user.CommActivity;
import com.torrezo.edu.activity.user.FindPasswordActivity;
import com.torrezo.edu.activity.user.LoginActivity;
import com.torrezo.edu.activity.user.RegisterActivity;
import com.torrezo.edu.activity.user.SettingActivity;
import com.torrezo.edu.activity.user.TeacherCenterActivity;
import com.torrezo.edu.activity.user.UserRegisterActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

@RunWith(AppRunner.class)
public class AccountTest {

	@Test
	public void loginFromTheMoreTabStoresTheProfileAndReloadsTheTabs() throws Exception {
		// The alias is first set to a different value, so the later check that it reads "2" proves
		// the login itself set it.
		JPushInterface.setAlias(RuntimeEnvironment.getApplication(), "-", null);
		final MainActivity main = openMoreTab();
		// The views are taken before login so the wait below can watch these same views change
		// when the tab reloads.
		final View guest = main.findViewById(R.id.unLoginLayout), member = main.findViewById(R.id.loginLayout);
		assertEquals(View.VISIBLE, guest.getVisibility());
		main.findViewById(R.id.more_layout1).performClick();
		final LoginActivity login = start(LoginActivity.class, main);
		assertEquals("登录", text(login, R.id.title_tv_title));
		// Spaces around the phone test trimming: the stored phone below has none.
		fill(login, R.id.login_username, " 13800000002 ");
		fill(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_next).performClick();
		// The login request finishes on another thread; the screen finishing is the sign the
		// success path ran.
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertFalse(main.isFinishing());
		assertEquals(2, pref("role", 0));
		assertEquals("李华", pref("name", ""));
		assertEquals("13800000002", pref("phone", ""));
		assertEquals("2", pref("uid", ""));
		// The stored token is checked against the portal itself: ju_info sent with it as the
		// cookie names uid 2.
		assertTrue(fetch(Constant.BASE_URL + "ju_info", (String) pref("token", "")).contains("\"uid\":2"));
		assertEquals("2", JPushInterface.getAlias());
		// the login broadcast makes the More tab show the profile
		waitFor(() -> member.getVisibility() == View.VISIBLE && "李老师".equals(text(main, R.id.loginName)));
		assertEquals(View.GONE, guest.getVisibility());
	}

	@Test
	public void loginAsksForEachMissingFieldAndShowsAWrongPassword() throws Exception {
		// Starting the portal sets the proxy properties before the activity sends any request.
		AppRunner.portal();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A username of only spaces counts as missing, and this check shows its dialog at once
		// with no request.
		fill(login, R.id.login_username, "  ");
		fill(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_next).performClick();
		assertEquals("请输入用户名", dialogText());
		fill(login, R.id.login_username, "13800000001");
		fill(login, R.id.login_password, " ");
		login.findViewById(R.id.login_next).performClick();
		assertEquals("请输入密码", dialogText());
		// tryLogin is false here because the newest toast after the tap is not the success text.
		assertFalse(tryLogin("13800000001", "1234567"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves token and uid unset, so both read as their empty defaults.
		assertEquals("", pref("token", ""));
		assertEquals("", pref("uid", ""));
	}

	@Test
	public void registerATeacherWithTheSmsCodeAndTheAgreementThenLogIn() throws Exception {
		MainActivity main = openMoreTab();
		main.findViewById(R.id.more_layout2).performClick();
		RegisterActivity choose = start(RegisterActivity.class, main);
		choose.findViewById(R.id.register_teacher).performClick();
		final UserRegisterActivity reg = start(UserRegisterActivity.class, choose);
		assertEquals("讲师注册", text(reg, R.id.title_tv_title));
		assertEquals(View.GONE, reg.findViewById(R.id.teacher_reg_qq).getVisibility());

		// A random phone is very unlikely to be registered already on the portal shared by the
		// whole JVM.
		String phone = newPhone();
		fill(reg, R.id.teacher_reg_phone, phone);
		reg.findViewById(R.id.teacher_reg_getcode).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// smsCode reads the code the portal recorded as sent to this phone, which is what a person
		// would type.
		String code = AppRunner.portal().smsCode(phone);
		assertNotNull(code);
		// Right after the code is sent, the button shows the countdown starting at 59 seconds.
		assertEquals("等待(59s)", text(reg, R.id.teacher_reg_getcode));
		// a tap during the countdown asks for no new code
		reg.findViewById(R.id.teacher_reg_getcode).performClick();
		// The short sleep and idle give any request the second tap might have sent time to reach
		// the portal; the code staying the same shows none did.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, AppRunner.portal().smsCode(phone));
		// Advancing the paused main looper by 60 seconds runs the countdown's delayed steps until
		// the button text is restored.
		idleFor(60);
		assertEquals("获取验证码", text(reg, R.id.teacher_reg_getcode));

		reg.findViewById(R.id.reg_next).performClick();
		Intent agreement = shadowOf(reg).getNextStartedActivity();
		// The agreement screen gets type "2" from the teacher form; the student form sends "1".
		assertEquals("2", agreement.getStringExtra("type"));
		final WebActivity web = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
		assertEquals("易智在线用户协议", text(web, R.id.title_tv_title));
		// The WebView is told which page to load only after the screen has set itself up, so this
		// waits for a URL to appear.
		waitFor(() -> shadowOf((WebView) web.findViewById(R.id.detail_webView)).getLastLoadedUrl() != null);
		String page = shadowOf((WebView) web.findViewById(R.id.detail_webView)).getLastLoadedUrl();
		// The page the app asked for is fetched directly, with no session, to check its contents.
		assertTrue(fetch(page, "").contains("教师注册协议"));

		((CheckBox) reg.findViewById(R.id.reg_checkbox)).setChecked(true);
		// The code comes from the portal's record of the SMS, so it matches only if the same phone
		// asked for it.
		fill(reg, R.id.teacher_reg_code, code);
		fill(reg, R.id.teacher_reg_password, "abc123");
		reg.findViewById(R.id.tab_next_btn).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A finished registration starts the login screen, which must be the next started intent.
		final LoginActivity login = start(LoginActivity.class, reg);
		fill(login, R.id.login_username, phone);
		fill(login, R.id.login_password, "abc123");
		login.findViewById(R.id.login_next).performClick();
		waitFor(() -> login.isFinishing());
		// The role stored after login is 2 because the teacher entry was chosen.
		assertEquals(2, pref("role", 0));
		assertEquals(phone, pref("phone", ""));
	}

	@Test
	public void registerChecksTheFormInScreenOrderAndShowsTheServerRefusals() throws Exception {
		MainActivity main = openMoreTab();
		main.findViewById(R.id.more_layout2).performClick();
		RegisterActivity choose = start(RegisterActivity.class, main);
		choose.findViewById(R.id.register_student).performClick();
		final UserRegisterActivity reg = start(UserRegisterActivity.class, choose);
		assertEquals("学生注册", text(reg, R.id.title_tv_title));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.teacher_reg_qq).getVisibility());
		reg.findViewById(R.id.reg_next).performClick();
		// Tapping the agreement link here and consuming the intent keeps it from being taken by
		// the later checks.
		assertEquals("1", shadowOf(reg).getNextStartedActivity().getStringExtra("type"));

		String phone = newPhone();
		// Each submit fills all three fields and checks the dialog, so these lines also pin the
		// order of the checks: agreement first, then phone, phone format, code, password, and
		// password length.
		submit(reg, "", "", "", "请先同意易智在线用户协议");
		((CheckBox) reg.findViewById(R.id.reg_checkbox)).setChecked(true);
		submit(reg, "", "", "", "请输入手机号码");
		// Ten digits fail the format check.
		submit(reg, "1380000000", "", "", "请输入手机号码格式不正确哦");
		submit(reg, phone, "", "", "请输入验证码");
		submit(reg, phone, "000000", "", "请输入密码");
		submit(reg, phone, "000000", "12345", "请输入至少6位的密码");
		// no code was sent to this phone
		submit(reg, phone, "000000", "123456", null);
		waitFor(() -> "验证码错误".equals(dialogText()));
		// An eleven-digit number can still fail the format check, and that check runs before any
		// code request.
		fill(reg, R.id.teacher_reg_phone, "12345678901");
		reg.findViewById(R.id.teacher_reg_getcode).performClick();
		assertEquals("请输入手机号码格式不正确哦", dialogText());
		// This phone already has an account on the portal, which refuses to send a code for it.
		fill(reg, R.id.teacher_reg_phone, "13800000001");
		reg.findViewById(R.id.teacher_reg_getcode).performClick();
		waitFor(() -> "该手机号已注册".equals(dialogText()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		// register makes a student account (role 3) over HTTP with password 123456 and no login.
		String phone = register(3);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_password).performClick();
		final FindPasswordActivity find = start(FindPasswordActivity.class, login);
		assertEquals("找回密码", text(find, R.id.title_tv_title));
		fill(find, R.id.teacher_reg_phone, phone);
		find.findViewById(R.id.teacher_reg_getcode).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		fill(find, R.id.teacher_reg_code, AppRunner.portal().smsCode(phone));
		fill(find, R.id.teacher_reg_password, "newpass1");
		find.findViewById(R.id.finistBtn).performClick();
		waitFor(() -> find.isFinishing());
		assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
		// After the reset the old password is refused and only the new one logs in.
		assertFalse(tryLogin(phone, "123456"));
		assertTrue(tryLogin(phone, "newpass1"));
	}

	@Test
	public void findPasswordChecksTheFormAndShowsTheServerRefusals() throws Exception {
		AppRunner.portal();
		final FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		String phone = newPhone();
		// Each row is phone, code, password and the dialog text expected after tapping; all three
		// fields are refilled on every row, so earlier rows leave nothing behind.
		String[][] cases = { { "", "", "", "请输入手机号码" }, { "2380000000", "", "", "请输入手机号码格式不正确哦" },
				{ phone, "", "", "请输入验证码" }, { phone, "000000", "", "请输入密码" },
				{ phone, "000000", "12345", "请输入至少6位的密码" } };
		for (String[] c : cases) {
			fill(find, R.id.teacher_reg_phone, c[0]);
			fill(find, R.id.teacher_reg_code, c[1]);
			fill(find, R.id.teacher_reg_password, c[2]);
			find.findViewById(R.id.finistBtn).performClick();
			assertEquals(c[3], dialogText());
		}
		// After the loop the fields still hold the last row's phone and code; a six-character
		// password passes every client check, leaving the portal to refuse the code.
		fill(find, R.id.teacher_reg_password, "123456");
		find.findViewById(R.id.finistBtn).performClick();
		waitFor(() -> "验证码错误".equals(dialogText()));
		// a phone without an account gets no code
		find.findViewById(R.id.teacher_reg_getcode).performClick();
		waitFor(() -> "该手机号未注册".equals(dialogText()));
		assertEquals(null, AppRunner.portal().smsCode(phone));
		assertFalse(find.isFinishing());
	}

	@Test
	public void teacherChangesThePasswordFromTheTeacherCentre() throws Exception {
		String phone = register(2);
		// AppRunner.login stores a session token so the teacher centre can load.
		AppRunner.login(phone, "123456");
		TeacherCenterActivity centre = Robolectric.buildActivity(TeacherCenterActivity.class).setup().get();
		centre.findViewById(R.id.center_password).performClick();
		final ChangePasswordActivity change = start(ChangePasswordActivity.class, centre);
		assertEquals("修改密码", text(change, R.id.title_tv_title));
		fill(change, R.id.old_password, "123456");
		fill(change, R.id.new_password, "654321");
		fill(change, R.id.re_newpassword, "654321");
		change.findViewById(R.id.set_next).performClick();
		waitFor(() -> change.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(tryLogin(phone, "123456"));
		assertTrue(tryLogin(phone, "654321"));
	}

	@Test
	public void changePasswordChecksTheFieldsAndRefusesAWrongOldPassword() throws Exception {
		String phone = register(2);
		AppRunner.login(phone, "123456");
		final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// Each row is old password, new password, confirmation and the expected dialog; a
		// confirmation of other length is reported apart from one of the same length with
		// different characters.
		String[][] cases = { { " ", "", "", "请输入旧密码" }, { "12345", "", "", "旧密码长度至少6位" },
				{ "123456", "", "", "请输入新密码" }, { "123456", "65432", "", "新密码长度至少6位" },
				{ "123456", "654321", "", "请输入确认密码" }, { "123456", "654321", "65432", "确认密码长度至少6位" },
				{ "123456", "654321", "6543210", "新密码与确认密码长度不一致" },
				{ "123456", "654321", "654322", "新密码与确认密码输入不一致" } };
		for (String[] c : cases) {
			fill(change, R.id.old_password, c[0]);
			fill(change, R.id.new_password, c[1]);
			fill(change, R.id.re_newpassword, c[2]);
			change.findViewById(R.id.set_next).performClick();
			assertEquals(c[3], dialogText());
		}
		// The new password keeps the last row's value; a wrong old password of seven characters
		// passes the length check and is refused by the portal.
		fill(change, R.id.old_password, "1234567");
		fill(change, R.id.re_newpassword, "654321");
		change.findViewById(R.id.set_next).performClick();
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal also shows the load-failure text in the tip view on the screen.
		assertEquals("数据加载失败，请稍后重试!", text(change, R.id.like_tip));
		assertFalse(change.isFinishing());
		// The refused change leaves the original password working.
		assertTrue(tryLogin(phone, "123456"));
	}

	@Test
	public void settingsShowTheVersionCheckForUpdatesOpenAboutAndSendFeedback() throws Exception {
		MainActivity main = openMoreTab();
		main.findViewById(R.id.more_layout7).performClick();
		SettingActivity set = start(SettingActivity.class, main);
		assertEquals("设置", text(set, R.id.title_tv_title));
		assertEquals("v1.0", text(set, R.id.version));
		// The logout entry is hidden when no one is logged in.
		assertEquals(View.GONE, set.findViewById(R.id.login_out).getVisibility());
		set.findViewById(R.id.do_update).performClick();
		waitFor(() -> "暂时没有更新哦".equals(ShadowToast.getTextOfLatestToast()));
		// The dialog shown while checking for updates is closed once the reply arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		set.findViewById(R.id.about_us).performClick();
		Intent about = shadowOf(set).getNextStartedActivity();
		// The about link opens the web screen with type "3".
		assertEquals("3", about.getStringExtra("type"));
		final WebActivity web = Robolectric.buildActivity(WebActivity.class, about).setup().get();
		assertEquals("关于我们", text(web, R.id.title_tv_title));
		waitFor(() -> shadowOf((WebView) web.findViewById(R.id.detail_webView)).getLastLoadedUrl() != null);
		assertTrue(fetch(shadowOf((WebView) web.findViewById(R.id.detail_webView)).getLastLoadedUrl(), "")
				.contains("关于我们"));

		set.findViewById(R.id.sec_item_sug).performClick();
		final CommActivity comm = start(CommActivity.class, set);
		// A random suffix lets the check below find this very feedback among entries other tests
		// left in the shared portal.
		String words = "希望增加错题本" + new Random().nextInt(1000000);
		fill(comm, R.id.comm_ed_text, words);
		fill(comm, R.id.comm_ed_qq, "10086");
		comm.findViewById(R.id.comm_send_tv).performClick();
		waitFor(() -> comm.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The portal keeps the contact field under "phone", next to the content.
		assertTrue(AppRunner.portal().state("feedback").contains("\"phone\":\"10086\",\"content\":\"" + words + "\""));
	}

	@Test
	public void feedbackNeedsTheTextThenTheContact() throws Exception {
		AppRunner.portal();
		CommActivity comm = Robolectric.buildActivity(CommActivity.class).setup().get();
		fill(comm, R.id.comm_ed_qq, "10086");
		comm.findViewById(R.id.comm_send_tv).performClick();
		// The text is checked before the contact, as the second tap shows once text is filled.
		assertEquals("请输入您的意见后，再提交。", ShadowToast.getTextOfLatestToast());
		fill(comm, R.id.comm_ed_text, "很好用");
		fill(comm, R.id.comm_ed_qq, "");
		comm.findViewById(R.id.comm_send_tv).performClick();
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		assertFalse(comm.isFinishing());
	}

	@Test
	public void logoutRevokesTheTokenClearsTheRoleAndShowsTheGuestTab() throws Exception {
		// A fresh student is logged in, so the More tab opens already showing the member layout.
		AppRunner.login(register(3), "123456");
		final String token = (String) pref("token", "");
		final MainActivity main = openMoreTab();
		final View guest = main.findViewById(R.id.unLoginLayout);
		assertEquals(View.GONE, guest.getVisibility());
		main.findViewById(R.id.more_layout7).performClick();
		SettingActivity set = start(SettingActivity.class, main);
		assertEquals(View.VISIBLE, set.findViewById(R.id.login_out).getVisibility());
		set.findViewById(R.id.login_out).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出吗？", dialogText());
		// Cancelling the confirmation changes nothing: the screen stays and the token is kept.
		confirm.findViewById(R.id.cancle).performClick();
		assertFalse(set.isFinishing());
		assertEquals(token, pref("token", ""));

		set.findViewById(R.id.login_out).performClick();
		// Confirming clears the token and sets the role; the -1 default proves role is written as
		// 0 rather than removed.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(set.isFinishing());
		assertEquals("", pref("token", ""));
		assertEquals(0, pref("role", -1));
		// The More tab opened earlier switches back to the guest layout on its own after logout.
		waitFor(() -> guest.getVisibility() == View.VISIBLE);
		// the portal no longer knows the old token
		waitFor(() -> fetch(Constant.BASE_URL + "ju_base", token).contains("请先登录"));
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.login_out).getVisibility());
	}

	// ---- helpers ----

	/** The home screen on its More tab, as a person taps it. */
	static MainActivity openMoreTab() throws Exception {
		AppRunner.portal();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab5).performClick();
		waitFor(() -> main.findViewById(R.id.more_layout1) != null);
		return main;
	}

	/** Builds the screen that from last started, checking it is the expected one. */
	static <T extends Activity> T start(Class<T> type, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in on a new login screen; true when the portal took the password. */
	static boolean tryLogin(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.login_username, phone);
		fill(login, R.id.login_password, password);
		// The toast count is taken before the tap so the wait ends on a toast from this login and
		// not one left over from an earlier step.
		final int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_next).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return "登录成功".equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Fills the three form fields and submits; a null message leaves the outcome to the caller,
	 * for refusals that arrive later.
	 */
	static void submit(UserRegisterActivity reg, String phone, String code, String password, String message) {
		fill(reg, R.id.teacher_reg_phone, phone);
		fill(reg, R.id.teacher_reg_code, code);
		fill(reg, R.id.teacher_reg_password, password);
		reg.findViewById(R.id.tab_next_btn).performClick();
		if (message != null)
			assertEquals(message, dialogText());
	}

	static void fill(Activity act, int id, String value) {
		((EditText) act.findViewById(id)).setText(value);
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The message of the CustomDialog shown last, or null when the last dialog is another kind. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView message = d == null ? null : (TextView) d.findViewById(R.id.context);
		return message == null || !d.isShowing() ? null : message.getText().toString();
	}

	/**
	 * The default's type picks the getter, so pref("role", 0) reads an int and pref("token", "") a
	 * string.
	 */
	static Object pref(String key, Object def) {
		return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), key, def);
	}

	static void idleFor(int seconds) {
		// Moves the paused main looper's clock forward, running delayed messages that fall due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String newPhone() {
		// nextInt(100000000) gives 0 to 99999999 and %08d pads it to eight digits, so 42 becomes
		// 13700000042 and every number has eleven digits.
		return "137" + String.format("%08d", new Random().nextInt(100000000));
	}

}
