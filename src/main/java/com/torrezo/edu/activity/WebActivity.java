/*
 * Opens a web page chosen by the "type" extra. setupData sets up the WebView and asks the server
 * for the page path of that type. onSuccess adds the returned "url" field to the site root, loads
 * it, and hides the progress bar when the page finishes.
 */
package com.torrezo.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

public class WebActivity extends NetWorkActivity {
	private String mTitle;
	private String mUrl;
	private String type;
	@ViewInject(R.id.detail_webView)
	private WebView mWebView;
	@ViewInject(R.id.web_progress)
	private ProgressBar mProgressBar;
	// 网页类型
	static final String mimeType = "text/html";
	// 网页编码
	static final String encoding = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		mTitle = i.getStringExtra("title");
		type = i.getStringExtra("type");
		setContentView(R.layout.activity_web);

	}

	@Override
	protected void setupData() {
		setText(true, mTitle);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);// 允许使用JS
		// 内容将被缩放适配手机屏幕
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// 关闭webview中缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The path is requested only after the WebView is configured, so onSuccess can load it at
		// once.
		sendConnection("http://www.edu-portal.example/jh_html", new String[] { "type" },
				new String[] { type });

	}

	@OnClick({ R.id.return_btn })
	public void doBack(View view) {
		finish();
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// optString returns an empty string when "url" is absent, so the site root itself is then
		// loaded.
		mUrl = result.optString("url");
		mWebView.loadUrl("http://www.edu-portal.example/" + mUrl);
		// A new client is installed on each successful response, and it hides the progress bar
		// once loading ends.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}
			
		});
		
	}

	@Override
	protected void onFailure(String result, int where) {
		// The failure text is shown to the user as it is.
		ToastUtil.show(mContext, result);
	}
}
