/*
 * Shows a looping banner carousel above two tabbed lists of learning circles: the recommended
 * circles and the user's own. onCreate sends two requests that are told apart by where codes.
 * onSuccess turns the banner reply into indicator dots and a pager, and turns the circle reply
 * into one adapter per list. The tab listener, setAnimPosition and the empty-list text all share
 * prePosition and currentPosition. The static UPDATE_DATA flag makes onResume reload the circle
 * lists. Tapping a list row opens that circle, and tapping a banner opens a video, teacher or news
 * screen depending on its type.
 */
package com.torrezo.edu.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torrezo.edu.R;
import com.torrezo.edu.activity.video.VideoPrePlayActivity;
import com.torrezo.edu.activity.video.fragment.VideoFragmentActivity;
import com.torrezo.edu.adapter.AdapterBase;
import com.torrezo.edu.base.NetWorkFragment;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CircleImageView;
import com.torrezo.edu.customview.CustomDialog;
import com.torrezo.edu.customview.LoopViewPager;
import com.torrezo.edu.entity.user.CircleBanner;
import com.torrezo.edu.entity.user.CircleBannerList;
import com.torrezo.edu.entity.user.CircleItem;
import com.torrezo.edu.entity.user.CircleItemList;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleMainFragment extends NetWorkFragment implements AdapterView.OnItemClickListener{

	/**
	 * The where codes passed to sendConnection; onSuccess switches on them to decide how to parse
	 * each reply.
	 */
	private static final int MAIN_VIEW_BANNER = 1;
	private static final int MAIN_VIEW_CIRCLE = 2;


	@ViewInject(R.id.mTabLayout)
	private FrameLayout mTabLayout;
	@ViewInject(R.id.button_layout)
	private LinearLayout buttonLayout;
	@ViewInject(R.id.amim_layout)
	private LinearLayout animLayout;
	@ViewInject(R.id.no_list_text)
	private TextView no_list_text;
	@ViewInject(R.id.myListView)
	private ListView myListView;
	@ViewInject(R.id.recommendListView)
	private ListView recommendListView;

	// 视图自动滚动
	@ViewInject(R.id.productVp)
	private LoopViewPager productVp;
	@ViewInject(R.id.productIndexLayout)
	private LinearLayout productIndexLayout;

	private DisplayImageOptions normalOption;
	private LayoutInflater inflater;
	private ImgAdapter imgAdapter;

	private String[] titles = { "推荐清华学习圈", "我的清华学习圈" };
	private String[] tags = { "recomm", "my" };
	private List<TextView> buttonList;
	/**
	 * The index of the indicator dot that is currently highlighted. It starts at 0 to match the
	 * first dot, which is drawn as current.
	 */
	private int oldPosition;
	private int screenW;

	private Gson gson;

	private View animView;
	/**
	 * prePosition is the tab the indicator last moved to, and currentPosition is the tab most
	 * recently clicked. Index 0 is the recommended tab and index 1 is the user's own tab.
	 */
	private int prePosition = 0;
	private int currentPosition;

	private CircleListAdapter myAdapter;

	private CircleListAdapter recommAdapter;
	
	/**
	 * This flag is static, so any code can set it. The next onResume of an instance reloads the
	 * circle lists and then clears it.
	 */
	public static boolean UPDATE_DATA;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonList = new ArrayList<TextView>();
		gson = new Gson();
		// The banner height is the screen width divided by 2.4. For example, a 1080-pixel-wide
		// screen gives a banner 450 pixels tall.
		productVp.getLayoutParams().height = (int) (Constant.screenW * 1.0d / 2.4);

		screenW = Constant.screenW;

		// banner图片设置
		normalOption = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.color.base_empty_cloor)
				.showImageForEmptyUri(R.color.base_empty_cloor)
				.showImageOnFail(R.color.base_empty_cloor).build();

		inflater = LayoutInflater.from(mContext);

		// The tab buttons and the indicator view must exist before onStart calls setAnimPosition,
		// which uses animView.
		setupButtonView(titles, tags);

		sendConnection(Constant.BASE_URL + "jqun_main", new String[] { "" }, new String[] { ""}, MAIN_VIEW_CIRCLE,
				true);
		// The banner request sends apptype=1 and devtype=1. Its reply is handled under
		// MAIN_VIEW_BANNER.
		sendConnection(Constant.BASE_URL + "jm_main2", new String[] { "apptype", "devtype" },new String[] { "1","1"}, MAIN_VIEW_BANNER, true);
		
		setLeftIC(false, R.drawable.back_button);
		setText(true,"中学生学习宝");
	}
	
	public void reloadData()
	{
		sendConnection(Constant.BASE_URL + "jqun_main", new String[] { "" }, new String[] { ""}, MAIN_VIEW_CIRCLE,
				true);
	}

	@Override
	public void onPause() {
		super.onPause();
		productVp.stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		productVp.startAutoScroll();
		if(UPDATE_DATA)
		{
			reloadData();
			UPDATE_DATA = false;
		}
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case MAIN_VIEW_BANNER:
			CircleBannerList beannerList = gson.fromJson(result.toString(),
					CircleBannerList.class);

			final int dotSize = (int) getResources().getDimension(
					R.dimen.dotSize);
			final int dotPadding = (int) getResources().getDimension(
					R.dimen.dotMargin);

			final List<CircleBanner> banners = beannerList
					.getBanners();
			// One dot is added per banner, with the first drawn as current so it matches
			// oldPosition = 0. Dot index i pairs with pager page i.
			if (banners != null) {
				for (int i = 0; i < banners.size(); i++) {
					View view = new View(mContext);
					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(dotSize, dotSize);
					if (i == 0) {
						view.setBackgroundResource(R.drawable.categorize_current_shape);
					} else {
						view.setBackgroundResource(R.drawable.categorize_next_shape);
					}
					par.leftMargin = dotPadding;
					par.rightMargin = dotPadding;
					view.setLayoutParams(par);
					productIndexLayout.addView(view);
				}

				imgAdapter = new ImgAdapter(banners);
				productVp.setAdapter(imgAdapter);
				productVp
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int position) {
								// Un-highlights the dot at oldPosition and highlights the one at
								// the new position, then records the new position so the next
								// change knows which dot to clear.
								productIndexLayout.getChildAt(oldPosition)
										.setBackgroundResource(
												R.drawable.categorize_next_shape);
								productIndexLayout
										.getChildAt(position)
										.setBackgroundResource(
												R.drawable.categorize_current_shape);
								oldPosition = position;
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
						});
				productVp.startAutoScroll();
			}
			break;

		case MAIN_VIEW_CIRCLE:
			mTabLayout.setVisibility(View.VISIBLE);

			CircleItemList itemList = gson.fromJson(result.toString(),
					CircleItemList.class);

			// Both lists get new adapters on every circle reply, including the reloads triggered
			// by UPDATE_DATA.
			recommAdapter = new CircleListAdapter(mContext, itemList.getRecommend());
			recommendListView.setAdapter(recommAdapter);

			myAdapter = new CircleListAdapter(mContext, itemList.getMy());
			myListView.setAdapter(myAdapter);

		    // When the user's list is empty, the notice is shown only if the "my" tab (index 1) is
		    // selected. Its text depends on login state: logged-out users see a prompt that opens
		    // LoginActivity when tapped, and also get a toast.
		    if(myAdapter.getCount() == 0)
			{
				if(currentPosition == 1){
					no_list_text.setVisibility(View.VISIBLE);
				}else{
					no_list_text.setVisibility(View.GONE);
				}
					
				if(SharedPreferencesUtils.isLogin(mContext))
				{
					no_list_text.setText("还没有加入任何学习圈");
					no_list_text.setOnClickListener(null);
				}else{
					no_list_text.setText("当前还没有登录,点击登录");
					no_list_text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, LoginActivity.class);
							startActivity(intent);
						}
					});
					ToastUtil.show(mContext, "您还没有登录");
				}
			}
		   else
		   {
			   no_list_text.setVisibility(View.GONE);
		   }
			break;
		}
	}
	
	/**
	 * Called when switching to the "my" tab. It shows the notice only when the user's list is
	 * empty, reusing whatever text onSuccess last set.
	 */
	private void handlerNoData(){
		if(myAdapter.getCount() == 0)
		{
			no_list_text.setVisibility(View.VISIBLE);
		}else{
			no_list_text.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one equal-weight TextView per title, tagged with its index so TabClickListener can
	 * read it back. The first button is coloured as selected. The indicator is one tab wide: with
	 * a 1080-pixel screen and 2 titles, it is 540 pixels.
	 */
	private void setupButtonView(String[] titles, String[] tags) {
		int padding = (int) getResources()
				.getDimension(R.dimen.productPadding);
		int viewHeight = (int) getResources().getDimension(
				R.dimen.animViewHeight);
		for (int i = 0; i < titles.length; i++) {
			TextView button = new TextView(mContext);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			button.setLayoutParams(params);

			String title = titles[i];
			button.setText(title);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setTag(i);
			button.setGravity(Gravity.CENTER);
			if (i == 0) {
				button.setTextColor(Color.parseColor("#248bda"));
			} else {
				button.setTextColor(Color.parseColor("#7a7a7a"));
			}

			buttonLayout.addView(button);
			buttonList.add(button);

			button.setOnClickListener(new TabClickListener(titles, tags));
			button.setPadding(padding, padding, padding, padding);
		}

		animView = new View(mContext);
		animView.setBackgroundResource(R.drawable.anim_shpe);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenW / titles.length, viewHeight);
		animView.setLayoutParams(params);
		animLayout.addView(animView);
	}

	@Override
	public void onStart() {
		super.onStart();
		setAnimPosition();
	}

	/**
	 * Moves the indicator from prePosition's slot to currentPosition's slot without a duration,
	 * and fillAfter keeps it there. This restores its place after the fragment restarts. For
	 * example, with prePosition 0, currentPosition 1 and a width of 1080, it translates from 0 to
	 * 540.
	 */
	private void setAnimPosition() {
		Animation anim = new TranslateAnimation(screenW / titles.length
				* prePosition, screenW / titles.length * currentPosition, 0, 0);
		anim.setFillAfter(true);
		animView.startAnimation(anim);
	}

	private class TabClickListener implements View.OnClickListener {
		private String[] tags;
		private String[] titles;

		public TabClickListener(String[] titles, String[] tags) {
			this.tags = tags;
			this.titles = titles;
		}

		@Override
		public void onClick(View view) {
			// The tag set in setupButtonView is cast back to an Integer index. A click on the
			// already-selected tab does nothing.
			currentPosition = (Integer) view.getTag();
			if (currentPosition != prePosition) {
				TextView button = buttonList.get(currentPosition);
				button.setTextColor(Color.parseColor("#248bda"));

				if (prePosition != -1) {
					TextView preButton = buttonList.get(prePosition);
					preButton.setTextColor(Color.parseColor("#7a7a7a"));
				} else {
					prePosition = 0;
				}
				// This is the same slot arithmetic as setAnimPosition, but with a 300 ms slide.
				Animation anim = new TranslateAnimation(screenW / titles.length
						* prePosition, screenW / titles.length
						* currentPosition, 0, 0);
				anim.setDuration(300);
				anim.setFillAfter(true);
				animView.startAnimation(anim);
			
				// The tag at index 0 ("recomm") selects the recommended list and hides the notice.
				// Any other tag shows the user's list and lets handlerNoData decide on the notice.
				if (tags[0].equals(tags[currentPosition])) {
					myListView.setVisibility(View.GONE);
					recommendListView.setVisibility(View.VISIBLE);
					no_list_text.setVisibility(View.GONE);
				} else {
					myListView.setVisibility(View.VISIBLE);
					recommendListView.setVisibility(View.GONE);
					handlerNoData();
				}

				// Updated last so that the next slide starts from where this one ended.
				prePosition = currentPosition;
			}
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		ToastUtil.show(mContext, result);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.circle_main_fragment, null);
	}

	@Override
	protected void requestData() {
		// The fragment itself is the row-click listener for both lists. onItemClick reads the item
		// from whichever adapter raised the event.
		myListView.setOnItemClickListener(this);
		recommendListView.setOnItemClickListener(this);
	}

	private class ImgAdapter extends PagerAdapter {
		private List<CircleBanner> images = new ArrayList<CircleBanner>();

		/**
		 * Copies the given banners into the adapter's own list.
		 */
		public ImgAdapter(List<CircleBanner> imges) {
			this.images.clear();
			this.images.addAll(imges);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View mainView = inflater.inflate(
					R.layout.item_proudct_detail_headvp, null);
			final ImageView imageView = (ImageView) mainView
					.findViewById(R.id.product_img);

			// Loads the image asynchronously and sets the bitmap on this page's captured ImageView
			// once loading completes. Until then the page stays blank.
			ImageLoader.getInstance().loadImage(
					ParamsUtil.ImageUrlHandler(images.get(position).getIcon()),
					normalOption, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							imageView.setImageBitmap(loadedImage);
						}
					});

			final CircleBanner banner = images.get(position);
			mainView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Banner type picks the target: 1 opens video screens, 2 opens teacher
					// screens, and 3 opens news screens. A bizid of 0 opens a general screen,
					// while any other value opens that item's detail with bizid as the extra.
					// Types 2 and 3 send bizid as a string. Other types do nothing.
					if (1 == banner.getType()) {
						if(banner.getBizid() == 0){
							Intent classIntent = new Intent(mContext, VideoFragmentActivity.class);
							startActivity(classIntent);
						}else{
							Intent intent = new Intent(mContext,
									VideoPrePlayActivity.class);
							intent.putExtra("videoid", banner.getBizid());
							startActivity(intent);
						}
					} else if (2 == banner.getType()) {
						if(banner.getBizid() == 0){
							Intent sayIntent = new Intent(mContext,OnetoooneTeacherActivity.class);
							startActivity(sayIntent);
						}else{
							Intent intent = new Intent(mContext,
									TeacherInfoDetailsActivity.class);
							intent.putExtra("mid", banner.getBizid()+"");
							startActivity(intent);
						}

					} else if (3 == banner.getType()) {
						if(banner.getBizid() == 0){
							Intent sayIntent = new Intent(mContext,OnetoooneTeacherActivity.class);
							startActivity(sayIntent);
						}else{
							Intent intent = new Intent(mContext,
									LearnInfoDetailActivity.class);
							intent.putExtra("newsid", banner.getBizid()+"");
							startActivity(intent);
						}

					}
				}
			});

			container.addView(mainView);

			return mainView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough here.
			return view == object;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the circle screen with the circle's name and id. A null item is skipped.
		CircleItem mQun = (CircleItem)parent.getAdapter().getItem(position);
		if(mQun != null){
			Intent mIntent = new Intent(getActivity(),QunCatActivity.class);
			mIntent.putExtra("qunname", mQun.getName());
			mIntent.putExtra("qunid", mQun.getQid());
			startActivity(mIntent);
		}
	}
	
	@OnClick(R.id.mAddQunCat)
	public void addQuncat(View v){
		Intent mIntent = new Intent(getActivity(),QunCatAddActivity.class);
		startActivity(mIntent);
	}
	
	@OnClick(R.id.mCatAdd)
	public void doAskQuestion(View view){
		// Logged-out users are sent to LoginActivity with request code 0. When logged in, the
		// stored "role" (default 0) decides the action: 3 opens the question screen, 2 shows a
		// toast telling the user to answer questions instead, and any other role does nothing.
		if (!SharedPreferencesUtils.isLogin(mContext)) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 0);
		}
		else
		{
			int role = (Integer)SharedPreferencesUtils.getParam(mContext, "role", 0);
			if(role == 3)
			{
				startActivity(new Intent(getActivity(), QunCatQuestionActivity.class));
			}
			else if(role == 2)
			{
				 ToastUtil.show(getActivity(), "您是讲师，去回答问题吧");
			}
		}
	}

	public class CircleListAdapter extends AdapterBase<CircleItem> {

		/**
		 * 图片设置属性
		 */
		private DisplayImageOptions options;
		private CustomDialog dialog;

		public CircleListAdapter(Context mContext, List<CircleItem> mList) {
			this.mContext = mContext;
			// A null list becomes an empty one, so getCount returns 0. This is what drives the
			// empty-list notice in onSuccess.
			this.mList = mList == null ? new ArrayList<CircleItem>() : mList;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_stub)
					.showImageOnFail(R.drawable.ic_stub)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		protected View getExView(int position,
				 View convertView,   ViewGroup parent) {
			ViewHolder holder;
			// Inflates and injects a ViewHolder only for new rows. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_circleitem, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			CircleItem mWqs = mList.get(position);
			holder.circelTitle.setText(mWqs.getName());
			holder.circelDesc.setText(mWqs.getBrief());
			ImageLoader.getInstance().displayImage(ParamsUtil.ImageUrlHandler(mWqs.getIcon())
					,holder.circelImg,options);
			// The divider is hidden on the last row and shown on every other row. It must be set
			// both ways because recycled views keep their old visibility.
			if(position == mList.size()-1)
			{
				holder.circelLine.setVisibility(View.GONE);
			}else{
				holder.circelLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.circelTitle)
			public TextView circelTitle;
			@ViewInject(R.id.circelDesc)
			public TextView circelDesc;
			@ViewInject(R.id.circelImg)
			public CircleImageView circelImg;
			@ViewInject(R.id.circelLine)
			public View circelLine;
		}
	}
}
