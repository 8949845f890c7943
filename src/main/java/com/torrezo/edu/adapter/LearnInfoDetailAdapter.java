/*
 * Mixes two kinds of row in one list: getItemViewType returns each item's datatype. getExView
 * builds plain centred text for type 1, or a holder-backed comment row for type 0. ListView hands
 * back only a recycled view of the same type, so each branch can rely on what convertView is.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.entity.user.LearnAnswers;
import com.torrezo.edu.util.ParamsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments under a news item. The view type is the item's datatype: 0 a comment row, 1 the
 * "no comments" line the detail screen adds when there are none.
 */
public class LearnInfoDetailAdapter extends AdapterBase<LearnAnswers> {

	public LearnInfoDetailAdapter(Context mContext, List<LearnAnswers> mList) {
		this.mContext = mContext;
		// A given list is shared with the caller, not copied; null starts an empty one.
		this.mList = mList == null ? new ArrayList<LearnAnswers>() : mList;
	}

	@Override
	public int getViewTypeCount() {
		// Every datatype must be 0 or 1; any other value is not a valid view type for this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getDatatype();
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			if (convertView == null) {
				// Built in code with no tag. It never reaches the holder cast, because type 1 rows
				// return early.
				TextView mEmpty = new TextView(mContext);
				mEmpty.setGravity(Gravity.CENTER);
				// The 40 is in pixels, not dp.
				mEmpty.setPadding(0, 40, 0, 40);
				mEmpty.setText("暂无评论");
				convertView = mEmpty;
			}
			return convertView;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.learn_info_answer_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LearnAnswers mAnswer = mList.get(position);
		YzzxApplication.getInstance().mImageLoader.displayImage(
				ParamsUtil.ImageUrlHandler(mAnswer.getIcon()), holder.head);
		holder.name.setText(mAnswer.getNn());
		holder.time.setText(mAnswer.getT());
		holder.content.setText(mAnswer.getC());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.learn_info_answer_head)
		ImageView head;
		@ViewInject(R.id.learn_info_answer_name)
		TextView name;
		@ViewInject(R.id.learn_info_answer_atime)
		TextView time;
		@ViewInject(R.id.learn_info_answer_c)
		TextView content;
	}
}
