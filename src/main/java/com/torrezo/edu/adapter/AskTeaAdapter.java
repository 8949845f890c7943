/*
 * Draws teacher question rows with a view holder. A new row inflates the layout, injects the
 * holder's fields by their ViewInject ids and keeps the holder in the view's tag. A recycled row
 * takes the holder back from the tag. Every field is rewritten on each bind.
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
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.customview.CircleImageView;
import com.torrezo.edu.entity.user.WqsTea;
import com.torrezo.edu.util.ParamsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's question list: asker, tag, question, answer count and time. A question the
 * teacher has not opened yet (trs 0) shows the unread flag.
 */
public class AskTeaAdapter extends AdapterBase<WqsTea> {

	public AskTeaAdapter(Context mContext, List<WqsTea> mList) {
		this.mContext = mContext;
		// A given list is used as is, not copied, so the caller and the adapter share it; null
		// starts an empty one.
		this.mList = mList == null ? new ArrayList<WqsTea>() : mList;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ask_tea_question_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WqsTea mWqs = mList.get(position);
		YzzxApplication.getInstance().mImageLoader.displayImage(
				ParamsUtil.ImageUrlHandler(mWqs.getIcon()), holder.head);
		holder.name.setText(mWqs.getNn());
		holder.tag.setText(mWqs.getTag());
		holder.title.setText(mWqs.getC());
		holder.askcount.setText(mWqs.getAc());
		holder.time.setText(mWqs.getT());
		// The list screen sets trs to 1 when the row is opened; null shows no flag.
		if (mWqs.getTrs() != null && mWqs.getTrs().intValue() == 0) {
			holder.unReadFlag.setVisibility(View.VISIBLE);
		} else {
			holder.unReadFlag.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.question_tea_head)
		CircleImageView head;
		@ViewInject(R.id.question_tea_name)
		TextView name;
		@ViewInject(R.id.question_tea_tag)
		TextView tag;
		@ViewInject(R.id.question_tea_title)
		TextView title;
		@ViewInject(R.id.question_tea_ac)
		TextView askcount;
		@ViewInject(R.id.question_tea_atime)
		TextView time;
		@ViewInject(R.id.unread_flag)
		View unReadFlag;
	}
}
