/*
 * Checks two networking behaviours of the login screen under AppRunner. First, a login request
 * that gets no reply must not leave the progress dialog of the following request open, and a
 * rejected login must store no token. Second, LoginActivity.setCookie must give a fresh xUtils
 * HttpUtils the stored token, so that an authenticated GET succeeds. The first test makes one
 * attempt inside AppRunner.portalDown and a second after it. The second test logs in through
 * AppRunner.login and waits on an asynchronous callback.
 */
package com.torrezo.edu;

import static com.torrezo.edu.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torrezo.edu.activity.user.LoginActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CustomProgressDialog;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class NetWorkTest {

	@Test
	public void aFailedRequestDoesNotKeepTheNextRequestsDialogOpen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong-password");

		// no reply: nothing listens where the proxy points
		AppRunner.portalDown(() -> {
			login.findViewById(R.id.login_next).performClick();
			waitFor(() -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		});

		// This second attempt runs outside portalDown. The dialog taken right after the click is
		// the one this request opened, so it must have closed by the time the rejection toast
		// appears.
		login.findViewById(R.id.login_next).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		// Neither the failed nor the rejected attempt may have saved a token.
		assertEquals("", com.torrezo.edu.util.SharedPreferencesUtils.getParam(login, "token", ""));
	}

	@Test
	public void setCookieGivesAnHttpUtilsTheRememberMeCookie() throws Exception {
		AppRunner.login("13800000001", "123456");
		LoginActivity any = Robolectric.buildActivity(LoginActivity.class).setup().get();
		HttpUtils http = new HttpUtils();
		any.setCookie(http, (String) com.torrezo.edu.util.SharedPreferencesUtils.getParam(any, "token", ""));
		// A one-slot array lets the anonymous callback hand its result to the test; it stays null
		// until either onSuccess or onFailure runs, which is what waitFor checks.
		final String[] reply = new String[1];
		// no Cookie header of its own: only the cookie store can carry the session
		http.send(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "ju_base", new RequestParams(), new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> info) {
				reply[0] = info.result;
			}

			public void onFailure(HttpException e, String msg) {
				reply[0] = msg;
			}
		});
		waitFor(() -> reply[0] != null);
		// The reply is passed as the assertion message, so a non-zero ret shows the whole body.
		assertEquals(reply[0], 0, new JSONObject(reply[0]).getInt("ret"));
	}
}
