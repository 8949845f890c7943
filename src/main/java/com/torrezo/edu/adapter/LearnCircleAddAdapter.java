/*
 * Lists groups with icon, name, brief and a join/leave icon, and forwards icon taps to
 * QunCatAddActivity.onRequestQunJoin with the row position, group id and an op code. Both the icon
 * and the op code are derived from the group's joined value. setJoinedState is public so a caller
 * can repaint one icon without rebinding the row.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.activity.user.QunCatAddActivity;
import com.torrezo.edu.customview.CircleImageView;
import com.torrezo.edu.entity.user.Qun;

import java.util.ArrayList;
import java.util.List;

public class LearnCircleAddAdapter extends AdapterBase<Qun> {
	private QunCatAddActivity mQunCatActivity;

	private DisplayImageOptions options;

	public LearnCircleAddAdapter(Context mContext, List<Qun> mList,
			QunCatAddActivity mQunCatActivity) {
		this.mContext = mContext;
		this.mQunCatActivity = mQunCatActivity;
		// A null list becomes an empty one, so mList is never null.
		if (mList == null) {
			mList = new ArrayList<Qun>();
		}
		this.mList = mList;
		// Stub image while loading, for an empty URL and on failure; cached in memory and on disk,
		// faded in over 500 ms, and decoded as RGB_565 to use half the memory per pixel of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(500))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected View getExView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.quncat_item_add, null);
			mHolder.mCircleIco = (CircleImageView) convertView
					.findViewById(R.id.quancat_circle_ico);
			mHolder.mCircleTtile = (TextView) convertView
					.findViewById(R.id.quancat_circle_title);
			mHolder.mCircleExplain = (TextView) convertView
					.findViewById(R.id.quancat_circle_explain);
			mHolder.mCircleImgadd = (ImageView) convertView
					.findViewById(R.id.quancat_circle_add);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final Qun mQun = mList.get(position);
		mHolder.mCircleTtile.setText(mQun.getName());
		mHolder.mCircleExplain.setText(mQun.getBrief());
		// Goes through the application's shared image loader; the stub shows while a recycled
		// row's new icon loads.
		YzzxApplication.getInstance().mImageLoader
				.displayImage(mQun.getIcon(), mHolder.mCircleIco, options);
		setJoinedState(mQun, mHolder.mCircleImgadd);
		mHolder.mCircleImgadd
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Op "1" when joined is null or 0, "2" when it is 1; any other joined
						// value keeps the default "1".
						String op = "1";
						if (mQun.getJoined() == null || mQun.getJoined().intValue() == 0) {
							op = "1";
						} else if (mQun.getJoined() != null && mQun.getJoined().intValue() == 1) {
							op = "2";
						} 
						mQunCatActivity.onRequestQunJoin(position, mQun.getQid(), op);
					}
				});
		return convertView;
	}

	/**
	 * Null or 0 shows the add icon and any other value shows the cut icon; set on every bind
	 * because recycled rows carry the previous icon.
	 */
	public void setJoinedState(Qun mQun, ImageView iv) {
		if (mQun.getJoined() ==  null ||mQun.getJoined().intValue() == 0) {
			iv.setImageResource(R.drawable.quncat_add);
		} else {
			iv.setImageResource(R.drawable.quncat_cut);
		}
	}

	/**
	 * getExView fills these fields with findViewById.
	 */
	class ViewHolder {
		@ViewInject(R.id.quancat_circle_ico)
		CircleImageView mCircleIco;
		@ViewInject(R.id.quancat_circle_title)
		TextView mCircleTtile;
		@ViewInject(R.id.quancat_circle_explain)
		TextView mCircleExplain;
		@ViewInject(R.id.quancat_circle_add)
		ImageView mCircleImgadd;
	}

	public interface OnSetJoinedState {
		public void setJoinedState();
	}
}
