/*
 * Binds question entries to list rows showing title, time, ask count and an unread marker. Each
 * row's close icon opens one shared confirm dialog, whose confirm button hands that question's id
 * and row position to the hosting AskStuListActivity.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torrezo.edu.R;
import com.torrezo.edu.activity.answer.AskStuListActivity;
import com.torrezo.edu.customview.CustomDialog;
import com.torrezo.edu.entity.user.WqsStu;

import java.util.ArrayList;
import java.util.List;

public class AskStuAdapter extends AdapterBase<WqsStu> {

	/**
	 * One dialog per adapter; every close click rebinds its confirm button to the clicked row
	 * before showing it.
	 */
	private CustomDialog dialog;

	public AskStuAdapter(Context mContext, List<WqsStu> mList) {
		this.mContext = mContext;
		this.mList = mList == null ? new ArrayList<WqsStu>() : mList;
		dialog = new CustomDialog(mContext);
		dialog.setModel(2);
		dialog.setMessage("您确定删除这条问题？");
	}

	@Override
	protected View getExView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ask_stu_question_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final  WqsStu mWqs = mList.get(position);
		holder.title.setText(mWqs.getC());
		holder.time.setText(mWqs.getT());
		holder.askcount.setText(mWqs.getAc());
		// Rs equal to 0 marks the row unread and any other value hides the marker; both cases are
		// set because recycled rows keep their last visibility.
		if (mWqs.getRs().intValue() == 0) {
			holder.unReadFlag.setVisibility(View.VISIBLE);
		} else {
			holder.unReadFlag.setVisibility(View.GONE);
		}
		holder.askclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.setLeftBtnListener("确定", new CustomDialog.DialogListener() {
					@Override
					public void doClickButton(Button btn, CustomDialog dialog) {
						// Requires the adapter to be built with an AskStuListActivity as context,
						// or this cast throws ClassCastException.
						AskStuListActivity mActivity = (AskStuListActivity) mContext;
						mActivity.requestCloseAsk(true, String.valueOf(mWqs.getWqid()), position);
					}
				});
				dialog.setRightBtnListener("取消", null);
				dialog.show();
			}
		});
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.question_title)
		TextView title;
		@ViewInject(R.id.question_atime)
		TextView time;
		@ViewInject(R.id.question_ac)
		TextView askcount;
		@ViewInject(R.id.question_aclose)
		ImageView askclose;
		@ViewInject(R.id.unread_flag)
		View unReadFlag;
	}
}
