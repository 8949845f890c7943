/*
 * Shows one item in a WebView, chosen by the "id" extra. onCreate sends a GET request for that
 * item's details. onSuccess uses Gson to turn the reply into a QunCatTop and renders its content
 * either as inline HTML (type 1) or as a URL to load (type 2). setupData sets up the WebView with
 * JavaScript on and caching off, and hides the progress bar once a page finishes.
 */
package com.torrezo.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.QunCatTop;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

public class QuncatWebActivity extends NetWorkActivity {
	private String mTitle;
	private int newid;
	@ViewInject(R.id.detail_webView)
	private WebView mWebView;
	@ViewInject(R.id.web_progress)
	private ProgressBar mProgressBar;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		mTitle = i.getStringExtra("title");
		// Bundle.getInt gives 0 for a missing "id" key, and that 0 is then sent as the id.
		newid = i.getExtras().getInt("id");
		setContentView(R.layout.activity_web2);
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL+"jqun_topinfo",new String[]{"id"},new String[]{String.valueOf(newid)},0,true);
	}

	@Override
	protected void setupData() {
		setText(true, mTitle);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);// 允许使用JS
		// 内容将被缩放适配手机屏幕
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// 关闭webview中缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
               // The progress bar is hidden on the first finished page and never shown again.
               mProgressBar.setVisibility(View.GONE);
            }
		});
	}

	@OnClick({ R.id.return_btn })
	public void doBack(View view) {
		finish();
	}
	
	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		Gson mGson = new Gson();
		
		QunCatTop mCatTop = mGson.fromJson(result.toString(), QunCatTop.class);
		if (mCatTop != null) {
			// Type 1 content is HTML markup loaded with no base URL, so relative links in it have
			// nothing to resolve against. Any other type, or a null parse result, loads nothing
			// and leaves the progress bar showing.
			if(mCatTop.getType() == 1){//文本
				mWebView.loadDataWithBaseURL(null, mCatTop.getContent(), "text/html", "utf-8", null);
				
			}else if(mCatTop.getType() == 2){//URL
				mWebView.loadUrl(mCatTop.getContent());
			}
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		// The failure text is shown to the user as it is.
		ToastUtil.show(mContext, result);
	}
}
