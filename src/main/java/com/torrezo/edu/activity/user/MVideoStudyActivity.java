/*
 * Builds the video study screen: a table of video packages shown to every user, plus viewing
 * counts and links to play and purchase history for a logged-in user. onCreate reads the stored
 * login state and either hides the personal sections and shows a tip, or requests the student's
 * base info; setupData requests the package list. Both replies arrive in onSuccess, told apart by
 * their request codes. Each package becomes a row built in code by addPKGItemLayout, whose buy
 * cell opens a confirmation page by URL.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.PKGItem;
import com.torrezo.edu.entity.user.StudentBaseInfo;
import com.torrezo.edu.entity.user.VideoStudyPKG;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.SharedPreferencesUtils;

import java.util.List;

import org.json.JSONObject;

public class MVideoStudyActivity extends NetWorkActivity {
	/**
	 * Request codes that onSuccess uses to tell the package reply from the base-info reply.
	 */
	private static final int RESPONSE_VIDEO_PKG = 1;
	private static final int RESPONSE_BASE_STUDENTINFO = 2;

	@ViewInject(R.id.video_playlist_layout)
	private LinearLayout playlistlayout;
	@ViewInject(R.id.video_buyLogs_layout)
	private LinearLayout buyLogslayout;

	@ViewInject(R.id.video_count_layout)
	private LinearLayout mCountlayout;
	@ViewInject(R.id.video_tips_layout)
	private LinearLayout tipslayout;

	@ViewInject(R.id.video_count)
	private TextView videocount;
	@ViewInject(R.id.video_count_buy)
	private TextView videocountbuy;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	@ViewInject(R.id.video_package_note)
	private TextView videopackagenote;

	@ViewInject(R.id.video_package_list)
	private LinearLayout mPkgLayout;

	private UserJsonParse parse;
	private VideoStudyPKG mStudyPKG;
	private StudentBaseInfo mBaseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_study);
		parse = new UserJsonParse();
		boolean logined = SharedPreferencesUtils.isLogin(mContext);
		// When logged out, only the package table and the tip stay visible, and no base-info
		// request is sent, so RESPONSE_BASE_STUDENTINFO never arrives.
		if (!logined) {
			setText(true, "清华视频学习套餐");
			mCountlayout.setVisibility(View.GONE);
			buyLogslayout.setVisibility(View.GONE);
			playlistlayout.setVisibility(View.GONE);
			tipslayout.setVisibility(View.VISIBLE);
		} else {
			setText(true, "我的视频学习");
			// Sent only for a logged-in user; the reply fills the watchable and purchased video
			// counts.
			sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "ju_base", new String[] {}, new String[] {},
					RESPONSE_BASE_STUDENTINFO, false);
		}
	}

	@Override
	protected void setupData() {
		// Sent whether or not the user is logged in, because the package table shows in both
		// states.
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jv_pkg", new String[] {}, new String[] {},
				RESPONSE_VIDEO_PKG, true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case RESPONSE_VIDEO_PKG:
			mStudyPKG = parse.getVideoStudyPKG(result);
			// A null parse result leaves the note and the table unchanged.
			if (mStudyPKG != null) {
				videopackagenote.setText("注：" + mStudyPKG.getNote());

				List<PKGItem> mPkgItems = mStudyPKG.getItems();
				// Row i passes index i for the alternating background; the rows are added after
				// whatever mPkgLayout already holds.
				for (int i = 0; i < mPkgItems.size(); i++)
					mPkgLayout.addView(addPKGItemLayout(i, mPkgItems.get(i)));
			}
			break;
		case RESPONSE_BASE_STUDENTINFO:
			mBaseInfo = parse.getStudentBaseInfo(result);
			if (mBaseInfo != null) {
				videocount.setText("可观看视频数：" + mBaseInfo.getVcount());
				videocountbuy.setText("购买视频数：" + mBaseInfo.getVtotal());
			}
			break;
		}
	}

	/**
	 * Returns one horizontal table row for a package: name, fee, the Vc text and a buy cell,
	 * separated by 1-pixel dividers. Each cell has width 0 and takes space by weight, 1 + 1 + 1.5
	 * + 0.5 = 4, so name and fee each get a quarter, the Vc text three eighths and the buy cell
	 * one eighth of the width left after dividers and margins.
	 */
	public LinearLayout addPKGItemLayout(int position, PKGItem pItem) {
		LinearLayout mLayout = new LinearLayout(this);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mLayout.setOrientation(LinearLayout.HORIZONTAL);

		// 偶数行使用背景色
		if (position % 2 == 0) {
			mLayout.setBackgroundResource(R.drawable.normal_corners_bg);
		}

		TextView mTName = new TextView(this);
		// Width 0 with weight 1 lets the weight alone set the width; the margins are in pixels and
		// text size 16 is in sp.
		LinearLayout.LayoutParams mTnameP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		mTnameP.setMargins(2, 8, 2, 8);
		mTName.setLayoutParams(mTnameP);
		mTName.setText(pItem.getName());
		mTName.setTextSize(16);
		mTName.setGravity(Gravity.CENTER);
		mTName.setSingleLine(true);
		mTName.setTextColor(getResources().getColor(R.color.text_color));
		mLayout.addView(mTName);

		View view = new View(this);
		// One LayoutParams instance serves all three dividers: 1 pixel wide and the full row
		// height.
		LinearLayout.LayoutParams mLineView = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setBackgroundColor(getResources().getColor(R.color.base_line_cloor));
		view.setLayoutParams(mLineView);
		mLayout.addView(view);

		TextView mTfee = new TextView(this);
		LinearLayout.LayoutParams mTfeeP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		mTfeeP.setMargins(2, 8, 2, 8);
		mTfee.setLayoutParams(mTfeeP);
		String fee = pItem.getFee();
		// The fee must be a number string such as "30" or "9.9", otherwise parseDouble throws
		// NumberFormatException and the row is not built.
		double i = Double.parseDouble(fee) * 10;
		// The fee string is shown as received, with the currency unit appended.
		mTfee.setText(fee + "元");
		mTfee.setTextSize(16);
		mTfee.setGravity(Gravity.CENTER);
		mTfee.setTextColor(getResources().getColor(R.color.text_color));
		mLayout.addView(mTfee);

		View view2 = new View(this);
		view2.setBackgroundColor(getResources().getColor(R.color.base_line_cloor));
		view2.setLayoutParams(mLineView);
		mLayout.addView(view2);

		TextView mTVc = new TextView(this);
		LinearLayout.LayoutParams mTVcP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
		mTVcP.setMargins(2, 8, 2, 8);
		mTVc.setLayoutParams(mTVcP);
		mTVc.setText(pItem.getVc());
		mTVc.setTextSize(16);
		mTVc.setGravity(Gravity.CENTER);
		mTVc.setSingleLine(true);
		mTVc.setTextColor(getResources().getColor(R.color.text_color));
		mLayout.addView(mTVc);

		View view3 = new View(this);
		view3.setBackgroundColor(getResources().getColor(R.color.base_line_cloor));
		view3.setLayoutParams(mLineView);
		mLayout.addView(view3);

		TextView mTBuy = new TextView(this);
		LinearLayout.LayoutParams mTBuyP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
		mTBuyP.setMargins(2, 8, 2, 8);
		mTBuy.setLayoutParams(mTBuyP);
		mTBuy.setText("购买");
		mTBuy.setTextSize(16);
		mTBuy.setGravity(Gravity.CENTER);
		mTBuy.setSingleLine(true);
		mTBuy.setTextColor(getResources().getColor(R.color.video_study_buy));
		// Copied into a final local so that the click listener below can capture it.
		final int pkgid = pItem.getId();
		mTBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW on this URL is resolved by the system to whatever app handles it,
				// outside this activity; pkgId selects the package to confirm.
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(Constant.BASE_URL
						+ "prst_v_confirm?pkgId=" + pkgid));
				startActivity(intent);
			}
		});
		mLayout.addView(mTBuy);
		return mLayout;
	}

	@Override
	protected void onFailure(String result, int where) {
		// The same message is shown whichever of the two requests failed.
		overTagText.setText("数据加载失败，请稍后重试!");
	}

	@OnClick(R.id.back_layout)
	public void doBack(View view) {
		finish();
	}

	@OnClick(R.id.video_buyLogs_layout)
	public void doBuyLogs(View view) {
		startActivity(new Intent(this, MVideoBuyLogActivity.class));
	}

	@OnClick(R.id.video_playlist_layout)
	public void doPlaylist(View view) {
		startActivity(new Intent(this, MVideoPlaylistActivity.class));
	}

}
