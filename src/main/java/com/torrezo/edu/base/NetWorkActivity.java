/*
 * Base activity for screens that talk to a server through a shared xUtils HttpUtils: it builds
 * requests, sends them and routes each callback to the subclass hooks under the caller's `where`
 * tag. POST data is staged first by one of the setBodyParams overloads and consumed by the next
 * POST sendConnection. HttpCallBack turns each reply into onSuccess or onFailure and saves the
 * login token found in a cookie. The `vector` counter, filled on send and drained by
 * dismissDialog, keeps one progress dialog open while several requests are pending.
 */
package com.torrezo.edu.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CustomDialog;
import com.torrezo.edu.customview.CustomProgressDialog;
import com.torrezo.edu.util.HttputilHelp;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有网络请求继承该Activity
 */
public abstract class NetWorkActivity extends BaseActivity {

	/**
	 * Staged by setBodyParams(String[], String[]) and attached only by the next POST
	 * sendConnection, which then clears existsBodyParam.
	 */
	private List<NameValuePair> bodyParams;
	private String[] fileKey;
	private File[] uploadFile;
	private CustomProgressDialog progressDialog;
	private HttpUtils httpUtils;
	/**
	 * A GET send leaves these flags set, so staged body values and files wait for the next POST.
	 */
	private boolean existsBodyParam;
	private boolean existsFile;
	protected NetWorkActivity context;
	/** 本地Dialog */
	protected CustomDialog dialog;

	/**
	 * Holds one entry per request sent, so the shared progress dialog stays up until the last
	 * pending request ends.
	 */
	private Vector<Integer> vector;

	/**
	 * For the login URL, jsonObject is null. In the shown code, isFromCache is always false.
	 */
	protected abstract void onSuccess(JSONObject jsonObject, int where,
									  boolean isFromCache);

	protected void onStart(int where) {
	}

	protected void onCancelled(int where) {
	}

	protected void onLoading(long total, long current, boolean isUploading,
			int where) {
	};

	/**
	 * errorMsg is the server's "msg" field, the result_failure string resource, or the fixed
	 * wrong-credentials text for login.
	 */
	protected abstract void onFailure(String errorMsg, int where);

	/**
	 * Runs from setContentView(int), after the layout is inflated, so subclasses can look up views
	 * here.
	 */
	protected void setupData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The dialog is only created here, so setProgressCancelable and setProgressDialogMessage
		// need onCreate to have run first.
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setMessage("载入中...");
		httpUtils = HttputilHelp.getHttpUtils();

		httpUtils.configUserAgent(YzzxApplication.userAgent);
		vector = new Vector<Integer>();
		dialog = new CustomDialog(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		setupData();
	}

	public void setProgressCancelable(boolean cancelable) {
		progressDialog.setCancelable(cancelable);
	}

	public void setProgressDialogMessage(String message) {
		progressDialog.setMessage(message);
	}

	/**
	 * 发送请求；网络未连接时弹出设置网络的提示框
	 */
	public void sendConnection(final HttpMethod httpMethod, final String url,
			String[] argsKey, String[] argsValue, final int where, boolean isShow) {
		// When offline, no request is sent and `where` is not recorded; the user instead gets a
		// prompt that leads to the wireless settings.
		if (Utils.isNetworkConnected(this)) {
			if (argsKey.length != argsValue.length) {
				throw new IllegalArgumentException(
						"check your Params key or value length!");
			}
			// Recorded before sending; every success or failure later removes one entry through
			// dismissDialog.
			vector.add(where);
			HttpCallBack httpCallback = new HttpCallBack(where,isShow);
			RequestParams params = new RequestParams();
			for (int i = 0; i < argsKey.length; ++i) {
				params.addQueryStringParameter(argsKey[i], argsValue[i]);
			}
				// The token saved by a successful login is sent as the remember-me cookie. Without
				// a token, the cookie is still sent with an empty value.
				String token = (String) SharedPreferencesUtils.getParam(context,
						"token", "");
				if (!TextUtils.isEmpty(token)) {
					params.addHeader("Cookie",
							"SPRING_SECURITY_REMEMBER_ME_COOKIE=" + token);
				}else {
					params.addHeader("Cookie","SPRING_SECURITY_REMEMBER_ME_COOKIE=");
				}
			// Staged body values and files are added only for POST.
			if (httpMethod == HttpMethod.POST) {
				if (existsBodyParam) {
					params.addBodyParameter(bodyParams);
					existsBodyParam = false;
				}
				if (existsFile) {
					for (int i = 0; i < fileKey.length; i++) {
						params.addBodyParameter(fileKey[i], uploadFile[i]);
					}
					existsFile = false;
				}

			}
			// Expiry is set to zero before and after send, so replies come from the network rather
			// than the HTTP cache.
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.configDefaultHttpCacheExpiry(0);
			// 加上user-agent
			httpUtils.configUserAgent(YzzxApplication.userAgent);
			httpUtils.send(httpMethod, url, params, httpCallback);
			// 不使用缓存，到网络读取
			httpUtils.configCurrentHttpCacheExpiry(0);

		} else {
			progressDialog.dismiss();
			dialog.setModel(2);
			dialog.setLeftBtnListener("取消", null);
			dialog.setMessage("您的网络未连接，请检查您的网络连接");
			dialog.setRightBtnListener("设置网络", new CustomDialog.DialogListener() {

				@Override
				public void doClickButton(Button btn, CustomDialog dialog) {
					// This intent action opens the system wireless settings screen.
					NetWorkActivity.this.startActivity(new Intent(
							"android.settings.WIRELESS_SETTINGS"));
				}
			});
			dialog.show();
		}
	}

	/**
	 * 设置body参数,用于POST请求 调用完这个方法后，需要紧接着调用sendConnection来进行参数的发送。
	 * 
	 * @param bodyKey
	 * @param bodyValue
	 */
	public void setBodyParams(String[] bodyKey, String[] bodyValue) {
		// Mismatched lengths throw before any staged state changes.
		if (bodyKey.length != bodyValue.length) {
			throw new IllegalArgumentException(
					"check your BodyParams key or value length!");
		}
		bodyParams = new ArrayList<NameValuePair>();
		String str = "body参数：";
		for (int i = 0; i < bodyKey.length; ++i) {
			BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
					bodyKey[i], bodyValue[i]);
			// The text is only for logging. Keys {a,b} with values {1,2} build "body参数：a=1&b=2&",
			// and the next step trims it to "body参数：a=1&b=2".
			str += bodyKey[i] + "=" + bodyValue[i] + "&";
			bodyParams.add(basicNameValuePair);
		}
		// The prefix has no '&', so this holds whenever at least one pair was added. With empty
		// arrays nothing is trimmed.
		if (str.lastIndexOf("&") > 0) {
			str = str.substring(0, str.length() - 1);
		}
		existsBodyParam = true;
		LogUtils.e(str);
	}

	/**
	 * 设置文件上传参数,用于POST请求 调用完这个方法后，需要紧接着调用sendConnection来进行文件上传。
	 * 
	 * @param fileKey
	 * @param uploadFile
	 */
	public void setBodyParams(String[] fileKey, File[] uploadFile) {
		if (fileKey.length != uploadFile.length) {
			throw new IllegalArgumentException(
					"check your BodyFile key or value length!");
		}
		// Arrays are kept by reference, so a later change to them before sending alters what is
		// uploaded.
		this.fileKey = fileKey;
		this.uploadFile = uploadFile;
		String str = "bodyfile参数：";
		for (int i = 0; i < fileKey.length; ++i) {
			str += fileKey[i] + "=" + uploadFile[i].getName() + "&";
		}
		existsFile = true;
		LogUtils.e(str);
	}

	/**
	 * These convenience overloads default to GET, `where` 0 and no progress dialog when those
	 * values are not given.
	 */
	public void sendConnection(String url, String[] argsKey, String[] argsValue) {
		sendConnection(HttpMethod.GET, url, argsKey, argsValue, 0, false);
	}

	public void sendConnection(String url, int where) {
		sendConnection(HttpMethod.GET, url, new String[] {}, new String[] {},
				where, false);
	}

	public void sendConnection(String url, int where,boolean isShow) {
		sendConnection(HttpMethod.GET, url, new String[] {}, new String[] {},
				where, isShow);
	}

	public void sendConnection(String url, String[] argsKey,
			String[] argsValue, int where, boolean isShow) {
		sendConnection(HttpMethod.GET, url, argsKey, argsValue, where, isShow);
	}

	public void sendConnection(String url, String[] argsKey, String[] argsValue,
			int where) {
		sendConnection(HttpMethod.GET, url, argsKey, argsValue, where, false);
	}
	public void sendConnection(String url, String[] argsKey, String[] argsValue,
			boolean isShow) {
		sendConnection(HttpMethod.GET, url, argsKey, argsValue, 0, isShow);
	}

	public void sendConnection(HttpMethod method, String url, String[] argsKey,
			String[] argsValue, int requestTag) {
		sendConnection(method, url, argsKey, argsValue, requestTag, false);
	}

	/**
	 * Each request gets its own callback, which holds that request's `where` and whether it shows
	 * the progress dialog.
	 */
	private class HttpCallBack extends RequestCallBack<String> {

		private int where;
		private boolean showDialog;

		public HttpCallBack(int where,boolean showDialog) {
			this.where = where;
			this.showDialog = showDialog;
		}

		@Override
		public void onStart() {
			// The dialog is shown only on request, but success and failure always call
			// dismissDialog, keeping the pending count balanced.
			if (showDialog) {
				showDialog();
			}
			LogUtils.e("请求：" + this.getRequestUrl());
			NetWorkActivity.this.onStart(where);
		}

		@Override
		public void onCancelled() {
			NetWorkActivity.this.onCancelled(where);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			NetWorkActivity.this.onLoading(total, current, isUploading,where);
		}

		/**
		 * 失败：http访问或页面错误
		 */
		@Override
		public void onFailure(HttpException e, String msg) {
			LogUtils.e(msg, e);
			// The detailed HttpException message is only logged; the subclass gets the generic
			// result_failure string.
			String errorMessage=mContext.getResources().getString(R.string.result_failure);
			dismissDialog();
			NetWorkActivity.this.onFailure(errorMessage,where);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			LogUtils.e("返回:" + result);
			JSONObject jsonObject;
			dismissDialog();
			// Login requests are recognised by the URL substring. Only a body of exactly "true"
			// counts as success, and then the reply is not parsed as JSON.
			if (getRequestUrl().contains("ajaxLoginProcess")) {
				if ("true".equals(result)) {
					String token = getToken(responseInfo);
					if (!TextUtils.isEmpty(token)) {
						SharedPreferencesUtils.setParam(mContext, "token", token);
					}
					NetWorkActivity.this.onSuccess(null, where, false);
				} else {
					NetWorkActivity.this.onFailure("用户名或密码错误", where);
				}
			} else {

				// 如果请求的页面不是登陆页面，防止该页面的提示有重新刷新的到提示
				if (overTagView != null) {
					overTagView.setVisibility(View.GONE);
				}
				try {
					jsonObject = new JSONObject(result);
					// ret 0 means success. Any other ret passes the server's msg on, which
					// optString gives as "" when absent. A reply without ret, or one that is not
					// JSON, gets the generic failure text.
					if (jsonObject.has("ret")) {
						int ret = jsonObject.getInt("ret");
						if (ret == 0) {
							NetWorkActivity.this.onSuccess(jsonObject, where, false);
						} else {
							NetWorkActivity.this.onFailure(jsonObject.optString("msg"), where);
						}
					} else {
						String msg=mContext.getResources().getString(R.string.result_failure);
						NetWorkActivity.this.onFailure(msg, where);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					String msg=mContext.getResources().getString(R.string.result_failure);
					NetWorkActivity.this.onFailure(msg, where);
				}
			}

		}
	}

	/**
	 * Takes the value of the first Set-Cookie header that names the remember-me cookie; it returns
	 * null when none matches or the value is empty. For "Set-Cookie:
	 * SPRING_SECURITY_REMEMBER_ME_COOKIE=abc; Path=/", splitting on "=" gives "abc; Path", and
	 * cutting at ';' gives "abc".
	 */
	private String getToken(ResponseInfo<String> responseInfo) {
		String token = null;
		Header[] headers = responseInfo.getHeaders("Set-Cookie");
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].toString().contains(
					"SPRING_SECURITY_REMEMBER_ME_COOKIE")) {
				String[] text = headers[i].toString().split("=");
				token = text[1].substring(0, text[1].indexOf(";"));
				if (TextUtils.isEmpty(token)) {
					token = null;
				}
				break;
			}
		}
		return token;
	}

	/**
	 * 请求完成后才能隐藏dialog，因为有定页请求
	 */
	public void dismissDialog() {
		// With three requests pending, the size goes 3 to 2 to 1, and the third call hides the
		// dialog and clears the list. The head entry is removed whatever its `where` value.
		if (vector.size() > 1) {
			vector.remove(0);
		} else {
			/** 隐藏dialog时，先要判断是否正在显示，关闭的时候需要知道当前activity是否关闭 */
			if (!isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			vector.clear();
		}
	}

	public void showDialog() {
		// Skips showing when the dialog is already up or the activity is finishing, since several
		// requests may ask at once.
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}
	/**
	 * 设置cookie到HttpUtils
	 * @param httpUtils
	 * @param cookieValue
	 */
	public void setCookie(HttpUtils httpUtils, String cookieValue){
		PreferencesCookieStore preferencesCookieStore = new PreferencesCookieStore(
				mContext);
		BasicClientCookie cookie = new BasicClientCookie(
				"SPRING_SECURITY_REMEMBER_ME_COOKIE", cookieValue);
		cookie.setDomain(Constant.URL.substring(Constant.URL
				.indexOf("http://") + "http://".length()));
		cookie.setPath("/yzzxapp");
		preferencesCookieStore.addCookie(cookie);
		// The preference-backed store replaces the cookie store of the HttpUtils passed in, not
		// necessarily the one this activity uses.
		httpUtils.configCookieStore(preferencesCookieStore);
	}
}
