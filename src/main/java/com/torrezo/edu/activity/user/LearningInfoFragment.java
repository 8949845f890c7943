/*
 * Shows a paged list of learning news from the jnews_main endpoint, optionally filtered by a tag
 * id. A list header holds hot tags in rows of three, and a popup select view lists every tag
 * fetched from jnews_tagall. Three pieces of shared state decide what each request and response
 * does: pagenumber, tagid and mCurrPullType. A pull-down or any tag click goes through
 * initdatalist, which restarts at page one and rebuilds the header. A pull-up appends the next
 * page and leaves the header alone. The static instance field is set in onCreate and cleared in
 * onDestroy.
 */
package com.torrezo.edu.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.LearnInfoAdapter;
import com.torrezo.edu.adapter.SelectItemAdapter;
import com.torrezo.edu.base.NetWorkFragment;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.custom.selectview.CustomSelectView;
import com.torrezo.edu.custom.selectview.OnItemClickListener;
import com.torrezo.edu.entity.user.LearnInfos;
import com.torrezo.edu.entity.user.LearnNews;
import com.torrezo.edu.entity.user.LearnTag;
import com.torrezo.edu.entity.user.Tagall;
import com.torrezo.edu.entity.video.SelectItem;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.PopupWindowUtil;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LearningInfoFragment extends NetWorkFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	/**
	 * Request codes passed to sendConnection and switched on in onSuccess and onFailure to tell
	 * the two responses apart.
	 */
	private static final int RESPONSE_LEARN = 0x01;
	private static final int RESPONSE_LEARNTAG = 0x02;
    /**
     * Holds the live fragment between onCreate and onDestroy and is null otherwise; getInstance
     * returns it.
     */
    public static LearningInfoFragment instance;
	@ViewInject(R.id.learn_list)
	private PullToRefreshListView mRefreshListView;
	private ListView mPullListView;
	private UserJsonParse parse;
	public LearnInfoAdapter mAdapter;
	private LinearLayout mHotTagLayout;
	private Tagall mTagall;
	private LearnInfos lInfos;
	private List<LearnNews> learnNews;
	/**
	 * Holds the number of the next page to request, not the last page received.
	 */
	public int pagenumber = 1;// 页码
	private int pagesize = 8;// 一屏数
	/**
	 * Null or empty means the list is unfiltered; both requestlistInfoList and doMoreButton test
	 * it with TextUtils.isEmpty.
	 */
	public String tagid=null;
	private SelectItemAdapter mTagAdapter;
	private CustomSelectView mCustomSelectView;
	private ArrayList<SelectItem> mTagList;
	private View tagview;
	@ViewInject(R.id.title_layout)
	private RelativeLayout titlelayout;
	@ViewInject(R.id.right_layout)
	private View rightView;
	@ViewInject(R.id.iv_stubic)
	ImageView mIvStubic;
	
	// 暂无内容布局
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	private PopupWindowUtil util;
	private int PULLTYPE_UP = 1;
	private int PULLTYPE_DOWN = 2;
	/**
	 * Starts as PULLTYPE_DOWN so that the first response from onCreate also builds the hot-tag
	 * header.
	 */
	private int mCurrPullType =PULLTYPE_DOWN;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			instance = this;
			mPullListView = mRefreshListView.getRefreshableView();
			mRefreshListView.setOnRefreshListener(this);
			mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//上下拉刷新
			learnNews=new ArrayList<LearnNews>();
			mAdapter = new LearnInfoAdapter(mContext,learnNews);
			mPullListView.setOnItemClickListener(this);
			//HeaderView
			mHotTagLayout=new LinearLayout(mContext);
			mHotTagLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));	
			mHotTagLayout.setOrientation(LinearLayout.VERTICAL);	
			mHotTagLayout.setBackgroundColor(getResources().getColor(R.color.base_color_white));
			// The header goes in before setAdapter and is passed as not selectable, so taps on it
			// do not reach onItemClick.
			mPullListView.addHeaderView(mHotTagLayout, null, false);	
			mRefreshListView.setAdapter(mAdapter);
			// Inflated once here and reused every time the popup opens in doMoreButton.
			tagview = LayoutInflater.from(mContext).inflate(
					R.layout.select_learninfo_tag, null);
			mCustomSelectView = (CustomSelectView) tagview.findViewById(R.id.learn_tag_view);
			mTagList=new ArrayList<SelectItem>();
			setText(true, "学习心得");
			setLeftIC(false, 0);
			setRigthIC(true, R.drawable.right_top_huo_icon);
			parse=new UserJsonParse();
			// The tag list and the first page are requested side by side, and their responses are
			// handled independently in onSuccess.
			requestlearnTag();
			initdatalist(true);
		}
		public void reloadData(){
			requestlearnTag();
			initdatalist(true);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			instance = null;
		}
		/**
		 * Sends pagenumber and then advances it; onFailure steps it back. The first call after
		 * initdatalist asks for pn=1 and leaves pagenumber at 2. The tid parameter is sent only
		 * when tagid is non-empty.
		 */
		public void requestlistInfoList(boolean isShow) {
			if(TextUtils.isEmpty(tagid)){
				sendConnection(
						HttpRequest.HttpMethod.GET,
						Constant.BASE_URL + "jnews_main",
						new String[] {"pn","ps"}, new String[] {
								pagenumber++ + "",pagesize+"" }, RESPONSE_LEARN,isShow,false);
				
			}else{
				sendConnection(
						HttpRequest.HttpMethod.GET,
						Constant.BASE_URL + "jnews_main",
						new String[] {"pn","ps","tid"}, new String[] {
								pagenumber++ + "",pagesize+"" ,tagid}, RESPONSE_LEARN,isShow,false);
			}

		}
		public void requestlearnTag(){
			sendConnection(
					HttpRequest.HttpMethod.GET,
					Constant.BASE_URL + "jnews_tagall",
					new String[] {}, new String[] {
							}, RESPONSE_LEARNTAG,false,false);
		}
		/**
		 * Clearing the adapter before the request makes the incoming first page replace the list
		 * rather than extend it.
		 */
		public void initdatalist(boolean isShow){
			pagenumber=1;
			mAdapter.clear();
			requestlistInfoList(isShow);
		}
		@Override
		protected void onSuccess(JSONObject result, int where, boolean fromCache) {
			//先隐藏暂无内容布局
			overTagView.setVisibility(View.GONE);
			switch (where) {
			case RESPONSE_LEARN:
				if(result!=null){
					lInfos = parse.getlearnInfolist(result);
					// Only a pull-down or initial load rebuilds the header, so paging up never
					// duplicates the tag rows.
					if(mCurrPullType==PULLTYPE_DOWN){
					    mHotTagLayout.removeAllViews();
					    addHotTagView(lInfos.getHottags());
					}
					mAdapter.appendToList(lInfos.getNews());
				}
				// 判断为空标识
				if (mAdapter.getCount() <= 0) {
					overTagView.setVisibility(View.VISIBLE);
					mIvStubic.setVisibility(View.GONE);
					overTagText.setText("还没有任何学习资讯！");
				}
				break;
			case RESPONSE_LEARNTAG:
				if(result!=null){
					mTagall = parse.getTagAll(result);
					// The list is cleared before refilling, and setLearnTagView then inserts the
					// "全部" item at index 0.
					mTagList.clear();
					mTagList.addAll(mTagall.getItems());
				}
				setLearnTagView();
				break;
			default:
				break;
			}
			// Runs for both response codes so the pull indicator always stops.
			mRefreshListView.onRefreshComplete();
			
		}

		@Override
		protected void onFailure(String result, int where) {
			if (!TextUtils.isEmpty(result)) {
				ToastUtil.show(mContext, result);
			}
			// The failed page was not shown: the next request asks for it again.
			if (where == RESPONSE_LEARN) {
				pagenumber--;
			}
			mRefreshListView.onRefreshComplete();
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// parent.getAdapter() is the header-wrapping adapter, so position already counts the
			// header row and getItem returns the matching news item.
			LearnNews bean = (LearnNews) parent.getAdapter().getItem(
					position);
			//跳转详情页面
			Intent intent=new Intent(mContext,LearnInfoDetailActivity.class);
			intent.putExtra("newsid", bean.getNewsid());
			startActivity(intent);
		}

		@Override
		protected View createView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.activity_learninginfos, null);
		}
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mCurrPullType=PULLTYPE_DOWN;
			initdatalist(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: total 16 with pagesize 8 gives an adapter count of 16 after two pages, so
			// the toast shows. The request below is sent either way.
			if(lInfos!=null&&mAdapter.getCount()==lInfos.getTotal()){
				ToastUtil.show(mContext, "已加载全部！");
			}
			// The pull type is set before the request so that onSuccess appends without touching
			// the header.
			mCurrPullType=PULLTYPE_UP;
			requestlistInfoList(false);
		}
		@OnClick(R.id.right_layout)
		public void doMoreButton(final View v) {
			// The util field is what TagClickListener dismisses, so a popup tag click depends on
			// this method having run first.
			util = new PopupWindowUtil();
			util.showActionWindow(titlelayout, mContext,tagview);
			// mTagAdapter stays null until the tag response has gone through setLearnTagView.
			if(mTagList!=null&&mTagAdapter!=null){
				if(!TextUtils.isEmpty(tagid)){
					for(int i=0;i<mTagList.size();i++){
						if(!TextUtils.isEmpty(tagid)&&mTagList.get(i).getId().equals(tagid)){
							mTagList.get(i).setSelect(true);
						}else{
							mTagList.get(i).setSelect(false);
						}
					}
					mTagAdapter.setItemSelect(mTagList);
				}else{
					// Index 0 is the "全部" item that setLearnTagView inserts, so with no filter the
					// default is marked.
					mTagList.get(0).setSelect(true);
				}
			}
		}
		/**
		 * 添加标签布局
		 */
		@SuppressLint("ResourceAsColor")
		public LinearLayout addHotTagView(List<LearnTag> learnTags){
			if(learnTags==null||learnTags.size()<=0){
				return mHotTagLayout;
			}
			LinearLayout mRowTagLayout=null;//每行一个,3个
			for(int i=0;i<learnTags.size();i++){
				// A new row starts at every third tag. For example, 7 tags make rows at i = 0, 3
				// and 6, and the last row holds one tag.
				if(i%3==0){
					mRowTagLayout=new LinearLayout(mContext);
					mRowTagLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					mRowTagLayout.setOrientation(LinearLayout.HORIZONTAL);
			        mRowTagLayout.setGravity(Gravity.CENTER);         
			        mHotTagLayout.addView(mRowTagLayout);        
				}
				if(mRowTagLayout!=null){
					TextView mTextView=new TextView(mContext);
					// The tag id is kept on the view and read back in onClick to set tagid.
					mTextView.setTag(learnTags.get(i).getId());
					mTextView.setText(learnTags.get(i).getName());
					mTextView.setTextColor(mContext.getResources().getColor(R.color.tag_text_color));
					// Zero width with weight 1 makes the tags in a row share its width equally.
					LinearLayout.LayoutParams mTParams=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
					mTParams.setMargins(2, 2, 2, 2);
					mTextView.setLayoutParams(mTParams);
					mTextView.setBackgroundResource(R.drawable.tag_item_selector);
					mTextView.setPadding(16, 10, 16, 10);
					mTextView.setGravity(Gravity.CENTER);
					mTextView.setSingleLine(true);
					mTextView.setTextSize(16);
					mTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							TextView v = (TextView) view;
							tagid = String.valueOf(v.getTag());
							initdatalist(true);
						}
					});
					mRowTagLayout.addView(mTextView);
				}
			}
			if(mRowTagLayout!=null){
				int subcount=mRowTagLayout.getChildCount();
				// Pads a short last row. With one tag, a filler of weight 2 is added, so the tag
				// keeps one third of the width like a full row.
				if(subcount>0&&subcount<3){
					TextView mView=new TextView(mContext);
					mView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,3-subcount));
					mRowTagLayout.addView(mView);
				}
			}
			return mHotTagLayout;
		}
		

		public void setLearnTagView() {
			 // The default "全部" item has an empty id, and choosing it makes tagid empty, which the
			 // code treats as unfiltered.
			 SelectItem classLevelDefault =new SelectItem();
			 if(TextUtils.isEmpty(tagid)){
			  classLevelDefault.setItem("", "全部", true);
			 }else{
			  classLevelDefault.setItem("", "全部", false);
			  for(int i=0;i<mTagList.size();i++){
				  if(mTagList.get(i).getId().equals(tagid)){
					  mTagList.get(i).setSelect(true);
				  }
			  }
			 }
			 // Inserted at index 0 so list positions match the popup adapter's positions used in
			 // TagClickListener.
			 mTagList.add(0, classLevelDefault);
			 mTagAdapter = new SelectItemAdapter(mContext, mTagList);
			 mCustomSelectView.setAdapter(mTagAdapter);
			 mCustomSelectView.setOnItemClickListener(TagClickListener);
		}
		/**
		 * Sets tagid from the tapped item. It reloads and closes the popup only when that item was
		 * not already selected. All flags are then cleared so only the tapped item stays marked.
		 */
		private OnItemClickListener TagClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tagid = mTagList.get(position).getId();
				if(!mTagList.get(position).isSelect()){
				   initdatalist(true);
	               util.dismiss();
				}
				for(int i=0;i<mTagList.size();i++){
					mTagList.get(i).setSelect(false);
				}
				mTagList.get(position).setSelect(true);
				mTagAdapter.setItemSelect(mTagList);
			}
		};
	public static LearningInfoFragment getInstance() {
		return instance;
	}
}
