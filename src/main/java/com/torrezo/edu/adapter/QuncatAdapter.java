/*
 * Binds each question in a list to one row of the quncat_content_item layout: avatar, name, time,
 * text, optional picture and answer count. getExView reuses a recycled row's ViewHolder, which
 * xUtils fills from the @ViewInject ids. Images go through the application's shared image loader
 * with the options built once in the constructor. Taps on parts of the row open other screens,
 * carrying the question's uid, picture or wqid as Intent extras. The reply area starts the detail
 * screen for a result with request code 1, while the answer-count area starts it with a plain
 * startActivity.
 */
package com.torrezo.edu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.activity.ShowBigImageActivity;
import com.torrezo.edu.activity.user.FriendCenterActivity;
import com.torrezo.edu.activity.user.QunCatQuestionDetailActivity;
import com.torrezo.edu.customview.CircleImageView;
import com.torrezo.edu.entity.user.QunCatQuestion;
import com.torrezo.edu.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class QuncatAdapter extends AdapterBase<QunCatQuestion> {
	
	 /**
	  * Shared by every row: the stub drawable is shown while loading, for an empty uri and on
	  * failure; images are cached in memory and on disk and fade in over 500 ms as RGB_565
	  * bitmaps.
	  */
	 private DisplayImageOptions options;//UIL显示图片   
	public QuncatAdapter(Context mContext, List<QunCatQuestion> mList) {
		 this.mContext = mContext;
         // A null list becomes an empty one, so later calls to mList.get and size never meet null.
         this.mList = mList == null ? new ArrayList<QunCatQuestion>() : mList;    
         options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.ic_stub)
         .showImageForEmptyUri(R.drawable.ic_stub)
         .showImageOnFail(R.drawable.ic_stub)
         .cacheInMemory(true)
         .cacheOnDisk(true)
         .considerExifParams(true)
         .displayer(new FadeInBitmapDisplayer(500))
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();
	}

	@Override
	protected View getExView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when none is recycled, and the tag ties the view to its
		// holder so the id lookups happen once per inflated view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.quncat_content_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QunCatQuestion mCqquestion = mList.get(position);
		// Icons that are already http urls go to the loader unchanged; any other value is taken as
		// a relative path and put after the server prefix, so an icon "a/b.png" loads from that
		// prefix plus "a/b.png".
		if(Utils.isHttpUrl(mCqquestion.getIcon())){
			 YzzxApplication.getInstance().mImageLoader.displayImage(mCqquestion.getIcon(), holder.head,options);

		}else{
			// 相对路径补全服务器地址
			YzzxApplication.getInstance().mImageLoader.displayImage("http://www.edu-app.example/"+mCqquestion.getIcon(), holder.head,options);
		}
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no uid the tap does nothing; otherwise the uid is passed as a string extra
				// named "uid".
				if (mCqquestion.getUid() != null) { 
					Intent intent = new Intent(mContext,
							FriendCenterActivity.class);
					intent.putExtra("uid", String.valueOf(mCqquestion.getUid()));
					mContext.startActivity(intent);
				
				}
			}
		});
		holder.name.setText(mCqquestion.getNn());
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCqquestion.getUid() != null) {
					Intent intent = new Intent(mContext,
							FriendCenterActivity.class);

				intent.putExtra("uid", String.valueOf(mCqquestion.getUid()));
					mContext.startActivity(intent);

				}
			}
		});
		holder.time.setText(mCqquestion.getT());
		holder.content_txt.setText(mCqquestion.getC());
		// Visibility is set in both branches because a recycled row may still show the previous
		// question's picture.
		if (TextUtils.isEmpty(mCqquestion.getPic())) {
			holder.content_pic.setVisibility(View.GONE);
		} else {
			holder.content_pic.setVisibility(View.VISIBLE);
			YzzxApplication.getInstance().mImageLoader.displayImage(mCqquestion.getPic(), holder.content_pic,options);
		}
		// The listener is set even when the picture is hidden, since a GONE view receives no taps.
		holder.content_pic.setOnClickListener(new View.OnClickListener() {
			//显示原图 放大
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,
						ShowBigImageActivity.class);
				mIntent.putExtra("default_image", mCqquestion.getPic());
				mContext.startActivity(mIntent);
			}
		});
		
		holder.acount.setText(mCqquestion.getAc());//回答数
		holder.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//回答  详情
				Intent mIntent = new Intent(mContext,
						QunCatQuestionDetailActivity.class);
				// wtype tells the detail screen which entry was used: 2 for the reply area here, 1
				// for the answer-count area below.
				mIntent.putExtra("wqid", String.valueOf(mCqquestion.getWqid()));
				mIntent.putExtra("wtype",2);
				((Activity) mContext).startActivityForResult(mIntent, 1);	
				
			}
		});
		holder.replycount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//同上
				Intent mIntent = new Intent(mContext,
						QunCatQuestionDetailActivity.class);
				mIntent.putExtra("wqid", String.valueOf(mCqquestion.getWqid()));
				mIntent.putExtra("wtype",1);
				mContext.startActivity(mIntent);			
			}
		});
		return convertView;
	}
	/**
	 * ViewUtils.inject fills these fields from the annotation ids, so each id must exist in
	 * quncat_content_item.
	 */
	class ViewHolder{
		@ViewInject(R.id.quncat_item_ico)
		CircleImageView head;//头像
		@ViewInject(R.id.quncat_item_name)
		TextView name;//姓名
		@ViewInject(R.id.quncat_item_time)
		TextView time;//时间
		@ViewInject(R.id.quncat_item_content)
		TextView content_txt;//文字入内容
		@ViewInject(R.id.quncat_item_content_img)
		ImageView content_pic;//内容图片
		@ViewInject(R.id.quncat_item_reply)
		LinearLayout reply;//回答layout
		@ViewInject(R.id.quncat_item_reply_count)
		TextView acount;//回答数量
		@ViewInject(R.id.quncat_item_reply_count_layout)
		LinearLayout replycount;//查看回答数layout
	}	
}
