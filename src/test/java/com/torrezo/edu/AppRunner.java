/*
 * A Robolectric runner plus the static helpers the test classes share. portal() starts one Portal
 * for the whole JVM on a free port and points the JVM HTTP proxy at it, so every request the app
 * makes reaches it; helpers that send requests call portal() first for that reason. waitFor pumps
 * the main looper while polling a condition, login and register make sessions and accounts, and
 * bytes and fetch send GETs carrying a session cookie. The class-loader configuration keeps the
 * HTTP client and portal classes out of Robolectric's instrumentation.
 */
package com.torrezo.edu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.torrezo.edu.activity.user.LoginActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.util.SharedPreferencesUtils;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import portal.Portal;

/**
 * Runs the app in Robolectric against the portal stand-in, which one JVM-wide instance serves on a
 * free port; the JVM proxy settings send every host the app names to it.
 */
public class AppRunner extends RobolectricTestRunner {

	/**
	 * Null until portal() first runs, then kept for every later test in the JVM.
	 */
	public static Portal portal;

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// httpclient 4.5 must not meet android-all's old org.apache.http copies in the sandbox
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier")
				.doNotAcquirePackage("portal.")
				.build();
	}

	/** The running stand-in, started on first use. */
	public static synchronized Portal portal() {
		if (portal == null) {
			// Port 0 lets the system pick a free port, which port() then reports for the proxy
			// setting.
			portal = Portal.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(portal.port()));
		}
		return portal;
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds of wall time, because the work being waited on runs on real
		// threads.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs work posted to the main thread, such as callbacks from finished
			// requests, before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for the app");
			}
			// The short sleep gives background threads time between polls.
			Thread.sleep(20);
		}
	}

	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step while nothing listens where the proxy points, so every request the app sends fails. */
	public static void portalDown(Step step) throws Exception {
		String port = String.valueOf(portal().port());
		// Binding port 0 and closing it at once yields a port that is very likely unused, so
		// proxied connections are refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			step.run();
		} finally {
			// The portal's port is restored even when the step throws, so later tests reach the
			// portal again.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Logs in through LoginActivity as a person would; returns once the profile is stored. */
	public static void login(String phone, String password) throws Exception {
		portal();
		final Context context = RuntimeEnvironment.getApplication();
		// a previous login's uid would end the wait below before this login's profile arrives
		SharedPreferencesUtils.setParam(context, "uid", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_next).performClick();
		// The uid is stored only when the profile reply is handled, so this ends once the login
		// has fully taken effect.
		waitFor(() -> !"".equals(SharedPreferencesUtils.getParam(context, "uid", "")));
	}

	/** A new account made through ju_scode and ju_reg with the code the SMS stand-in sent (password 123456); returns the phone. */
	public static String register(int role) throws Exception {
		// Eleven digits as in newPhone; random so a new account is made each call.
		String phone = "137" + String.format("%08d", new Random().nextInt(100000000));
		// ju_scode makes the portal record a code for the phone, which smsCode then reads for
		// ju_reg.
		fetch(Constant.BASE_URL + "ju_scode?phone=" + phone, "");
		JSONObject reg = new JSONObject(fetch(Constant.BASE_URL + "ju_reg?pwd=123456&role=" + role + "&phone="
				+ phone + "&code=" + portal().smsCode(phone), ""));
		// ret 0 marks success; on failure the whole reply is the assertion message.
		assertEquals(reg.toString(), 0, reg.getInt("ret"));
		return phone;
	}

	/** A GET through the JVM proxy settings, as a browser or the app would send it. */
	public static byte[] bytes(String url, String token) throws Exception {
		portal();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The token rides in the remember-me cookie; an empty token sends the cookie with an empty
		// value.
		c.setRequestProperty("Cookie", "SPRING_SECURITY_REMEMBER_ME_COOKIE=" + token);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The reply bytes are decoded as UTF-8.
	 */
	public static String fetch(String url, String token) throws Exception {
		return new String(bytes(url, token), StandardCharsets.UTF_8);
	}

	/** Lets the real TabHost build its tab widget (Robolectric's own shadow never does). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * Registers the real TabHost.TabSpec in the same way, alongside TabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
