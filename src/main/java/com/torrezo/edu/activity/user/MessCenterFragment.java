/*
 * Shows the message list in a fragment as a paged pull-to-refresh list and opens a message's page
 * when its row is tapped. onCreate wires the list and adapter, sets the stored unread count to
 * zero, and requests the first page with isShow true; later pull-down reloads and pull-up pages
 * pass false. Every request sends the shared pagenumber and advances it. Pull-down resets it to 1
 * and clears the adapter, and a failure steps it back.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.MessCenterAdapter;
import com.torrezo.edu.base.NetWorkFragment;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.Msglist;
import com.torrezo.edu.entity.user.Msglistitem;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessCenterFragment extends NetWorkFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	private static final int RESPONSE_MESSCENTER = 1;

	private UserJsonParse parse;

	@ViewInject(R.id.messcenter_list)
	private PullToRefreshListView mRefreshListView;

	@ViewInject(R.id.over_tag_layout)
	private View overTagView;

	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	private ListView mPullListView;
	private List<Msglistitem> msglistitems;
	private MessCenterAdapter mAdapter;
	private Msglist msglist;

	private int pagenumber = 1;
	/**
	 * Number of rows asked for per page; the page counter above starts at 1.
	 */
	private int pagesize = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPullListView = mRefreshListView.getRefreshableView();
		mRefreshListView.setOnRefreshListener(this);
		// BOTH enables both gestures, which arrive in onPullDownToRefresh and onPullUpToRefresh.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		msglistitems = new ArrayList<Msglistitem>();
		mAdapter = new MessCenterAdapter(mContext, msglistitems);
		mRefreshListView.setAdapter(mAdapter);
		mPullListView.setOnItemClickListener(this);
		SharedPreferencesUtils.setMsgNum(mContext, 0);// 重置未读消息数
		setText(true, "消息中心");
		setLeftIC(false, 0);
		parse = new UserJsonParse();
		requestMesslistInfoList(true);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.activity_messcenter, null);
	}

	private void requestMesslistInfoList(boolean isShow) {
		// Post-increment sends the current page and then advances the counter, so pages 1, 2, 3
		// follow each other; onFailure steps it back.
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jh_msglist", new String[] { "pn", "ps" }, new String[] {
				pagenumber++ + "", pagesize + "" }, RESPONSE_MESSCENTER, isShow, false);
	}

	private void initdatalist() {
		// Resetting to 1 before the request makes the reload send pn=1; clearing first drops the
		// rows of earlier pages.
		pagenumber = 1;
		mAdapter.clear();
		requestMesslistInfoList(false);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// The overlay is hidden on every successful reply, even one with no items, and no
		// empty-state text is set here.
		overTagView.setVisibility(View.GONE);
		switch (where) {
		case RESPONSE_MESSCENTER:
			msglist = parse.getMesslist(result);
			msglistitems = msglist.getItems();
			mAdapter.appendToList(msglistitems);
			mRefreshListView.onRefreshComplete();
			break;
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		overTagText.setText("数据加载失败，请稍后重试!");
		// The failed page was not shown: the next request asks for it again.
		pagenumber--;
		mRefreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping list position 3 reads adapter item 2. The detail screen gets the title and a
		// relative path made of the item id appended to the message-view path.
		Intent mIntent = new Intent(mContext, MsgDetailActivity.class);
		mIntent.putExtra("title", "消息中心");
		// 列表带有下拉刷新头部，位置需减一
		String url = "yzzxapp/msg_view?id=" + ((Msglistitem) mAdapter.getItem(position - 1)).getId();
		mIntent.putExtra("url", url);
		startActivity(mIntent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		initdatalist();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestMesslistInfoList(false);
		if (msglist != null && mAdapter != null) {
			int count = msglist.getTotal();
			// The next page has already been requested at this point; the toast shows only when
			// the reported total equals the rows held, e.g. 8 messages after one full page of 8.
			if (count == mAdapter.getCount()) {
				ToastUtil.show(mContext, "已加载全部！");
			}
		}
	}

}
