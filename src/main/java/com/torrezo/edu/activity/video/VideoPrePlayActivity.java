/*
 * Shows the details of one video chosen by its numeric id and lets the user share, praise or play
 * it. onCreate takes the id from the launching intent, setupData sends the details request, and
 * onSuccess fills the screen from the parsed result and keeps it in mVideoInfo. Share, praise and
 * play do nothing while mVideoInfo is null, so they act only after a details response has arrived.
 * Each network request comes back through onSuccess or onFailure with the request code given to
 * sendConnection, and that code picks the branch.
 */
package com.torrezo.edu.activity.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.activity.user.MVideoStudyActivity;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.video.VideoInfo;
import com.torrezo.edu.entity.video.VideoPraiseMess;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.media.IMediaPlayerActivity;
import com.torrezo.edu.util.PopupWindowUtil;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoPrePlayActivity extends NetWorkActivity { 
	
	/**
	 * The request codes given to sendConnection and matched in onSuccess must stay distinct, or a
	 * praise result would be parsed as video details.
	 */
	private static final int REQUEST_VIDEO_DETAILS = 1; 
	
	private static final int REQUEST_VIDEO_PRAISE = 2;
 
	@ViewInject(R.id.player_share)
	private ImageView playershare;
	
	@ViewInject(R.id.player_praise)
	private ImageView playerspraise;
	
	@ViewInject(R.id.player_videoimg)
	private ImageView playervideo;
	
	@ViewInject(R.id.player_praise_count)
	private TextView praisecount;
	
	@ViewInject(R.id.player_release_time)
	private TextView releasetime;
	
	@ViewInject(R.id.player_title)
	private TextView playertitle;
	
	@ViewInject(R.id.player_introduction)
	private TextView introduction;
	
	@ViewInject(R.id.player_keywords)
	private TextView keywords;
	
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	
	@ViewInject(R.id.right_layout)
	private View rightView;
	
	private DisplayImageOptions options;
	private UserJsonParse parse;
	private VideoInfo mVideoInfo;
	private VideoPraiseMess mPraiseMess;
	/**
	 * Holds -1 only until onCreate reads the intent; both the details and the praise requests send
	 * this value as id.
	 */
	private int mVideoID=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; if the videoid key is missing, getInt returns 0
		// and that value is then sent as the id.
		mVideoID=getIntent().getExtras().getInt("videoid");
		setContentView(R.layout.activity_pre_player);
		parse=new UserJsonParse();
		// RGB_565 uses two bytes per pixel instead of four, which halves the memory a cover takes;
		// covers are cached in memory and on disk.
		options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	protected void setupData() { 
		setText(true, "视频信息");
		setRigthIC(true, R.drawable.button_title_more);
		sendConnection("http://www.edu-video.example/jv_video", 
				new String[]{"id"}, 
				new String[]{String.valueOf(mVideoID)}, 
				REQUEST_VIDEO_DETAILS, 
				true);
	}
	
	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// Any successful response hides the overlay, so a failure text set earlier in onFailure
		// goes away after a later success.
		overTagView.setVisibility(View.GONE);
		switch (where) {
		case REQUEST_VIDEO_DETAILS:
			mVideoInfo=parse.getVideoDetails(result);
			releasetime.setText("播放次数："+mVideoInfo.getPlayc());
			praisecount.setText(mVideoInfo.getPcount());
			playertitle.setText(mVideoInfo.getName());
			introduction.setText(mVideoInfo.getIntro());
			keywords.setText(mVideoInfo.getKeyword());
			YzzxApplication.getInstance().mImageLoader.displayImage(mVideoInfo.getCover(), playervideo, options);
			break;
			
		case REQUEST_VIDEO_PRAISE:
			// A null parse result is skipped, so the toast and the shown count stay unchanged.
			mPraiseMess=parse.getVideoPraise(result);
			if(mPraiseMess!=null){
				ToastUtil.show(this, mPraiseMess.getMsg());
				praisecount.setText(mPraiseMess.getCount());
			}
			break;

		}
	}

	@Override
	protected void onFailure(String result, int where) { 
		switch (where) {
		default:
			// Every request code reaches this one default branch, so a failed praise also replaces
			// the overlay text.
			ToastUtil.show(this, result);
			overTagText.setText("数据加载失败，请稍后重试!");
			break;
		}
	}
	
	@OnClick(R.id.left_layout)
	public void doBack(View view){
		finish();
	}
	
	@OnClick(R.id.player_share)
	public void doShare(View v){
		if(mVideoInfo==null){
			return;
		}
    	Intent intent=new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
    	intent.putExtra(Intent.EXTRA_TEXT, "知学课堂提供了海量清华学生原创学习视频，分享知识点，学习方法和考试经验。["+mVideoInfo.getName()+"] http://www.edu-video.example/download?id="+mVideoInfo.getId());
    	startActivity(Intent.createChooser(intent, getTitle()));
    }
	
	@OnClick(R.id.player_praise)
	public void doPraise(View v){
		if(mVideoInfo!=null){
			// Sends mVideoID from the intent, not the id held in mVideoInfo; the result comes back
			// as REQUEST_VIDEO_PRAISE.
			sendConnection(Constant.BASE_URL+"jv_praise", 
					new String[]{"id"}, 
					new String[]{String.valueOf(mVideoID)},
					REQUEST_VIDEO_PRAISE,
					true);
		}
	}
	
	@OnClick(R.id.player_parse)
	public void doPlayer(View v){
		if(mVideoInfo!=null){
			Intent mIntent=new Intent(this,IMediaPlayerActivity.class);
			Bundle mBundle=new Bundle();
			// The player receives the loaded details object, serialized under the key videoinfo.
			mBundle.putSerializable("videoinfo", mVideoInfo);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
		}
	}
	
	@OnClick(R.id.right_layout)
	public void doMoreButton(View v){
		PopupWindowUtil<String> util=new PopupWindowUtil<String>();
		List<String> tabs=new ArrayList<String>();
		tabs.add("学习套餐");
		util.showActionWindow(rightView, mContext, tabs);
		// The menu has a single entry, so the listener ignores index and opens the study activity
		// for any tap.
		util.setOnItemClickListener(new PopupWindowUtil.PopItemClickListener() {
			
			@Override
			public void popItemClick(int index) {
				startActivity(new Intent(VideoPrePlayActivity.this, MVideoStudyActivity.class));
			}
		});
	}
	
}
