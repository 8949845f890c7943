/*
 * Binds the answers under a question to list rows, with two view types taken from each item's
 * datatype: 0 inflates the full quncat_detail_item row and 1 is an empty placeholder View. For
 * normal rows getExView sets avatar, name, sex icon and name colour, asker badge, text and
 * picture, then passes voice answers to handleVoiceMessage. That method maps the voice url to a
 * file in the app's voice directory, downloads it through xUtils when missing and records
 * INPROGRESS, SUCCESS or FAIL on the answer itself, with the row's progress bar following along.
 * Playback is handed to VoicePlayClickListener2, which receives the answer, the voice icon and
 * this adapter.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.activity.ShowBigImageActivity;
import com.torrezo.edu.activity.user.FriendCenterActivity;
import com.torrezo.edu.entity.answer.Answer;
import com.torrezo.edu.entity.user.QunCatDetailAnswer;
import com.torrezo.edu.listener.VoicePlayClickListener2;
import com.torrezo.edu.util.FileUtils;
import com.torrezo.edu.util.HttputilHelp;
import com.torrezo.edu.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuncatQuestionAdapter extends AdapterBase<QunCatDetailAnswer> {
	
	 private DisplayImageOptions options;//UIL显示图片   
	public QuncatQuestionAdapter(Context mContext, List<QunCatDetailAnswer> mList) {
		 this.mContext = mContext;
         this.mList = mList == null ? new ArrayList<QunCatDetailAnswer>() : mList;    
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
	protected View getExView(int position, View convertView,ViewGroup parent) {
		// The item is read first because both the inflate step and the binding step depend on its
		// datatype.
		final QunCatDetailAnswer mDetailAnswer=mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The type only decides what kind of view is built; getViewTypeCount and
			// getItemViewType make the ListView hand back a recycled view of the same type, so a
			// placeholder is not reused for a normal row.
			switch (getItemViewType(position)) {
			case 0:// 正常
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.quncat_detail_item, null);
				ViewUtils.inject(holder, convertView);
				break;
			case 1:// 空白占位
				// The placeholder still gets an empty ViewHolder as its tag, so the cast on reuse
				// works; its fields stay null, and the binding below skips type 1.
				convertView = new View(mContext);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		switch (getItemViewType(position)) {
		// Only type 0 is bound; placeholder rows show nothing.
		case 0:
			if(Utils.isHttpUrl(mDetailAnswer.getIcon())){
				 YzzxApplication.getInstance().mImageLoader.displayImage(mDetailAnswer.getIcon(), holder.head,options);
			}else{
				// 相对路径补全服务器地址
				 YzzxApplication.getInstance().mImageLoader.displayImage("http://www.edu-app.example/"+mDetailAnswer.getIcon(), holder.head,options);
			}
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDetailAnswer.getUid() != null) { 
						Intent intent = new Intent(mContext,
								FriendCenterActivity.class);
						intent.putExtra("uid", String.valueOf(mDetailAnswer.getUid()));
						mContext.startActivity(intent);
					
					}
				}
			});
			holder.name.setText(mDetailAnswer.getNn());
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext,
							FriendCenterActivity.class);

				intent.putExtra("uid", String.valueOf(mDetailAnswer.getUid()));
					mContext.startActivity(intent);

				}
			});
			// A recycled row drops the previous answer's sex icon and name colour.
			holder.sex.setImageDrawable(null);
			holder.name.setTextColor(mContext.getResources().getColor(R.color.quncat_text2_left));
			// Sex 12 gives the man icon with the default name colour, 13 the woman icon with the
			// woman colour; null or any other value keeps the reset state set just above.
			if(mDetailAnswer.getSex()!=null){//12 =男  13=女
				if(mDetailAnswer.getSex()==12){
					holder.sex.setImageResource(R.drawable.man_ico);
					holder.name.setTextColor(mContext.getResources().getColor(R.color.quncat_text2_left));
				}else if(mDetailAnswer.getSex()==13){
					holder.sex.setImageResource(R.drawable.woman_ico);
					holder.name.setTextColor(mContext.getResources().getColor(R.color.quncat_woman_color));
				}
			}
			// The null check comes first because d is a boxed value; null or any value other than
			// 1 hides the asker badge.
			if(mDetailAnswer.getD()!=null&&mDetailAnswer.getD()==1){
				//d=1      用户为提问者
				holder.quser.setVisibility(View.VISIBLE);
			}else{
				holder.quser.setVisibility(View.GONE);
			}
			
			holder.time.setText(mDetailAnswer.getT());
			holder.content_txt.setText(mDetailAnswer.getC());
			// Both branches set visibility so a recycled row does not keep the earlier answer's
			// picture.
			if (TextUtils.isEmpty(mDetailAnswer.getPic())) {
				holder.content_pic.setVisibility(View.GONE);
			} else {
				holder.content_pic.setVisibility(View.VISIBLE);
				 YzzxApplication.getInstance().mImageLoader.displayImage(mDetailAnswer.getPic(), holder.content_pic,options);
			}
			holder.content_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext,
								ShowBigImageActivity.class);
						mIntent.putExtra("default_image",mDetailAnswer.getPic());
						mContext.startActivity(mIntent);
					}
				});
			// An empty voice url hides the voice block; otherwise the block is shown and the local
			// file is checked or fetched.
			if (TextUtils.isEmpty(mDetailAnswer.getA())) {//语音url 
				holder.content_voice.setVisibility(View.GONE);
			} else {
				holder.content_voice.setVisibility(View.VISIBLE);
				handleVoiceMessage(mDetailAnswer, holder, position, convertView);
			}
			break;
		}
		return convertView;
	}
	/**
	 * Must cover every value getDatatype returns (0 and 1), because the ListView uses the type as
	 * an index into its pool of recycled views.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The datatype is used directly as the view type, so it has to be 0 or 1 to stay within
		// getViewTypeCount.
		return mList.get(position).getDatatype();
	}
	
		/**
		 * 处理语音消息：本地不存在语音文件时下载
		 * 
		 * @param message
		 * @param holder
		 * @param position
		 * @param convertView
		 */
		private void handleVoiceMessage(final QunCatDetailAnswer message, final ViewHolder holder,
				final int position, View convertView) {
			// The local name is "receiveVoide" plus the last path segment of the url, so a url
			// ending in "/x.amr" is stored as receiveVoidex.amr in the voice directory; two urls
			// with the same last segment share one file.
			String voicePath = FileUtils.getVoicePath(mContext);
			File file = new File(message.getA());
			final String fileName = "receiveVoide" + file.getName();
			final File voiceFile = new File(voicePath, fileName);
			// The local path is stored on the answer so the play listener can find the file.
			message.setmSendVoicePath(voiceFile.getAbsolutePath());
			// The progress bar follows the download only while this holder still shows this message.
			holder.pb.setTag(message);
			// The callbacks capture this holder and answer; holders are reused, so each callback
			// compares the pb tag before touching the bar. An existing file whose status is
			// INPROGRESS belongs to a download started by an earlier bind, so neither branch
			// changes its status or the bar.
			if (!voiceFile.exists()) {
				HttpUtils utils = HttputilHelp.getHttpUtils();
				// The third argument asks xUtils to resume a partial download. Status is INPROGRESS
				// from the start, then SUCCESS or FAIL; a failure deletes the partial file.
				message.setStatus(Answer.Status.INPROGRESS);
				utils.download(message.getA(), voiceFile.getAbsolutePath(), true,
						new RequestCallBack<File>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								message.setStatus(Answer.Status.INPROGRESS);
								if (holder.pb.getTag() == message) holder.pb.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(
									ResponseInfo<File> response) {
								message.setStatus(Answer.Status.SUCCESS);
								if (holder.pb.getTag() == message) holder.pb.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								message.setStatus(Answer.Status.FAIL);
								// Removing the partial file makes the next bind see no file and
								// download again, instead of treating partial data as complete.
								voiceFile.delete();
								if (holder.pb.getTag() == message) holder.pb.setVisibility(View.GONE);
							}
						});
			} else if (message.getStatus() != Answer.Status.INPROGRESS) {
				// If the file already exists and is not still arriving, no request is made and the
				// row is marked ready at once.
				message.setStatus(Answer.Status.SUCCESS);
				// Hides a bar that an earlier download in this recycled holder may have left
				// visible.
				holder.pb.setVisibility(View.GONE);
			}
			// The length is followed by a double quote mark, so al of 5 shows as 5".
			holder.voice_length.setText(message.getAl() + "\"");//语音时间长度
			// A new listener is set on every bind, so the icon always plays the answer the row
			// currently shows.
			holder.iv_voice
					.setOnClickListener(new VoicePlayClickListener2(message,
							holder.iv_voice, this, mContext));
		}

	/**
	 * Filled by ViewUtils.inject only for type 0 rows, so every id here must exist in
	 * quncat_detail_item.
	 */
	class ViewHolder{
		@ViewInject(R.id.quncat_detail_questionuser)
		TextView quser;//提问者标志
		@ViewInject(R.id.quncat_item_ico)
		ImageView head;//头像
		@ViewInject(R.id.quncat_item_name)
		TextView name;//姓名
		@ViewInject(R.id.quncat_item_sex)
		ImageView sex;//性别
		@ViewInject(R.id.quncat_item_time)
		TextView time;//时间
		@ViewInject(R.id.quncat_item_content)
		TextView content_txt;//文字入内容
		@ViewInject(R.id.quncat_item_content_img)
		ImageView content_pic;//内容图片
		@ViewInject(R.id.quncat_item_content_voice)//语音layout总体
		RelativeLayout content_voice;
		
		@ViewInject(R.id.iv_voice)
		ImageView iv_voice;
		@ViewInject(R.id.tv_length)
		TextView voice_length;//语音长度
		@ViewInject(R.id.pb_sending)
		ProgressBar pb;//语音加载
	}
}
