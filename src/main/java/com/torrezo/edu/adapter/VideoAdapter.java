/*
 * Builds one grid cell per VideoItem: the thumbnail URL is derived from getImg by
 * ParamsUtil.ImageUrlHandler and requested from the application-wide image loader, and the title
 * text is the item's name.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.entity.video.VideoItem;
import com.torrezo.edu.util.ParamsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Video grid cells: thumbnail and title.
 */
public class VideoAdapter extends AdapterBase<VideoItem> {

	public VideoAdapter(Context mContext, List<VideoItem> mList) {
		this.mContext = mContext;
		// Null input becomes an empty list; otherwise the caller's list is held directly, not
		// copied.
		this.mList = mList == null ? new ArrayList<VideoItem>() : mList;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.video_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			// A recycled cell already carries the holder made at its first inflation, so the
			// lookups done by ViewUtils.inject run once per cell rather than once per bind.
			holder = (ViewHolder) convertView.getTag();
		}
		VideoItem mVideo = mList.get(position);
		YzzxApplication.getInstance().mImageLoader.displayImage(
				ParamsUtil.ImageUrlHandler(mVideo.getImg()), holder.thumb);
		holder.title.setText(mVideo.getName());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.video_item_thumb)
		ImageView thumb;
		@ViewInject(R.id.video_item_title)
		TextView title;
	}
}
