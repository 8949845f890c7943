/*
 * Shows the category list with one highlighted row, whose position is kept in quncatposi.
 * getExView styles each row by comparing its position to that index. onQunCatClick moves the
 * highlight by repainting visible rows in place and then storing the new index, so rows bound
 * later pick up the same state.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.torrezo.edu.R;
import com.torrezo.edu.entity.user.Cat;

import java.util.ArrayList;
import java.util.List;

public class LearnCircleLeftAdapter extends AdapterBase<Cat> {
	/**
	 * Adapter position of the highlighted row; starts at 0, so the first category is highlighted
	 * before any click.
	 */
	private int quncatposi = 0;

	public LearnCircleLeftAdapter(Context mContext, List<Cat> mList) {
		this.mContext = mContext;
		if (mList == null) {
			mList = new ArrayList<Cat>();
		}
		this.mList = mList;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.quncat_item_left, null);
			mHolder.mQunCatLeft = (TextView) convertView
					.findViewById(R.id.quncat_left_text_value);
			mHolder.mLeftImg = (ImageView) convertView
					.findViewById(R.id.quncat_left_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set color and image because a recycled view may still carry the other
		// style.
		if (quncatposi == position) {
			mHolder.mQunCatLeft.setTextColor(mContext.getResources().getColor(
					R.color.quncat_text2_left));
			mHolder.mLeftImg.setImageResource(R.drawable.quncat_select_line);
		} else {
			mHolder.mQunCatLeft.setTextColor(mContext.getResources().getColor(
					R.color.quncat_text_left));
			mHolder.mLeftImg.setImageResource(R.drawable.quncat_normal_line);
		}
		Cat mCat = mList.get(position);
		mHolder.mQunCatLeft.setText(mCat.getName());
		return convertView;
	}

	/**
	 * Repaints the old and new rows directly instead of rebinding the list. Adapter positions are
	 * turned into ListView child indices, which count from the first visible row. An old row that
	 * is off screen has no child; getExView colors it when it comes back.
	 */
	public void onQunCatClick(int currPosition, ListView mListView) {
		// currPosition has to be a visible row, since currview is dereferenced below.
		View currview = mListView.getChildAt(currPosition - mListView.getFirstVisiblePosition());
		View oldview = mListView.getChildAt(quncatposi - mListView.getFirstVisiblePosition());
		// Falling back to currview makes the old-row repaint harmless, because it is overwritten
		// right after. Example: first visible 10, old 3, click 12 gives children 2 and -7; -7 is
		// null, so both repaints hit child 2 and it ends selected.
		if (oldview == null) {
			oldview = currview;
		}

		TextView mOldTv = (TextView) oldview
				.findViewById(R.id.quncat_left_text_value);
		ImageView mOldIv = (ImageView) oldview
				.findViewById(R.id.quncat_left_img);

		TextView mCurrTv = (TextView) currview
				.findViewById(R.id.quncat_left_text_value);
		ImageView mCurrIv = (ImageView) currview
				.findViewById(R.id.quncat_left_img);
		// The old row is painted first so that when old and current are the same view, the
		// selected style wins.
		mOldTv.setTextColor(mContext.getResources().getColor(
				R.color.quncat_text_left));
		mOldIv.setImageResource(R.drawable.quncat_normal_line);
		mCurrTv.setTextColor(mContext.getResources().getColor(
				R.color.quncat_text2_left));
		mCurrIv.setImageResource(R.drawable.quncat_select_line);
		// Stored last so getExView uses the new index for rows scrolled into view later.
		quncatposi = currPosition;
	}

	class ViewHolder {
		@ViewInject(R.id.quncat_left_text_value)
		TextView mQunCatLeft;
		@ViewInject(R.id.quncat_left_img)
		ImageView mLeftImg;
	}

}
