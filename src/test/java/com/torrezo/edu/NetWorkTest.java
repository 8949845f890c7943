package com.torrezo.edu;

import static com.torrezo.edu.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.torrezo.edu.activity.user.LoginActivity;
import com.torrezo.edu.customview.CustomProgressDialog;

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

		login.findViewById(R.id.login_next).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		assertEquals("", com.torrezo.edu.util.SharedPreferencesUtils.getParam(login, "token", ""));
	}
}
