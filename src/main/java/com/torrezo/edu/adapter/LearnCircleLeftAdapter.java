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

/**
 * Category list with one highlighted row, quncatposi. It starts at 0, so the first row is
 * highlighted until a click.
 */
public class LearnCircleLeftAdapter extends AdapterBase<Cat> {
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
		// The highlight is worked out on every bind, so a recycled view does not keep another
		// row's colors.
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
	 * Marks the clicked row as the selected one and redraws the list, so getExView colors every
	 * row, on screen or not, from quncatposi.
	 */
	public void onQunCatClick(int currPosition, ListView mListView) {
		quncatposi = currPosition;
		notifyDataSetChanged();
	}

	class ViewHolder {
		@ViewInject(R.id.quncat_left_text_value)
		TextView mQunCatLeft;
		@ViewInject(R.id.quncat_left_img)
		ImageView mLeftImg;
	}

}
