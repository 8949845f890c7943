/*
 * Binds news rows through a view holder kept in the row's tag. Each row view is inflated and
 * injected once, then refilled on every bind.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.entity.user.LearnNews;
import com.torrezo.edu.util.ParamsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows: author icon and name, time, title, the body as plain text, and the comment count.
 */
public class LearnInfoAdapter extends AdapterBase<LearnNews> {

	public LearnInfoAdapter(Context mContext, List<LearnNews> mList) {
		this.mContext = mContext;
		// A given list is shared with the caller, not copied; null starts an empty one.
		this.mList = mList == null ? new ArrayList<LearnNews>() : mList;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.learn_info_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LearnNews mNews = mList.get(position);
		YzzxApplication.getInstance().mImageLoader.displayImage(
				ParamsUtil.ImageUrlHandler(mNews.getIcon()), holder.head);
		holder.name.setText(mNews.getNn());
		holder.time.setText(mNews.getT());
		holder.title.setText(mNews.getTitle());
		// c is the HTML body; the row shows its text, cut by the layout's line limit.
		holder.introduction.setText(Html.fromHtml(mNews.getC()).toString().trim());
		holder.acount.setText(mNews.getAc());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.learn_info_head)
		ImageView head;
		@ViewInject(R.id.learn_info_name)
		TextView name;
		@ViewInject(R.id.learn_info_atime)
		TextView time;
		@ViewInject(R.id.learn_info_title)
		TextView title;
		@ViewInject(R.id.learn_info_introduction)
		TextView introduction;
		@ViewInject(R.id.learn_info_ac)
		TextView acount;
	}
}
