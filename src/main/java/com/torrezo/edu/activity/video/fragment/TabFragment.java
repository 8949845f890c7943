/*
 * One tab of a video grid with pull-to-refresh paging; its requests go out through the owning
 * VideoFragmentActivity and their responses come back through responseSearchFilter. Creating the
 * view, or pulling down, first requests the level filter list. That response sets isLeve and
 * starts loading a page of videos: either the fee list, or a free list filtered by keyword or by
 * catid, sid and gid. Each page result is appended to the adapter, and pulling up asks for the
 * next page. Request codes are built from the numeric tabtag so that each tab's responses can be
 * told apart, and tapping an item opens VideoPrePlayActivity for that video.
 */
package com.torrezo.edu.activity.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torrezo.edu.R;
import com.torrezo.edu.activity.video.VideoPrePlayActivity;
import com.torrezo.edu.adapter.VideoAdapter;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.video.SelectItem;
import com.torrezo.edu.entity.video.VideoInfos;
import com.torrezo.edu.entity.video.VideoItem;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.ToastUtil;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class TabFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<GridView>, 
android.widget.AdapterView.OnItemClickListener {
    private static final String KEY_CONTENT = "TestFragment:Content";
    
    private static final int REQUEST_FILTER_CLASSKIND=1;
    
    private static final int REQUEST_FILTER_LEVEL=2;
    
    private static final int REQUEST_FILTER_KNOW=3; 
    
    private static final int REQUEST_FEE_VIDEOS=4;
    
    private ArrayList<SelectItem> mClassKindList;

    private ArrayList<SelectItem> mLeveList; 
    
    private ArrayList<SelectItem> mKnowList;
    
    private UserJsonParse parse;
    
    private GridView mGridView;
    
    private PullToRefreshGridView mPullToRefreshGridView;
    
    private VideoAdapter mVideoAdapter;
    
    private VideoInfos mVideoInfos;
    
    private VideoFragmentActivity mVideoAct;
   
    /**
     * Chooses between the fee list and the filtered free list in initVideoInfos and
     * onPullUpToRefresh; it stays true unless setFee changes it.
     */
    private boolean isFee=true;
    
    public boolean isFee() {
		return isFee;
	}

	public void setFee(boolean isFee) {
		this.isFee = isFee;
	}

	private String tabtag;
    
    /**
     * One-based page number and page size, sent as pn and ps; pull-down resets the page to 1 and
     * pull-up increments it.
     */
    public int mCurrPag=1;
    public int mInfoCount=8;
    
    /**
     * Each flag is set when its filter response arrives and cleared on pull-down; initVideoInfos
     * checks only isLeve.
     */
    private boolean isClass=false;
    private boolean isLeve=false;
    private boolean isKnow=false; 
    
    public void setmClassKindList(ArrayList<SelectItem> mClassKindList) {
		this.mClassKindList = mClassKindList;
	}

	public void setmKnowList(ArrayList<SelectItem> mKnowList) {
		this.mKnowList = mKnowList;
	}
    
    public VideoAdapter getmVideoAdapter() {
		return mVideoAdapter;
	}
	public void setmVideoAdapter(VideoAdapter mVideoAdapter) {
		this.mVideoAdapter = mVideoAdapter;
	}
	
	private String keyword="";
	private String catid="";
	private String sid="";
	private String gid="";
	
	public String getKeyword() {
		// Turns null into the empty string on read, because setKeyword stores whatever it is
		// given.
		if(keyword==null){
			keyword="";
		}
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getCatid() {
		return catid;
	}
	public void setCatid(String catid) {
		// Null is stored as the empty string so the value can go into the request body unchanged;
		// sid and gid follow the same rule.
		this.catid = catid==null?"":catid;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) { 
		this.sid = sid==null?"":sid; 
	}
	public String getGid() { 
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid==null?"":gid;
	}
	public ArrayList<SelectItem> getmClassKindList() {
		return mClassKindList;
	}
	public ArrayList<SelectItem> getmLeveList() {
		return mLeveList;
	}
	public ArrayList<SelectItem> getmKnowList() {
		return mKnowList;
	}
	public String getTabtag() {
		return tabtag;
	}
	public void setTabtag(String tabtag) {
		this.tabtag = tabtag;
	}
	public Activity getmVideoAct() {
		return mVideoAct;
	}
	public void setmVideoAct(Activity mVideoAct) { 
		// Throws ClassCastException unless the activity is a VideoFragmentActivity, whose
		// sendConnection and setBodyParams every request here uses.
		this.mVideoAct = (VideoFragmentActivity) mVideoAct;
	}
	public static TabFragment newInstance(Activity mVideoAct ,String tag){
		TabFragment mFragment = new TabFragment();
		mFragment.setTabtag(tag);
		mFragment.setmVideoAct(mVideoAct);
        return mFragment;
	}
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parse=new UserJsonParse(); 
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    	View tabview=LayoutInflater.from(getActivity()).inflate(R.layout.pulltorefreshgridview, null);
    	mPullToRefreshGridView=(PullToRefreshGridView)tabview.findViewById(R.id.pulltorefreshgrid);
    	mPullToRefreshGridView.setOnRefreshListener(this);
    	mGridView=mPullToRefreshGridView.getRefreshableView();
    	mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
    	mPullToRefreshGridView.setPullToRefreshOverScrollEnabled(false);
    	mPullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
    	
    	// An adapter kept from an earlier view is reused, so its items survive view re-creation;
    	// only a new adapter loads, as loading again would append the same page twice.
    	if(mVideoAdapter==null){ 
    		mVideoAdapter=new VideoAdapter(getActivity(), null);
    		requestSearchFilter(true);
    	}
    	mPullToRefreshGridView.setAdapter(mVideoAdapter);
    	mGridView.setOnItemClickListener(this);
    	Log.e("info", "当前tabID:"+tabtag+":onCreateView");
        return tabview;
    }
    
    public void requestSearchFilter(boolean isShow){
    	if(tabtag!=null){
    		// tabtag must be numeric or parseInt throws. Each tab owns the codes tabid*5 through
    		// tabid*5+4, so for tab 3 the level request is 17 and the fee page is 19, and no two
    		// tabs share a code.
    		int tabid=Integer.parseInt(tabtag);
    	    mVideoAct.sendConnection(	Constant.BASE_URL+"jv_subject", 
    	    			new String[]{"cid"}, 
    	    			new String[]{tabtag}, 
    	    			tabid*5+2, 
    	    			isShow);  
    	} 
    }
    
    public void responseSearchFilter(JSONObject result,int where){
    	// Offsets 1 to 3 store a filter list and then try to start loading; offset 4 is a page of
    	// fee videos.
    	int tabid=Integer.parseInt(tabtag);
    	if(where==tabid*5+1){
    		mClassKindList=parse.getSearchFilter(result);
    		isClass=true;
    		initVideoInfos();
    	}else if(where==tabid*5+2){
    		mLeveList=parse.getSearchFilter(result); 
    		isLeve=true;
    		initVideoInfos();
    	}else if(where==tabid*5+3){
    		mKnowList=parse.getSearchFilterKnow(result);
    		isKnow=true;
    		initVideoInfos();
    	}else if(where==tabid*5+4){
    		parseVideoInfo(result);
    	}
    }
    
    private void initVideoInfos(){
			// Loading waits only for the level list; the class and knowledge flags do not hold it
			// back.
			if(isLeve){
				if(isFee){
					mVideoAct.setCurrSearchFillterFee();
					loadFeeVideoInfo(false);
				}else {
					mVideoAct.setCurrSearchFillter();
					loadVideoInfo(false);
				}
			}
	}
    
    public void loadFeeVideoInfo(boolean isShow){
    	if(tabtag!=null){
    		int tabid=Integer.parseInt(tabtag);
    		// The body parameters are stored on the activity first and the POST goes out with
    		// empty query arrays, so this call order must be kept.
    		mVideoAct.setBodyParams(new String[]{"cid","fee","pn","ps"}, 
				new String[]{tabtag,"1",String.valueOf(mCurrPag),String.valueOf(mInfoCount)});
		    mVideoAct.sendConnection(	HttpRequest.HttpMethod.POST,
						    			Constant.BASE_URL+"jv_query", 
						    			new String[]{}, 
						    			new String[]{}, 
						    			tabid*5+4, 
						    			isShow);
    	} 
    }
    
    public void loadVideoInfo(boolean isShow){
    	if(tabtag!=null){
    		int tabid=Integer.parseInt(tabtag);
    		// A non-empty keyword searches by keyword alone and leaves out catid, sid and gid;
    		// otherwise those three ids filter the list and are sent empty when unset.
    		if(!TextUtils.isEmpty(keyword)){
    			mVideoAct.setBodyParams(new String[]{"cid","keyword","pn","ps"}, 
    					new String[]{tabtag,keyword,String.valueOf(mCurrPag),String.valueOf(mInfoCount)});
    			// Free pages use the bare tabid, offset 0 of the tab's block, as their request
    			// code.
    			mVideoAct.sendConnection(HttpRequest.HttpMethod.POST, 
    					Constant.BASE_URL+"jv_query", 
			    		new String[]{}, 
			    		new String[]{}, 
			    		tabid, 
			    		isShow);
    		}else{
    			mVideoAct.setBodyParams(new String[]{"cid","catid","sid","gid","pn","ps"}, 
    					new String[]{tabtag,catid,sid,gid,String.valueOf(mCurrPag),String.valueOf(mInfoCount)});
    			mVideoAct.sendConnection(HttpRequest.HttpMethod.POST, 
    					Constant.BASE_URL+"jv_query", 
			    		new String[]{}, 
			    		new String[]{}, 
			    		tabid, 
			    		isShow);
    		}
    	}  
    }
    
    public void parseVideoInfo(JSONObject result){
    	mVideoInfos=parse.getVideoInfoList(result);
	    // Items are appended rather than replaced, so the adapter must be cleared before page 1 is
	    // loaded again, as onPullDownToRefresh does.
	    mVideoAdapter.appendToList(mVideoInfos.getItems());
	    mPullToRefreshGridView.onRefreshComplete();
	    
	    //判断是不是搜索栏页面，如果是则判断用户已经关闭过没有，如果已经关闭则不进行页面弹出。
	    if(VideoFragmentActivity.TAB_KNOWS.equals(tabtag) && isFirst){
	    	// The dialog is skipped when getActivity returns null, which happens while the
	    	// fragment is detached; isFirst still becomes false in that case, so the dialog is
	    	// tried only once per fragment instance.
	    	if(getActivity()!= null&&!(Boolean)SharedPreferencesUtils.getParam(getActivity(), "ShowFillterDialog", false))
	    		mVideoAct.onShowFillterDialog();
	    	isFirst=false;
	    }
    }
    private boolean isFirst=true;
    /**
     * 设置筛选搜索参数
     */
    public void setSearchFilter(String keyword,int catid,int sid,int gid){
    	// The int arguments are positions in the loaded lists: catid indexes mKnowList, gid
    	// indexes mClassKindList and sid indexes mLeveList. A null list or an out-of-range
    	// position throws.
    	this.keyword=keyword;
		this.catid=mKnowList.get(catid).getId();
		this.gid=mClassKindList.get(gid).getId();
		this.sid=mLeveList.get(sid).getId();
    }
    
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Resets paging, empties the grid and clears the flags, then asks for the level list
		// again; that response reloads page 1.
		mCurrPag=1;
		mVideoAdapter.clear();
		isClass=false;
		isLeve=false;
		isKnow=false;
		requestSearchFilter(false); 
	}
	@Override 
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Releases the pull indicator at once instead of when the page arrives.
		mPullToRefreshGridView.onRefreshComplete();
		mCurrPag++;
		if(isFee){
			loadFeeVideoInfo(false);
		}else{
			loadVideoInfo(false);
		}
		if(mVideoInfos!=null&&mVideoAdapter!=null){
			// Compares the total from the last parsed page with the items now in the adapter. With
			// a total of 16 and a page size of 8, the toast shows once two full pages are held. A
			// non-numeric total makes parseInt throw.
			int count=Integer.parseInt(mVideoInfos.getTotal());
			if(count==mVideoAdapter.getCount()){
				ToastUtil.show(getmVideoAct(), "已加载全部！");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Sends the item's id under videoid, which VideoPrePlayActivity reads in onCreate, and the
		// item's image under videoimg.
		VideoItem mVideoItem=mVideoAdapter.getItem(position);
		Intent mIntent=new Intent(getActivity(),VideoPrePlayActivity.class);
		mIntent.putExtra("videoid", mVideoItem.getId());
		mIntent.putExtra("videoimg", mVideoItem.getImg());
		startActivity(mIntent);
	}
}
