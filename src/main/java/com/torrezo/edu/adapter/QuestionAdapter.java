/*
 * Supplies one grid cell per QuestionTeaEntity, reusing recycled cells through a ViewHolder that
 * xUtils fills from the @ViewInject ids and that is kept in the view's tag. Each bind hands the
 * icon value to ParamsUtil.ImageUrlHandler and passes the result to the application's shared image
 * loader, which loads the picture into the cell's ImageView; the name goes into the text view.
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
import com.torrezo.edu.entity.user.QuestionTeaEntity;
import com.torrezo.edu.util.ParamsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the online Q&A screen: a teacher's picture and name.
 */
public class QuestionAdapter extends AdapterBase<QuestionTeaEntity> {

	public QuestionAdapter(Context mContext, List<QuestionTeaEntity> mList) {
		this.mContext = mContext;
		// A null list becomes an empty one, so getExView's mList.get never dereferences null; a
		// non-null list is kept as the same object, not copied.
		this.mList = mList == null ? new ArrayList<QuestionTeaEntity>() : mList;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_question, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionTeaEntity mTeacher = mList.get(position);
		YzzxApplication.getInstance().mImageLoader.displayImage(
				ParamsUtil.ImageUrlHandler(mTeacher.getIcon()), holder.icon);
		holder.name.setText(mTeacher.getName());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.quesiton_icon)
		ImageView icon;
		@ViewInject(R.id.title)
		TextView name;
	}
}
