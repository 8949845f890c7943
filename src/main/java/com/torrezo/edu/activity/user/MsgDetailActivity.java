/*
 * Displays a web page whose header title and relative path come from the launching intent's
 * "title" and "url" extras; the path is appended to a fixed site root and loaded with JavaScript
 * enabled. Both the hardware back key and the top-left button go through handlerBackEvent, which
 * hands navigation to the application's backActivity.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

public class MsgDetailActivity extends NetWorkActivity {

    private String mTitle;
    private String mUrl;
    static final String mimeType = "text/html";
    /**
     * Applied as the WebView's default text encoding.
     */
    static final String encoding = "utf-8";
    @ViewInject(R.id.detail_webView)
    private WebView mWebView;

    @ViewInject(R.id.web_progress)
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        mTitle = i.getStringExtra("title");
        mUrl = i.getStringExtra("url");
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void setupData() {
        setText(true, mTitle);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName(encoding);
        mWebView.loadUrl("http://www.studyapp.example/" + mUrl);
        // 点击链接在webview内打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar when a page finishes loading; nothing here shows it again
                // for later pages.
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {

    }

    @Override
    protected void onFailure(String result, int where) {
        // Request errors are shown as a toast with the raw message.
        ToastUtil.show(mContext, result);
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs handlerBackEvent and then still returns the superclass result, so
        // default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handlerBackEvent();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.top_left_ll})
    public void back(View v) {
        handlerBackEvent();
    }

    public void handlerBackEvent() {
        // Navigation is delegated to the application singleton, passing MainActivity as the target
        // and this activity.
        YzzxApplication.getInstance().backActivity(MainActivity.class, this);
    }

}
