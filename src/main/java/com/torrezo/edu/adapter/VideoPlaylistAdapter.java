/*
 * Fills each row of video_playlist_item with a played video's name, its play count after a fixed
 * label and its play times, reusing a recycled ViewHolder that xUtils fills from the @ViewInject
 * ids.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torrezo.edu.R;
import com.torrezo.edu.entity.user.PlayListItem;

import java.util.ArrayList;
import java.util.List;

public class VideoPlaylistAdapter extends AdapterBase<PlayListItem> {

	public VideoPlaylistAdapter(Context mContext, List<PlayListItem> mItems) {
		this.mContext = mContext;
		this.mList = mItems == null ? new ArrayList<PlayListItem>() : mItems;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.video_playlist_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PlayListItem mPlayListItem = mList.get(position);
		holder.title.setText(mPlayListItem.getVn());
		holder.count.setText("已播放次数：" + mPlayListItem.getTs());
		String mPtst = mPlayListItem.getPt();
		StringBuffer mBuffer = new StringBuffer();
		// The time string is split on semicolons and shown one entry per line, so "a;b" becomes
		// "a\nb"; deleteCharAt drops the newline added after the last entry, and a string without
		// semicolons is shown as it is.
		if (mPtst.contains(";")) {
			String[] mPts = mPtst.split(";");
			for (int i = 0; i < mPts.length; i++) {
				mBuffer.append(mPts[i] + "\n");
			}
			mBuffer.deleteCharAt(mBuffer.length() - 1);
		} else {
			mBuffer.append(mPtst);
		}
		holder.time.setText(mBuffer.toString());
		return convertView;
	}

	/**
	 * ViewUtils.inject fills these fields from the annotation ids, so each id must exist in
	 * video_playlist_item.
	 */
	class ViewHolder {
		@ViewInject(R.id.playlist_title)
		TextView title;
		@ViewInject(R.id.playlist_count)
		TextView count;
		@ViewInject(R.id.playlist_time)
		TextView time;
	}
}
