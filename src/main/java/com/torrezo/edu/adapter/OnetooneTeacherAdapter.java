/*
 * Binds teacher rows through a view holder. A new row view is inflated, and its holder is injected
 * and stored as the tag; a recycled row view reuses that holder. Each bind loads the photo through
 * the shared ImageLoader and rewrites the three texts.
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
import com.torrezo.edu.entity.teacher.OtoTeacherItem;
import com.torrezo.edu.util.ParamsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Teacher search rows: photo, name, school and subject.
 */
public class OnetooneTeacherAdapter extends AdapterBase<OtoTeacherItem> {

	public OnetooneTeacherAdapter(Context mContext, List<OtoTeacherItem> mList) {
		this.mContext = mContext;
		// A given list is shared with the caller, not copied; null starts an empty one.
		this.mList = mList == null ? new ArrayList<OtoTeacherItem>() : mList;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.onetoone_teacher_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OtoTeacherItem mTeacher = mList.get(position);
		// The image path goes through ParamsUtil.ImageUrlHandler before loading, as on the other
		// list screens.
		YzzxApplication.getInstance().mImageLoader.displayImage(
				ParamsUtil.ImageUrlHandler(mTeacher.getImg()), holder.img);
		holder.name.setText(mTeacher.getName());
		holder.school.setText(mTeacher.getSchool());
		holder.subject.setText(mTeacher.getSubject());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.oto_teacher_iv)
		ImageView img;
		@ViewInject(R.id.oto_teacher_name)
		TextView name;
		@ViewInject(R.id.oto_teacher_school)
		TextView school;
		@ViewInject(R.id.oto_teacher_subject)
		TextView subject;
	}
}
