/*
 * Pages through the student's own questions. requestAskList sends pn and ps and uses the pull type
 * as the where code, so onSuccess knows whether to replace the rows or append to them. pagenumber
 * is the shared cursor: every reload from the top resets it, and only non-empty pages advance it.
 * Closing a question stores its row in closePosition and removes that row when the server answers.
 */
package com.torrezo.edu.activity.answer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.AskStuAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.WqsStu;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的提问：学生自己的问题列表。下拉从第1页重新载入，上拉载入下一页；返回本页时也从第1页重新载入。
 */
public class AskStuListActivity extends NetWorkActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	@ViewInject(R.id.ask_list)
	private PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	private AskStuAdapter mAdapter;
	private UserJsonParse parse;
	/**
	 * The pull types double as where codes, so RESPONSE_CLOSE must differ from both.
	 */
	private static final int PULLTYPE_UP = 1;
	private static final int PULLTYPE_DOWN = 2;
	private static final int RESPONSE_CLOSE = 3;
	/** 下一次请求的页数，从1开始 */
	private int pagenumber = 1;
	private int pagesize = 8;
	/** 正在删除的行 */
	private int closePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		mRefreshListView.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up, which reach the two OnRefreshListener2 callbacks
		// below.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new AskStuAdapter(this, null);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void setupData() {
		setText(true, "我的提问");
		setRightText(true, "提问");
		parse = new UserJsonParse();
	}

	/** 首次进入和从提问、回答页返回时都从第1页载入 */
	@Override
	protected void onResume() {
		super.onResume();
		requestAskList(PULLTYPE_DOWN, true);
	}

	private void requestAskList(int type, boolean isShow) {
		if (type == PULLTYPE_DOWN) {
			// Reload from the top; pull-up keeps the current value.
			pagenumber = 1;
		}
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jwq_smain",
				new String[] { "pn", "ps" }, new String[] { pagenumber + "", pagesize + "" },
				type, isShow);
	}

	/** 删除自己的一条问题，成功后去掉该行 */
	public void requestCloseAsk(boolean show, String wqid, int position) {
		closePosition = position;
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jwq_close",
				new String[] { "wqid" }, new String[] { wqid }, RESPONSE_CLOSE, show);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case PULLTYPE_DOWN:
		case PULLTYPE_UP:
			List<WqsStu> wqs = parse.getAskQuestionlist(result).getWqs();
			if (where == PULLTYPE_DOWN) {
				// Cleared only once the response arrives, so a failed reload keeps the old rows.
				mAdapter.clear();
			}
			mAdapter.appendToList(wqs);
			// 只有拿到数据才翻到下一页
			if (wqs.size() > 0) {
				// Example with ps 8: page 1 returns 8 rows, so pagenumber becomes 2. Page 2
				// returns 3, so it becomes 3. Page 3 returns none, so it stays 3 and the next
				// pull-up asks for page 3 again.
				pagenumber++;
			}
			break;
		case RESPONSE_CLOSE:
			String msg = parse.getRespSuccMess(result);
			if (!TextUtils.isEmpty(msg))
				ToastUtil.show(this, msg);
			// Removes by the stored index and refreshes by hand, since getList returns the
			// adapter's own list.
			mAdapter.getList().remove(closePosition);
			mAdapter.notifyDataSetChanged();
			break;
		}
		// Runs after every successful response, including a close that removed the last row.
		if (mAdapter.getCount() <= 0) {
			overTagView.setVisibility(View.VISIBLE);
			overTagText.setText("您还没有提过问题！");
		}
		mRefreshListView.onRefreshComplete();
	}

	@Override
	protected void onFailure(String error, int where) {
		if (!TextUtils.isEmpty(error))
			ToastUtil.show(this, error);
		// Also called on failure, so the pull indicator stops either way.
		mRefreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉刷新的头部占了第0行
		WqsStu bean = mAdapter.getItem(position - 1);
		Intent intent = new Intent(mContext, AnswerDetailActivity.class);
		// Sent as a string because AnswerDetailActivity reads it with getStringExtra.
		intent.putExtra("wqid", bean.getWqid() + "");
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestAskList(PULLTYPE_DOWN, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestAskList(PULLTYPE_UP, false);
	}

	/** 去提问 */
	@OnClick(R.id.right_layout)
	public void doAsk(View v) {
		startActivity(new Intent(mContext, AskStuQuestionActivity.class));
	}
}
