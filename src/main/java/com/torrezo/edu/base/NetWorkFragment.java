/*
 * Base for fragments that fetch data: onCreate builds the view once from createView, injects it
 * and finds the title bar, and onActivityCreated then calls requestData, where subclasses issue
 * sendConnection calls. Every request carries the stored token as a cookie, skips the HTTP cache,
 * and reports through onSuccess or onFailure with the caller's where code, so one fragment can
 * tell its requests apart. A shared progress dialog stays up while requests are pending, counted
 * by entries in vector.
 */
package com.torrezo.edu.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.customview.CustomDialog;
import com.torrezo.edu.customview.CustomProgressDialog;
import com.torrezo.edu.util.HttputilHelp;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有网络请求的Fragment继承该类，同NetWorkActivity
 */
public abstract class NetWorkFragment extends Fragment {

	/** Staged by setBodyParams and consumed by the next POST sendConnection. */
	private List<NameValuePair> bodyParams;
	/**
	 * Set by setBodyParams and cleared by the next POST, which sends bodyParams; a GET sent in
	 * between leaves it set.
	 */
	private boolean existsBodyParam;
	private CustomProgressDialog progressDialog;
	private HttpUtils httpUtils;
	/** One entry per pending request; the progress dialog closes when the last one ends. */
	private Vector<Integer> vector;
	private View rootView;
	private TextView titleText;
	private ImageView leftIcon;
	private ImageView rightIcon;
	protected Activity mContext;
	/** 本地Dialog */
	protected CustomDialog dialog;
	/** 暂无内容布局 */
	protected View overTagView;

	/**
	 * Called once, from onCreate, with an inflater from the activity; its result becomes the
	 * fragment's only root view.
	 */
	protected abstract View createView(LayoutInflater inflater);

	/**
	 * Receives only responses whose ret is 0; isFromCache is always false in the calls made here.
	 */
	protected abstract void onSuccess(JSONObject jsonObject, int where,
			boolean isFromCache);

	/**
	 * Receives either the server's msg text or the result_failure resource string, together with
	 * the where given to sendConnection.
	 */
	protected abstract void onFailure(String errorMsg, int where);

	/** Runs once the view exists and the subclass's onCreate is done. */
	protected void requestData() {
	}

	/**
	 * The view is built and injected here, so a subclass can use its views right after
	 * super.onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		progressDialog = new CustomProgressDialog(mContext);
		progressDialog.setMessage("载入中...");
		httpUtils = HttputilHelp.getHttpUtils();
		vector = new Vector<Integer>();
		dialog = new CustomDialog(mContext);
		rootView = createView(LayoutInflater.from(mContext));
		ViewUtils.inject(this, rootView);
		overTagView = rootView.findViewById(R.id.over_tag_layout);
		titleText = (TextView) rootView.findViewById(R.id.title_tv_title);
		leftIcon = (ImageView) rootView.findViewById(R.id.title_iv_left);
		rightIcon = (ImageView) rootView.findViewById(R.id.title_iv_rigth);
	}

	/** The tab host asks again after each switch; the same view is handed back. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because the same rootView is returned each time, it must first be detached from any
		// earlier container, or adding it again would throw.
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestData();
	}

	/** 标题 */
	public void setText(boolean show, String text) {
		if (titleText != null) {
			titleText.setText(text);
			titleText.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setLeftIC(boolean show, int resId) {
		if (leftIcon != null) {
			leftIcon.setImageResource(resId);
			leftIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setRigthIC(boolean show, int resId) {
		if (rightIcon != null) {
			rightIcon.setImageResource(resId);
			rightIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 发送请求；网络未连接时弹出设置网络的提示框。The last argument is not used.
	 */
	public void sendConnection(HttpMethod httpMethod, String url,
			String[] argsKey, String[] argsValue, int where, boolean isShow,
			boolean isCache) {
		// When offline nothing is added to vector and the body params stay staged; the user
		// instead gets a two-button dialog whose right button opens the wireless settings screen.
		if (Utils.isNetworkConnected(mContext)) {
			// Mismatched arrays abort before anything is counted or sent; equal lengths pair
			// argsKey[i] with argsValue[i] as query parameters, even for POST.
			if (argsKey.length != argsValue.length) {
				throw new IllegalArgumentException(
						"check your Params key or value length!");
			}
			// Counted before sending, so dismissDialog, called once per finished request, knows
			// whether others are still pending.
			vector.add(where);
			RequestParams params = new RequestParams();
			for (int i = 0; i < argsKey.length; ++i) {
				params.addQueryStringParameter(argsKey[i], argsValue[i]);
			}
			// The token saved in preferences is sent as the remember-me cookie on every request.
			String token = (String) SharedPreferencesUtils.getParam(mContext,
					"token", "");
			params.addHeader("Cookie", "SPRING_SECURITY_REMEMBER_ME_COOKIE="
					+ token);
			// Body pairs go only on a POST, and only once: clearing the flag means the next POST
			// without a fresh setBodyParams sends no body.
			if (httpMethod == HttpMethod.POST && existsBodyParam) {
				params.addBodyParameter(bodyParams);
				existsBodyParam = false;
			}
			// 不使用缓存，到网络读取
			httpUtils.configCurrentHttpCacheExpiry(0);
			// Both the current and the default expiry are zeroed, so neither this request nor
			// later ones on the shared HttpUtils are answered from cache.
			httpUtils.configDefaultHttpCacheExpiry(0);
			httpUtils.configUserAgent(YzzxApplication.userAgent);
			httpUtils.send(httpMethod, url, params, new HttpCallBack(where,
					isShow));
		} else {
			progressDialog.dismiss();
			dialog.setModel(2);
			dialog.setLeftBtnListener("取消", null);
			dialog.setMessage("您的网络未连接，请检查您的网络连接");
			dialog.setRightBtnListener("设置网络",
					new CustomDialog.DialogListener() {

						@Override
						public void doClickButton(Button btn,
								CustomDialog dialog) {
							mContext.startActivity(new Intent(
									"android.settings.WIRELESS_SETTINGS"));
						}
					});
			dialog.show();
		}
	}

	public void sendConnection(String url, String[] argsKey,
			String[] argsValue, int where, boolean isShow) {
		sendConnection(HttpMethod.GET, url, argsKey, argsValue, where, isShow,
				false);
	}

	/**
	 * 设置body参数,用于POST请求 调用完这个方法后，需要紧接着调用sendConnection来进行参数的发送。
	 */
	public void setBodyParams(String[] bodyKey, String[] bodyValue) {
		if (bodyKey.length != bodyValue.length) {
			throw new IllegalArgumentException(
					"check your BodyParams key or value length!");
		}
		bodyParams = new ArrayList<NameValuePair>();
		for (int i = 0; i < bodyKey.length; ++i) {
			bodyParams.add(new BasicNameValuePair(bodyKey[i], bodyValue[i]));
		}
		existsBodyParam = true;
	}

	private class HttpCallBack extends RequestCallBack<String> {

		private int where;
		private boolean showDialog;

		public HttpCallBack(int where, boolean showDialog) {
			this.where = where;
			this.showDialog = showDialog;
		}

		@Override
		public void onStart() {
			// Only requests sent with isShow raise the dialog, but every completion calls
			// dismissDialog, so a silent request still uses up one vector entry.
			if (showDialog) {
				showDialog();
			}
			LogUtils.e("请求：" + this.getRequestUrl());
		}

		/**
		 * 失败：http访问或页面错误
		 */
		@Override
		public void onFailure(HttpException e, String msg) {
			LogUtils.e(msg, e);
			dismissDialog();
			// The HTTP error text is only logged; subclasses always receive the generic
			// result_failure string.
			NetWorkFragment.this.onFailure(
					mContext.getResources().getString(R.string.result_failure),
					where);
		}

		/**
		 * ret == 0 is success; any other ret passes the server's msg on, and a body without ret
		 * or not JSON reports the generic failure string.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			LogUtils.e("返回:" + result);
			dismissDialog();
			// Any response that arrives, whatever its ret, hides the no-content view before the
			// subclass callback runs.
			if (overTagView != null) {
				overTagView.setVisibility(View.GONE);
			}
			String failure = mContext.getResources().getString(
					R.string.result_failure);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.has("ret")) {
					NetWorkFragment.this.onFailure(failure, where);
				} else if (jsonObject.getInt("ret") == 0) {
					NetWorkFragment.this.onSuccess(jsonObject, where, false);
				} else {
					NetWorkFragment.this.onFailure(jsonObject.optString("msg"),
							where);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				NetWorkFragment.this.onFailure(failure, where);
			}
		}
	}

	/**
	 * 请求完成后才能隐藏dialog，因为有多个请求
	 */
	public void dismissDialog() {
		// Example: three pending requests leave vector at size 3; the first two completions each
		// remove one entry, and the third, seeing size 1, closes the dialog and clears vector.
		// Index 0 is removed whichever request finished, because only the count matters.
		if (vector.size() > 1) {
			vector.remove(0);
		} else {
			if (!mContext.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			vector.clear();
		}
	}

	public void showDialog() {
		if (!progressDialog.isShowing() && !mContext.isFinishing()) {
			progressDialog.show();
		}
	}
}
