/*
 * Shows one study note in full, with its comments paged below it. The note is a list header
 * (avatar, title, author, time, tags and an HTML body in a WebView), and the comments are
 * pull-to-refresh rows beneath it. setupData reads the "newsid" extra and calls
 * requestlistInfoList. onSuccess fills the header and comment rows, then falls through into the
 * comment-post branch, so a detail response that carries an "answer" object also inserts that
 * comment. Pull-down resets pagenumber and sets mCurrPullType so the next response clears the
 * list, while pull-up appends. The static instance lives from onCreate to onDestroy.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.adapter.LearnInfoDetailAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.LearnAnswers;
import com.torrezo.edu.entity.user.LearnNews;
import com.torrezo.edu.entity.user.LearnNewsDetail;
import com.torrezo.edu.entity.user.LearnTag;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的学习心得详情
 */
public class LearnInfoDetailActivity extends NetWorkActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Request codes passed to sendConnection and matched against the where argument in onSuccess.
	 */
	private static final int RESPONSE_LEARNDETAIL = 1;
	private static final int RESPONSE_LEARNDETAILCOMMENT = 2;
	/**
	 * Set in onCreate, cleared in onDestroy and returned by getInstance, so it is null while no
	 * such screen exists.
	 */
	public static LearnInfoDetailActivity instance;
	/** 下拉刷新页面 */
	@ViewInject(R.id.list)
	private PullToRefreshListView mRefreshListView;
	/**
	 * Inner list of mRefreshListView; the header mNewsView is position 0, so comment rows start at
	 * position 1.
	 */
	private ListView mPullListView;
	public LearnInfoDetailAdapter mAdapter;// 评论适配器
	private UserJsonParse parse;// json解析
	/** 评论按钮栏 */
	@ViewInject(R.id.tv_comment)
	private LinearLayout mLayoutComment;
	/** 页数 */
	public int pagenumber = 1;
	/**
	 * Comments per page, sent as the "ps" query parameter.
	 */
	private int pagesize = 8;
	/** 学习心得编号 */
	public String newsid = null;

	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	// 显示软键盘InputManager
	private InputMethodManager imm;
	// 评论列表
	private List<LearnAnswers> mAnswers;
	// 学习心得详情
	private LearnNewsDetail newsDetail;
	/** 右边按钮 */
	@ViewInject(R.id.right_layout)
	private View rightView;
	/** 评论输入框 **/
	@ViewInject(R.id.et_sendmessage)
	private EditText mEditTextContent;
	@ViewInject(R.id.iv_stubic)
	ImageView mIvStubic;
	/** 学习心得页面布局 */
	private View mNewsView = null;
	private Handler mHandler = new Handler();
	private int PULLTYPE_UP = 1;
	private int PULLTYPE_DOWN = 2;
	/**
	 * Starts as -1, which is neither pull type, so the first load from setupData clears nothing;
	 * once set, it keeps its value until the next pull.
	 */
	private int mCurrPullType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		instance = this;
		setContentView(R.layout.activity_learninfodetail);
		mPullListView = mRefreshListView.getRefreshableView();
		mRefreshListView.setOnRefreshListener(this);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAnswers = new ArrayList<LearnAnswers>();
		mAdapter = new LearnInfoDetailAdapter(this, mAnswers);
		mPullListView.setOnItemClickListener(this);
		// The header is added before setAdapter with isSelectable false so it cannot be clicked;
		// it stays hidden until setNewContentData shows it.
		mNewsView = LayoutInflater.from(this).inflate(R.layout.learn_info_detail, null);
		mNewsView.setVisibility(View.GONE);
		mPullListView.addHeaderView(mNewsView, null, false);
		mRefreshListView.setAdapter(mAdapter);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * 装载学习心得页面信息
	 * 
	 * @param mNews
	 * @param learnTags
	 */
	public void setNewContentData(final LearnNews mNews, final List<LearnTag> learnTags) {
		if (mNewsView == null) {
			mNewsView = LayoutInflater.from(LearnInfoDetailActivity.this).inflate(R.layout.learn_info_detail, null);
		}
		ImageView iv_head = (ImageView) mNewsView.findViewById(R.id.learn_info_detail_head);
		TextView tv_title = (TextView) mNewsView.findViewById(R.id.learn_info_detail_title);
		TextView tv_name = (TextView) mNewsView.findViewById(R.id.learn_info_detail_name);
		TextView tv_time = (TextView) mNewsView.findViewById(R.id.learn_info_detail_atime);
		TextView tv_acount = (TextView) mNewsView.findViewById(R.id.learn_info_detail_ac);
		WebView mWebView = (WebView) mNewsView.findViewById(R.id.learn_info_detailview);
		LinearLayout mTagLayout = (LinearLayout) mNewsView.findViewById(R.id.learn_info_detail_tags);// 标签容器
		if (mNews != null) {
			YzzxApplication.getInstance().mImageLoader.displayImage(ParamsUtil.ImageUrlHandler(mNews.getIcon()), iv_head);
			tv_title.setText(mNews.getTitle());
			tv_name.setText(mNews.getNn());
			tv_time.setText(mNews.getT());
			tv_acount.setText(mNews.getAc());
			// Old tags are replaced only when the new list is non-empty; a null or empty list
			// leaves earlier tag views in place.
			if (learnTags != null && learnTags.size() > 0) {
				mTagLayout.removeAllViews();
				for (int i = 0; i < learnTags.size(); i++) {
					addTagVeiw(learnTags.get(i), mTagLayout);
				}
			}
			try {
				// 设置默认编码
				mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				// Trimmed body HTML with every '+' turned into a space, so "a+b" renders as "a b";
				// a null body throws here and the catch leaves the WebView unchanged.
				mWebView.loadDataWithBaseURL(null, mNews.getC().toString().trim().replaceAll("\\+", " "), "text/html", "utf-8", null);
				// 内容加载完成后回到列表顶部
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// After the body renders, the list scrolls back to its top.
						mPullListView.setSelectionFromTop(0, 0);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The header is shown even when mNews is null.
		mNewsView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void setupData() {
		setText(true, "学习心得详情");
		parse = new UserJsonParse();
		newsid = getIntent().getStringExtra("newsid");
		requestlistInfoList(true);
	}

	/** 获取学习心得详情及评论列表 */
	public void requestlistInfoList(boolean isShow) {
		// pagenumber is read at call time, so each request asks for whatever page the counter
		// holds then.
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jnews_detail", new String[] { "newsid", "pn", "ps" }, new String[] { newsid, pagenumber + "", pagesize + "" }, RESPONSE_LEARNDETAIL, isShow);
	}

	/**
	 * 初始化
	 */
	private void initdatalist() {
		// Restarts at page 1 and marks the response to clear the list before it is filled again.
		pagenumber = 1;
		mCurrPullType = PULLTYPE_DOWN;
		requestlistInfoList(false);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case RESPONSE_LEARNDETAIL:
			// A pull-down clears the list, and so does any load while only the "no comments"
			// placeholder shows; otherwise a pull-up appends to what is shown.
			if (mCurrPullType == PULLTYPE_DOWN || (mAdapter.getCount() == 1 && mAdapter.getList().get(0).getDatatype() == 1)) {
				mAdapter.clear();
			}
			if (result != null) {
				newsDetail = parse.getlearnInfoDetailist(result);
				// The page counter advances only when comments came back. For example, a first
				// load of 8 comments moves it from 1 to 2, and the next pull-up asks for pn=2; an
				// empty page leaves it unchanged, so that page is asked for again.
				if (newsDetail.getAnswers().size() != 0) {
					pagenumber++;
				}
				// 新闻内容
				setNewContentData(newsDetail.getNews(), newsDetail.getTags());
				mAdapter.appendToList(newsDetail.getAnswers());
			}
			// With no rows, a datatype 1 placeholder row stands in for the empty list and the
			// header divider is hidden.
			if (mAdapter.getCount() == 0) {
				LearnAnswers placeholder = new LearnAnswers();
				placeholder.setDatatype(1);
				mAdapter.append(placeholder);
				mNewsView.findViewById(R.id.learn_info_line).setVisibility(View.GONE);
			} else if (mAdapter.getCount() == 1) {
				if (mAdapter.getList().get(0).getDatatype() == 1) {
					mNewsView.findViewById(R.id.learn_info_line).setVisibility(View.GONE);
				} else {
					mNewsView.findViewById(R.id.learn_info_line).setVisibility(View.VISIBLE);
				}
			}
			// 继续执行评论结果处理
		case RESPONSE_LEARNDETAILCOMMENT:
			if (result != null) {
				try {
					LearnAnswers answer = parse.getlearnAnswers(result.getJSONObject("answer"));
					if (answer != null) {
						// A newly posted comment goes to the top of the list, right under the
						// header, and replaces the "no comments" placeholder.
						if (mAdapter.getCount() == 1 && mAdapter.getList().get(0).getDatatype() == 1) {
							mAdapter.clear();
						}
						mAdapter.appendfirst(answer);
						// Waits 200 ms, then positions comment row 1 at an offset of minus the
						// header height plus the detailtag_layout height plus 30; with a 900 px
						// header and a 60 px tag bar, that offset is -810.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								LinearLayout mLayout = (LinearLayout) mNewsView.findViewById(R.id.detailtag_layout);
								mPullListView.setSelectionFromTop(1, -mNewsView.getHeight() + mLayout.getHeight() + 30);
							}
						}, 200);
						mNewsView.findViewById(R.id.learn_info_line).setVisibility(View.VISIBLE);
					}
					// Shows the server's "msg"; if that key is missing, a JSONException is thrown
					// and caught.
					ToastUtil.show(this, result.getString("msg").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Ends the refresh indicator for every request code, including unknown ones.
		mRefreshListView.onRefreshComplete();
	}

	@Override
	protected void onFailure(String result, int where) {
		// A failure message is shown only when non-empty, but the refresh indicator is always
		// stopped.
		if (!TextUtils.isEmpty(result)) {
			ToastUtil.show(this, result);
		}
		mRefreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		initdatalist();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Append mode; pagenumber already points at the next page after the last successful load.
		mCurrPullType = PULLTYPE_UP;
		requestlistInfoList(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 按返回按钮键退出到主页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through handlerBackEvent and is then still passed to the default handling in
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handlerBackEvent();
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick(R.id.reback_layout)
	public void back(View view){
		handlerBackEvent();
	}
	public void handlerBackEvent() {
		YzzxApplication.getInstance().backActivity(MainActivity.class, mContext);
	}

	public static LearnInfoDetailActivity getInstance() {
		return instance;
	}

	/**
	 * 增加标签布局
	 * 
	 * @param itemtag
	 * @param view
	 */
	public void addTagVeiw(LearnTag itemtag, LinearLayout view) {
		// Null tags are skipped. Each tag has width 0 and weight 1, so three tags split the row
		// into equal thirds, and the tag id is stored as the view's tag.
		if (itemtag != null) {
			TextView mTextView = new TextView(mContext);
			mTextView.setTag(itemtag.getId());
			mTextView.setText(itemtag.getName());
			mTextView.setTextSize(16);
			mTextView.setGravity(Gravity.CENTER);
			mTextView.setTextColor(mContext.getResources().getColor(R.color.tag_text_color));
			mTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			view.addView(mTextView);
		}
	}

	/**
	 * 发表评论
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_comment)
	public void onLayoutComment(View v) {
		// Does nothing without a newsid; otherwise it hides the comment bar, scrolls to the last
		// row after 200 ms and asks for the soft keyboard on the input box.
		if (!TextUtils.isEmpty(newsid)) {
			mLayoutComment.setVisibility(View.GONE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mPullListView.setSelection(mPullListView.getCount() - 1);
				}
			}, 200);
			// 弹出软键盘
			imm.showSoftInput(mEditTextContent, 0);
		}

	}

	/**
	 * 点击评论时
	 * 
	 * @param v
	 */
	public void editClick(View v) {
		// Scrolls to the last list row after a 200 ms delay.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mPullListView.setSelection(mPullListView.getCount() - 1);
			}
		}, 200);

	}

	/**
	 * 发表评论提交按钮
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// The box is cleared as soon as the request is sent, so the typed text is gone even if
			// posting fails.
			String s = mEditTextContent.getText().toString();
			sendText(s);
			mEditTextContent.setText("");
			break;
		default:
			break;
		}
	}

	private void sendText(String content) {
		// Only length is checked, so whitespace-only text is still sent; empty text shows a prompt
		// instead.
		if (content.length() > 0) {
			// newsid and content go in the POST body, so the query arrays are empty; the reply
			// comes back as RESPONSE_LEARNDETAILCOMMENT.
			setBodyParams(new String[] { "newsid", "content" }, new String[] { newsid, content });
			sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "jnews_answer", new String[] {}, new String[] {}, RESPONSE_LEARNDETAILCOMMENT, true);
		} else {
			ToastUtil.show(mContext, "请输入发送内容");
		}
	}

}
