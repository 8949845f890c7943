/*
 * Shows a paged, pull-to-refresh list of questions loaded from the server's "jwq_tmain" endpoint.
 * Pulling down reloads from page 1, and pulling up appends the next page. pagenumber, ismy and the
 * adapter are shared state, used by refresh, the filter menu and a broadcast receiver. The
 * receiver reloads the list on "action.com.zyy.xrefreshlist". The filter menu switches between all
 * questions and the user's own. Tapping a row clears its unread flag and opens
 * AnswerDetailActivity. Back returns to MainActivity.
 */
package com.torrezo.edu.activity.answer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.torrezo.edu.adapter.AskTeaAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.WqsTea;
import com.torrezo.edu.entity.user.WquestionTea;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.PopupWindowUtil;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class AskTeaListActivity extends NetWorkActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	@ViewInject(R.id.ask_list)
	private PullToRefreshListView mRefreshListView;
	private WquestionTea asklist;
	private List<WqsTea> asklistitems;
	private UserJsonParse parse;
	private ListView mPullListView;
	private AskTeaAdapter mAdapter;
	private RefreshListReceiver receiver;
	private static final int RESPONSE_ASKLIST = 1;
	/**
	 * Holds the next page to request. It is reset to 1 before any full reload.
	 */
	private int pagenumber = 1;
	private int pagesize = 8;
	/**
	 * This is sent as the "my" parameter: empty for all questions, "1" for the user's own.
	 */
	private String ismy = "";
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	@ViewInject(R.id.iv_stubic)
	ImageView mIvStubic;
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.right_layout)
	private View rightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_tea);
		mPullListView = mRefreshListView.getRefreshableView();
		mRefreshListView.setOnRefreshListener(this);
		// Mode.BOTH enables pull down, which reloads, and pull up, which loads the next page.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		asklistitems = new ArrayList<WqsTea>();
		mAdapter = new AskTeaAdapter(this, asklistitems);
		mRefreshListView.setAdapter(mAdapter);
		mPullListView.setOnItemClickListener(this);
		receiver = new RefreshListReceiver();
		// This one registration is paired with the unregister in onDestroy, so the receiver lives
		// exactly as long as the activity.
		registerReceiver(receiver, new IntentFilter("action.com.zyy.xrefreshlist"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void setupData() {
		setText(true, "清华微问答");
		setRigthIC(true, R.drawable.button_title_more);
		parse = new UserJsonParse();
		this.requestAsklistInfoList(true);
	}

	/**
	 * ps is always 8. my carries the current menu filter.
	 */
	private void requestAsklistInfoList(boolean isShowProgress) {
		// The page number advances as the request is built, and onFailure steps it back. The first
		// load sends pn=1 and leaves pagenumber at 2, so the next pull up sends pn=2.
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jwq_tmain",
				new String[] { "pn", "ps", "my" }, new String[] {
						pagenumber++ + "", pagesize + "", ismy },
				RESPONSE_ASKLIST, isShowProgress);
	}

	private void initdatalist() {
		// The page is reset before the request is built, so the reload sends pn=1. The adapter is
		// emptied first, so the result is not appended to stale rows.
		pagenumber = 1;
		mAdapter.clear();
		requestAsklistInfoList(false);
	}

	@Override
	protected void onSuccess(JSONObject result, int whichNet, boolean fromCache) {
		// The empty-state view is hidden on every result and shown again below only if nothing is
		// listed.
		overTagView.setVisibility(View.GONE);
		switch (whichNet) {
		case RESPONSE_ASKLIST: {
			// A null result appends nothing, but the empty-state check and the refresh completion
			// still run.
			if (result != null) {
				asklist = parse.getAskQuestionTealist(result);
				mAdapter.appendToList(asklist.getWqs());
			}
			// This counts every row loaded so far, not just this page. For example, if the first
			// page returns no items, the count is 0 and the empty message appears with the icon
			// hidden.
			if (mAdapter.getCount()<= 0) {
				overTagView.setVisibility(View.VISIBLE);
				mIvStubic.setVisibility(View.GONE);
				overTagText.setText("现在还没有未被解答的问题！");
			}
			break;
		}
		}
		// This runs for any request code, so the pull indicator always stops after a response.
		mRefreshListView.onRefreshComplete();
	}

	@Override
	protected void onFailure(String error, int whichNet) {
		if (!TextUtils.isEmpty(error))
			ToastUtil.show(this, error);
		// the failed page is asked for again on the next pull
		pagenumber--;
		mRefreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WqsTea bean = (WqsTea) parent.getAdapter().getItem(position);
		// Only rows whose read state is set are marked as read. The flag is hidden on the tapped
		// row's own view.
		if(bean.getTrs() != null){
		bean.setTrs(1);
		view.findViewById(R.id.unread_flag).setVisibility(View.GONE);
		}
		Intent intent = new Intent(mContext, AnswerDetailActivity.class);
		intent.putExtra("wqid", bean.getWqid() + "");
		startActivity(intent);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		initdatalist();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestAsklistInfoList(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@OnClick(R.id.right_layout)
	public void doMoreButton(View v) {
		final PopupWindowUtil<String> util = new PopupWindowUtil<String>();
		final LinkedHashMap<String, Integer> tabs = new LinkedHashMap<String, Integer>();
		// The LinkedHashMap keeps insertion order, so menu item 0 is the first tab and item 1 is
		// the second.
		tabs.put("清华微回答", -1);
		tabs.put("我的微回答", -1);

		util.showActionWindow2(rightView, mContext, tabs);
		util.setOnItemClickListener(new PopupWindowUtil.PopItemClickListener() {
			@Override
			public void popItemClick(int item) {
				// Any other index leaves ismy unchanged, but the list still reloads below.
				switch (item) {
				case 0:
					ismy = "";
					break;
				case 1:
					ismy = "1";
					break;
				}
				// Changing the filter restarts paging from page 1 with a progress indicator.
				pagenumber = 1;
				mAdapter.clear();
				requestAsklistInfoList(true);
			}
		});
	}

	/**
	 * 刷新列表的广播接收器
	 * 
	 */
	private class RefreshListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast reloads from page 1 without a progress indicator, just like a pull
			// down.
			initdatalist();

		}
	}
	
	@OnClick(R.id.back)
	public void back(View view){
		handlerBackEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After navigating to MainActivity the key event still reaches super.onKeyDown, so the
		// default back handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handlerBackEvent();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void handlerBackEvent() {
		// The toolbar back button and the hardware back key both lead here.
		YzzxApplication.getInstance().backActivity(MainActivity.class, mContext);
	}
}
