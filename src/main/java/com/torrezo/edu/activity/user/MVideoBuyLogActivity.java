/*
 * Loads the user's video purchase log once from jv_buylog in setupData and parses it with
 * UserJsonParse. Each item is added as a table-like row into mBuyLogLayout inside a scroll view.
 * After a response, either the scroll view or the empty-state layout is shown, never both.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.BuyLogItem;
import com.torrezo.edu.entity.user.VideoBuyLogs;
import com.torrezo.edu.jsonparse.UserJsonParse;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 类名称：MVideoBuyLogActivity
 * 类描述：我的微课视频购买记录
 */
public class MVideoBuyLogActivity extends NetWorkActivity{
private static final int RESPONSE_VIDEO_BUYLOG =0x01;
private static final int RESPONSE_ = 0x02;
@ViewInject(R.id.iv_stubic)
private ImageView overTagIv;
@ViewInject(R.id.like_tip)
private TextView overTagText;
@ViewInject(R.id.over_tag_layout)
RelativeLayout mRelativeLayout;
@ViewInject(R.id.scrollview_buy)
private ScrollView mScrollViewBuy;
private VideoBuyLogs mBuyLogs;
private UserJsonParse parse;
@ViewInject(R.id.video_buylog_list)
private LinearLayout mBuyLogLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_buylog);
		// Only the text of the empty-state layout is used on this screen.
		overTagIv.setVisibility(View.GONE);
	}
	@Override
	protected void setupData() {
		setText(true, "我的视频学习购买记录");
		parse=new UserJsonParse();
		sendConnection(
				HttpRequest.HttpMethod.GET,
				Constant.BASE_URL + "jv_buylog",
				new String[] {}, new String[] {
						}, RESPONSE_VIDEO_BUYLOG,true);
	}
	@Override
	protected void onSuccess(JSONObject result, int where,boolean fromCache) {
		// Stays null when parsing gives null, which the check below treats the same as an empty
		// list.
		List<BuyLogItem> mBuyLogItems=null;
		switch (where) {
		case RESPONSE_VIDEO_BUYLOG:
			mBuyLogs=parse.getVideoBuyLog(result);
			if(mBuyLogs!=null){
				mBuyLogItems=mBuyLogs.getItems();
				for (int i = 0; i < mBuyLogItems.size(); i++) {
					mBuyLogLayout.addView(addBuyLogItemLayout(i,mBuyLogItems.get(i)));
				}
			}
			break;

		default:
			break;
		}
		// Handles both null and empty item lists by showing the empty-state layout instead of the
		// scroll view.
		if(mBuyLogItems==null||mBuyLogItems.size()==0){
			mScrollViewBuy.setVisibility(View.GONE);
			mRelativeLayout.setVisibility(View.VISIBLE);
			overTagText.setText("您还没有购买过视频学习!");
		}else{
			mScrollViewBuy.setVisibility(View.VISIBLE);
			mRelativeLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Builds one row of four text cells split by one-pixel dividers, with the fee suffixed by "元".
	 * The weights are 1, 1, 1.3 and 1, so the fee cell gets 1.3/4.3 of the width left after the
	 * dividers.
	 */
	public LinearLayout addBuyLogItemLayout(int position,BuyLogItem mLogItem){
		LinearLayout mLayout=new LinearLayout(this);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Only even positions get the background, so rows 0, 2, 4 and so on are striped.
		if(position%2==0){//定义背景
			mLayout.setBackgroundResource(R.drawable.normal_corners_bg);
		}
		mLayout.addView(addTextView(mLogItem.getT(),R.color.text_color,1));
		mLayout.addView(addLineView());
		mLayout.addView(addTextView(mLogItem.getN(),R.color.text_color,1));
		mLayout.addView(addLineView());
		mLayout.addView(addTextView(mLogItem.getFee()+"元",R.color.text_color,1.3f));
		mLayout.addView(addLineView());
		mLayout.addView(addTextView(mLogItem.getVc(),R.color.text_color,1));
		return mLayout;
	}
	private View addLineView(){
		View view=new View(this);
		// One pixel wide and as tall as the row, so it acts as a vertical divider between cells.
		LinearLayout.LayoutParams lineParams=new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);
		view.setBackgroundColor(getResources().getColor(R.color.base_line_cloor));
		view.setLayoutParams(lineParams);
		return view;
	}
	private TextView addTextView(String text,int textColor,float weight){
		TextView mText=new TextView(this);
    	// Zero width plus the weight lets the row divide its width by the weights given in
    	// addBuyLogItemLayout.
    	LinearLayout.LayoutParams mTextP=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weight);
    	mTextP.setMargins(2, 8, 2, 8);
    	mText.setLayoutParams(mTextP);
    	mText.setText(text);
    	mText.setTextSize(14);
    	mText.setGravity(Gravity.CENTER);
    	mText.setTextColor(getResources().getColor(textColor));
    	return mText;
	}
	@Override
	protected void onFailure(String result, int where) {
		// Only the message text changes here; the visibility of the scroll view and the
		// empty-state layout is left as it was.
		overTagText.setText("数据加载失败，请稍后重试!");
	}
	@OnClick(R.id.title_left)
	public void doBack(View view){
		finish();
	}
}
