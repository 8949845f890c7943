/*
 * Shows the user's video play history as a paged list that loads more rows on pull-up and reloads
 * from the first page on pull-down. setupData creates the parser and asks for the first page. Each
 * reply is parsed into a VideoPlayList whose items go to the adapter, and the screen then shows
 * either the list or an empty-state layout, by the adapter's row count. Every request sends the
 * shared pagenumber and advances it; pull-down resets it to 1 and a failure steps it back by one.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.VideoPlaylistAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.PlayListItem;
import com.torrezo.edu.entity.user.VideoPlayList;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MVideoPlaylistActivity extends NetWorkActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	/**
	 * Request code passed to sendConnection and matched in onSuccess to pick out the playlist
	 * reply.
	 */
	private static final int RESPONSE_VIDEO_PLAYLIST = 1;

	private UserJsonParse parse;

	@ViewInject(R.id.video_playlist)
	private PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.over_tag_layout)
	private RelativeLayout mRelativeLayout;
	@ViewInject(R.id.iv_stubic)
	private ImageView overTagIv;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	private ListView mPullListView;
	private List<PlayListItem> mPlayListItem;
	private VideoPlaylistAdapter mPlaylistAdapter;
	private VideoPlayList mVideoPlayList;
	/**
	 * Next page to request, starting at 1; each request asks for pagesize rows.
	 */
	private int pagenumber = 1;
	private int pagesize = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist);
		overTagIv.setVisibility(View.GONE);
		mPullListView = mRefreshListView.getRefreshableView();
		mRefreshListView.setOnRefreshListener(this);
		// BOTH turns on both gestures, which arrive in onPullDownToRefresh and onPullUpToRefresh.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPlayListItem = new ArrayList<PlayListItem>();
		mPlaylistAdapter = new VideoPlaylistAdapter(this, mPlayListItem);
		mRefreshListView.setAdapter(mPlaylistAdapter);
		mPullListView.setOnItemClickListener(this);
	}

	@Override
	protected void setupData() {
		setText(true, "我的视频播放记录");
		parse = new UserJsonParse();
		requestPlaylistInfoList();
	}

	private void requestPlaylistInfoList() {
		// Post-increment sends the current page and then advances the counter: the first call
		// sends pn=1 and leaves 2, and the next pull-up sends pn=2 and leaves 3.
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jv_playlog", new String[] { "pn", "ps" }, new String[] {
				pagenumber++ + "", pagesize + "" }, RESPONSE_VIDEO_PLAYLIST, true);
	}

	private void initdatalist() {
		// Resetting the counter first makes the reload send pn=1, not the page after the last one
		// loaded; clearing drops the rows of earlier pages.
		pagenumber = 1;
		mPlaylistAdapter.clear();
		requestPlaylistInfoList();
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case RESPONSE_VIDEO_PLAYLIST:
			mVideoPlayList = parse.getVideoPlaylist(result);

			mPlayListItem = mVideoPlayList.getItems();
			mPlaylistAdapter.appendToList(mPlayListItem);

			mRefreshListView.onRefreshComplete();
			break;

		}
		// Runs after every success. With no rows, for example after a first page of zero items,
		// the list is hidden and the empty-state layout shows its message.
		if (mPlaylistAdapter != null && mPlaylistAdapter.getCount() != 0) {
			mRefreshListView.setVisibility(View.VISIBLE);
			mRelativeLayout.setVisibility(View.GONE);
		} else {
			mRefreshListView.setVisibility(View.GONE);
			mRelativeLayout.setVisibility(View.VISIBLE);
			overTagText.setText("您还没有播放过视频哦！");
		}

	}

	@Override
	protected void onFailure(String result, int where) {
		overTagText.setText("数据加载失败，请稍后重试!");
		// the failed page is asked for again on the next pull
		pagenumber--;
		mRefreshListView.onRefreshComplete();
	}

	@OnClick(R.id.back_layout)
	public void doBack(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		initdatalist();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestPlaylistInfoList();
		if (mVideoPlayList != null && mPlaylistAdapter != null) {
			int count = mVideoPlayList.getTotal();
			// The next page has already been requested at this point; the toast shows only when
			// the server's total equals the rows held, e.g. a total of 16 after two pages of 8.
			if (count == mPlaylistAdapter.getCount()) {
				ToastUtil.show(MVideoPlaylistActivity.this, "已加载全部！");
			}
		}

	}

}
