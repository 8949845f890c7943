/*
 * Turns each Qun in the list into one text row showing only its name; the first inflation of a row
 * attaches a ViewHolder via xUtils injection as the view's tag, so recycled rows skip the view
 * lookups.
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
import com.torrezo.edu.entity.user.Qun;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle names of the dropdown where a question's circle is picked.
 */
public class QuncatFilterAdapter extends AdapterBase<Qun> {

	public QuncatFilterAdapter(Context mContext, List<Qun> mList) {
		this.mContext = mContext;
		// A null list is replaced by an empty ArrayList so position lookups never hit null; a
		// non-null list is held by reference, not copied.
		this.mList = mList == null ? new ArrayList<Qun>() : mList;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.quncat_right_filter_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.quancat_filter_name)
		TextView name;
	}
}
