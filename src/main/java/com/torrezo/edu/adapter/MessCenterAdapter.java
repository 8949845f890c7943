/*
 * Binds message rows from Msglistitem through a view holder. The layout is inflated and injected
 * once per row view, the holder stays in the view's tag, and the title and time are rewritten on
 * each bind.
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
import com.torrezo.edu.entity.user.Msglistitem;

import java.util.ArrayList;
import java.util.List;

/**
 * Message rows: title and time.
 */
public class MessCenterAdapter extends AdapterBase<Msglistitem> {

	public MessCenterAdapter(Context mContext, List<Msglistitem> mList) {
		this.mContext = mContext;
		// A given list is shared with the caller, not copied; null starts an empty one.
		this.mList = mList == null ? new ArrayList<Msglistitem>() : mList;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.messcenter_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Msglistitem mItem = mList.get(position);
		holder.title.setText(mItem.getTitle());
		holder.time.setText(mItem.getT());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.messcenter_title)
		TextView title;
		@ViewInject(R.id.messcenter_time)
		TextView time;
	}
}
