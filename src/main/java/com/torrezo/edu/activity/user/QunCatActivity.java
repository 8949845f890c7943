/*
 * Shows one group's page: a pull-to-refresh list of its questions under a header view with the
 * group's info, admins, pinned news and a join/leave button. Every request goes through the base
 * class's sendConnection, tagged PULLTYPE_DOWN, PULLTYPE_UP or REQUEST_QUN_JOIN, and onSuccess
 * switches on that tag. Each list response is parsed into mQunCatRes, which the header builder and
 * the join toggle read afterwards. setupData expects the intent extras qunname and qunid, and
 * pagenumber holds the page the next request asks for.
 */
package com.torrezo.edu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.activity.QuncatWebActivity;
import com.torrezo.edu.adapter.QuncatAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CircleImageView;
import com.torrezo.edu.entity.teacher.OtoTeacherItem;
import com.torrezo.edu.entity.user.Qun;
import com.torrezo.edu.entity.user.QunCatAdmin;
import com.torrezo.edu.entity.user.QunCatQuestion;
import com.torrezo.edu.entity.user.QunCatRes;
import com.torrezo.edu.entity.user.QunCatTop;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.ToastUtil;
import com.torrezo.edu.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QunCatActivity extends NetWorkActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener  {
	
	@ViewInject(R.id.quncat_list)
	private PullToRefreshListView mRefreshListView;
	
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	
	private ListView mPullListView;
	private	View topview;
	private QuncatAdapter mAdapter;
	private List<QunCatQuestion> mQuestions;
	private String mQunCatName = "";
	private UserJsonParse parse;
	/**
	 * Latest parsed list response. It is replaced on every list success and read later by the join
	 * button and its response handler.
	 */
	private QunCatRes mQunCatRes;
	
	/**
	 * Set only inside setHeadView, so it stays null until the first pull-down succeeds, and join
	 * responses are ignored before then.
	 */
	private ImageView mQunCatAdd;
	private Integer mQunCatId = -1;
	
	/**
	 * Page number sent as pn. Pull-down resets it to 1, and successful loads advance it.
	 */
	public int pagenumber =1; 
	private int pagesize =8;
	
	private DisplayImageOptions  options;
	
	/**
	 * These two values double as request tags, so onSuccess and requestlistInfoList both switch on
	 * them.
	 */
	private final static int  PULLTYPE_UP =1; //上拉 
	private final static int  PULLTYPE_DOWN =2;//下拉
	/**
	 * Compared against resultCode, not requestCode, in onActivityResult.
	 */
	public final static int  REQUEST_QUN_REFRESH = 1000;
	public final static int  REQUEST_QUN_UNREFRESH = 1001;
	
	
	/**
	 * Kept apart from 1 and 2 so a join response never falls into a list branch of onSuccess.
	 */
	public static final int REQUEST_QUN_JOIN = 3; //加入或退出群
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quncat);
		// The inner ListView takes the header and item clicks, while the wrapper takes the adapter
		// and refresh mode.
		mPullListView = mRefreshListView.getRefreshableView();
		mPullListView.setOnItemClickListener(this);
		mRefreshListView.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mQuestions = new ArrayList<QunCatQuestion>();
		mAdapter = new QuncatAdapter(this, mQuestions);
		topview = LayoutInflater.from(this).inflate(R.layout.quncat_topview, null);
		// Passing false makes the header non-selectable, so taps on it are not reported as list
		// items. It is added before the adapter is set, as older ListView versions require.
		mPullListView.addHeaderView(topview,null,false);
		mRefreshListView.setAdapter(mAdapter);
		// Loading, empty and failed images all fall back to the stub drawable. Images are cached
		// in memory and on disk and fade in over 500 ms. RGB_565 uses two bytes per pixel instead
		// of ARGB_8888's four.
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
	protected void setupData() {
		// getExtras() must be non-null here. A missing qunid makes getInt return 0.
		mQunCatName = this.getIntent().getExtras().getString("qunname");
		mQunCatId = this.getIntent().getExtras().getInt("qunid");
		setText(true,mQunCatName);
		setRigthIC(true, R.drawable.quncat_edit);
		parse = new UserJsonParse();
		// The first load is a pull-down with the progress indicator shown.
		requestlistInfoList(true, PULLTYPE_DOWN);
	}

	/**
	 * Pagination example with pagesize 8: the pull-down sends pn=1 and gets 8 rows, so pagenumber
	 * becomes 2. A pull-up sends pn=2 and gets 3 rows, so it becomes 3. The next pull-up gets 0
	 * rows, so it stays 3 and the "all loaded" toast shows.
	 */
	public void requestlistInfoList(boolean isShow, int type){
		if(mQunCatId != null){
			String hd = "";
			// hd is "1" for a pull-down and "0" for a pull-up. Any other type sends it empty
			// without touching pagenumber.
			switch (type) {
				case PULLTYPE_DOWN:
					pagenumber =1;
					hd = "1";
					break;
				case PULLTYPE_UP:
					hd = "0";
					break;
				default:
					break;
			}
			// The type doubles as the request tag returned in onSuccess's where argument.
			this.sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL+"jqq_main",
					new String[]{"qid","hd","pn","ps"}, new String[]{mQunCatId+"",hd,pagenumber+"",pagesize+""}, type, isShow);
		}
	}
	
	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// Any successful response hides the over-tag layout, including a join response.
		overTagView.setVisibility(View.GONE);
		switch (where) {
			case PULLTYPE_UP:
				if(result!=null){
					// pagenumber is still 1 only when the first page came back shorter than
					// pagesize. The list is cleared so that page 1 is not appended twice.
					if(pagenumber==1){
						mAdapter.clear();
						ToastUtil.show(this, "已加载全部！");
					}
					setQunListData(result);
					// An empty page leaves pagenumber alone, so a later pull-up asks for the same
					// page again.
					if(mQunCatRes.getQuestions().size() == 0)
						ToastUtil.show(this, "已加载全部！");
					else
						pagenumber ++;
				}
				break;
			case PULLTYPE_DOWN:
				if(result!=null){
					mAdapter.clear();
					setQunListData(result);
					setHeadView(mQunCatRes);
					// The page advances only on a full page. For example, 5 of 8 rows leaves
					// pagenumber at 1, so a pull-up refetches page 1 through the clearing branch
					// above.
					if(mQunCatRes.getQuestions().size() == pagesize ){
						pagenumber ++;
					}
				}
				break;
			// The join state is flipped locally from the previous joined value without reading the
			// response body. joined 0 becomes 1 with the cut icon, and joined 1 becomes 0 with the
			// add icon.
			case REQUEST_QUN_JOIN:
				if(mQunCatAdd != null){
					if(mQunCatRes.getJoined() != null && mQunCatRes.getJoined() == 0){	
						mQunCatRes.setJoined(1);
						mQunCatAdd.setImageResource(R.drawable.quncat_top_cut);
						ToastUtil.show(this, "添加成功！");
						// A static flag read elsewhere, so the group list can be reloaded after
						// membership changes.
						CircleMainFragment.UPDATE_DATA = true;
					}else if(mQunCatRes.getJoined() != null && mQunCatRes.getJoined() == 1){
						mQunCatRes.setJoined(0);
						mQunCatAdd.setImageResource(R.drawable.quncat_top_add);	
						ToastUtil.show(this, "取消成功！");
						CircleMainFragment.UPDATE_DATA = true;
					}
				}
				break;
		}
		// Runs for every tag so the pull-to-refresh animation always stops.
		mRefreshListView.onRefreshComplete();
	}
	
	/**
	 * Replaces mQunCatRes and appends its questions. Callers that need a fresh list clear the
	 * adapter first.
	 */
	private void setQunListData(JSONObject result){
		mQunCatRes = parse.getQunCatRes(result);
		mAdapter.appendToList(mQunCatRes.getQuestions());
	}
	
	@Override
	protected void onFailure(String result, int where) {
		// The server message is shown only when non-empty, but the refresh animation is stopped in
		// every case.
		if (!TextUtils.isEmpty(result)) {
			ToastUtil.show(this,result);
		}
		mRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestlistInfoList(false, PULLTYPE_DOWN);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestlistInfoList(false, PULLTYPE_UP);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handlerBackEvent();
		}
		// Back finishes the activity first and then still passes the key to the superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick(R.id.titleReturn)
	public void back(View view) {
		finish();
	}
	
	public void handlerBackEvent() {
		finish();
	}
	
	@OnClick(R.id.titleRight)
	public void editQuestion(View view) {
		// Logged-out users go to login with request code 0. A reload happens later only if that
		// screen returns REQUEST_QUN_REFRESH.
		if(!SharedPreferencesUtils.isLogin(mContext)){
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivityForResult(intent, 0);
		} else {
			Intent mEdit = new Intent(mContext,QunCatQuestionActivity.class);
			mEdit.putExtra("QunCatId", mQunCatId);
			startActivity(mEdit);
		}
	}
	
	
	
	/**
	 * Rebuilt on every pull-down success from the same header view, so every piece it fills must
	 * be reset or overwritten here.
	 */
	private void setHeadView(QunCatRes mQunCatRes) {
		
		ImageView mQunCatIco = (ImageView) topview.findViewById(R.id.quancat_top_ico);
		TextView mTvTitle = (TextView) topview.findViewById(R.id.quancat_top_title);
		TextView mTvExplain = (TextView) topview.findViewById(R.id.quancat_top_explain);
		mQunCatAdd = (ImageView) topview.findViewById(R.id.quancat_top_add);
		
		// With joined null the button is not made visible and gets no listener. Otherwise 0 shows
		// the add icon and any other value the cut icon.
		if(mQunCatRes.getJoined() != null){
			mQunCatAdd.setVisibility(View.VISIBLE);
			if(mQunCatRes.getJoined() == 0){
				mQunCatAdd.setImageResource(R.drawable.quncat_top_add);
			}else{
				mQunCatAdd.setImageResource(R.drawable.quncat_top_cut);
			}
			mQunCatAdd.setOnClickListener(mClick);
		}
		
		Qun mQun =mQunCatRes.getQun();
		if(mQun != null){
			mTvTitle.setText(mQun.getName());
			mTvExplain.setText(mQun.getBrief());
			// A full http URL is loaded as is, and anything else is treated as a path under the
			// site's base address.
			if(Utils.isHttpUrl(mQun.getIcon())){
				YzzxApplication.getInstance().mImageLoader.displayImage(mQun.getIcon(), mQunCatIco,options);
			}else{
				YzzxApplication.getInstance().mImageLoader.displayImage("http://www.sample-school.example/" +mQun.getIcon(), mQunCatIco,options);
			}
		}
		
		//群管理员1
		LinearLayout mAdminLayout = (LinearLayout) topview.findViewById(R.id.quncat_admin_layout);
		CircleImageView mAdminIco = (CircleImageView) topview.findViewById(R.id.quncat_admin_ico);
		ImageView mAdminSex = (ImageView) topview.findViewById(R.id.sex);
		TextView mAdminName = (TextView) topview.findViewById(R.id.quncat_admin_name);
		
		//群管理员2
		LinearLayout mAdmin2Layout = (LinearLayout) topview.findViewById(R.id.quncat_admin2_layout);
		CircleImageView mAdmin2Ico = (CircleImageView) topview.findViewById(R.id.quncat_admin2_ico);
		ImageView mAdmin2Sex = (ImageView) topview.findViewById(R.id.sex2);
		TextView mAdmin2Name = (TextView) topview.findViewById(R.id.quncat_admin2_name);
		
		List<QunCatAdmin> mAdmins = mQunCatRes.getAdmins();
		// No admins hides both slots. One or two admins fill the slots in order, and admins beyond
		// the second are not shown.
		if(mAdmins.size() == 0){//管理员为空
			mAdminLayout.setVisibility(View.GONE);
			mAdminSex.setVisibility(View.GONE);
			mAdmin2Layout.setVisibility(View.GONE);
			mAdmin2Sex.setVisibility(View.GONE);
		}
		if(mAdmins.size() >= 1){//管理员1不为空
			setAdminsData(mAdminLayout, mAdminIco, mAdminName, mAdminSex, mAdmins.get(0));
		}
		if(mAdmins.size() >= 2){//管理员2不为空
			setAdminsData(mAdmin2Layout, mAdmin2Ico, mAdmin2Name, mAdmin2Sex, mAdmins.get(1));
		}
		//群快讯
		LinearLayout mTopNews = (LinearLayout) topview.findViewById(R.id.quncat_top_news);
		// Old news rows are removed first so repeated pull-downs do not stack duplicates.
		if(mTopNews != null)
			mTopNews.removeAllViews();
		if(mQunCatRes.getTops() != null && mQunCatRes.getTops().size() > 0){
			mTopNews.setVisibility(View.VISIBLE);
		}else{
			mTopNews.setVisibility(View.GONE);
		}
		List<QunCatTop> mTops = mQunCatRes.getTops();
		
		// The null check in the loop condition makes a missing tops list add no rows.
		for(int i = 0 ; mTops != null && i < mTops.size() ; i++){
			// Final so the click listener below can capture this item's name and id.
			final QunCatTop mTop = mTops.get(i);
			View mTopNew = LayoutInflater.from(this).inflate(R.layout.quncat_top_header, null);
			LinearLayout mTopNewView = (LinearLayout) mTopNew.findViewById(R.id.quncat_top_itemlayout);
			TextView mTopNewTitle = (TextView) mTopNew.findViewById(R.id.quncat_top_title);
			mTopNewTitle.setText(mTops.get(i).getName());
			mTopNewView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntentWeb = new Intent(mContext,QuncatWebActivity.class);
					mIntentWeb.putExtra("title",mTop.getName());
					mIntentWeb.putExtra("id",mTop.getId());
					startActivity(mIntentWeb);
				}
			});
				
			mTopNews.addView(mTopNew);
			// A 1-pixel divider with a 12-pixel left margin follows each even-indexed row. With 4
			// tops, dividers follow rows 0 and 2.
			if(i%2 == 0){
				View mLineView = new View(context);
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				mParams.setMargins(12, 0, 0, 0);
				mLineView.setLayoutParams(mParams);
				mLineView.setBackgroundResource(R.drawable.quncat_item_line);
				mTopNews.addView(mLineView);
			}
		}
	}
	
	private void setAdminsData(LinearLayout mAdminLayout,CircleImageView mAdminIco,TextView mAdminName,ImageView mAdminSex,final QunCatAdmin mAdmin){
		mAdminLayout.setVisibility(View.VISIBLE);
		mAdminSex.setVisibility(View.VISIBLE);
		mAdminName.setText(mAdmin.getNn());
		if(Utils.isHttpUrl(mAdmin.getIcon())){
			YzzxApplication.getInstance().mImageLoader.displayImage(mAdmin.getIcon(), mAdminIco,options);
		}else{
			YzzxApplication.getInstance().mImageLoader.displayImage("http://www.sample-school.example/" +mAdmin.getIcon(), mAdminIco,options);
		}
		
		mAdminIco.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item only carries the admin's name and uid. Only the uid reaches the detail
				// screen, as the string extra mid with type 1.
				OtoTeacherItem mTeacherInfo = new OtoTeacherItem();
				mTeacherInfo.setName(mAdmin.getNn());
				mTeacherInfo.setSchool("");
				mTeacherInfo.setSubject("");
				mTeacherInfo.setId(mAdmin.getUid());
				Intent mIntent = new Intent(context,TeacherInfoDetailsActivity.class);
				mIntent.putExtra("type",1);
				mIntent.putExtra("mid",mTeacherInfo.getId()+"");
				context.startActivity(mIntent);
			}
		});
		
		// Sex code 12 shows the man icon and 13 the woman icon. Null or any other value leaves the
		// image as it was.
		if(mAdmin.getSex() != null){
			if(mAdmin.getSex() == 12){
				mAdminSex.setImageResource(R.drawable.man_ico);
			}else if(mAdmin.getSex() == 13){
				mAdminSex.setImageResource(R.drawable.woman_ico);
			}
		}
	}
	 
	/**
	 * One listener shared by id. Only the header's add button is handled.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.quancat_top_add:						   // 加入或者不加入
				// op "1" is sent when not joined (joined 0), and op "2" for any other non-null
				// state.
				if(mQunCatId != null && mQunCatRes.getJoined() !=null){
					if(mQunCatRes.getJoined() == 0){
						onRequestQunJoin(mQunCatId,"1");
					}else{
						onRequestQunJoin(mQunCatId,"2");
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	// 加入(op=1)或退出(op=2)群
	public void onRequestQunJoin(int qid, String op) {
		// The response comes back tagged REQUEST_QUN_JOIN with progress shown, and onSuccess flips
		// the local state.
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL+ "jqun_join",
		new String[]{"qid","op"},
		new String[]{qid+"",op},
		REQUEST_QUN_JOIN, true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen returning REQUEST_QUN_REFRESH triggers a full reload from page 1,
		// whatever its request code.
		if(resultCode == REQUEST_QUN_REFRESH){
			requestlistInfoList(true, PULLTYPE_DOWN);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Because a header was added, parent.getAdapter() is the ListView's header-wrapping
		// adapter, so getItem(position) maps past the header to the right question.
		QunCatQuestion mCqquestion = (QunCatQuestion) parent.getAdapter().getItem(position);
		Intent mIntent = new Intent(mContext,QunCatQuestionDetailActivity.class);
		mIntent.putExtra("wqid", mCqquestion.getWqid() + "");
		// wqid is passed as a string, and wtype 2 goes along with it.
		mIntent.putExtra("wtype", 2);
		((Activity) mContext).startActivityForResult(mIntent, 1);
	}
}
