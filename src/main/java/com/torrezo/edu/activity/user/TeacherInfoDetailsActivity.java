/*
 * Shows a public lecturer profile, looked up by an id passed in the launching intent. The "type"
 * extra decides whether that id goes to "jo_teacher" as "uid" or as "id", and it also picks the
 * title. UserJsonParse turns the response into OtoTeacherDetails, whose text fields fill the
 * labels. The photo loads with cached, stub-backed options and fades in the first time each URL is
 * shown.
 */
package com.torrezo.edu.activity.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.teacher.OtoTeacherDetails;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ParamsUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class TeacherInfoDetailsActivity extends NetWorkActivity {
	private static final int RESPONSE = 1;
	private String mTid;
	private UserJsonParse parse;
	// 大于0时按uid查询，否则按id查询
	private int type = -1;

	@ViewInject(R.id.teacher_info_iv)
	private ImageView teacherinfo_iv;
	@ViewInject(R.id.teacher_info_name)
	private TextView teacherinfo_name;
	@ViewInject(R.id.teacher_info_school)
	private TextView teacherinfo_school;
	@ViewInject(R.id.teacher_info_subject)
	private TextView teacherinfo_subject;
	@ViewInject(R.id.teacher_info_introduce)
	private TextView teacherinfo_introduce;
	@ViewInject(R.id.teacher_info_experience)
	private TextView teacherinfo_experience;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read before the layout is set; a missing "type" keeps -1, which leads to
		// the "id" query in setupData.
		type = getIntent().getExtras().getInt("type", -1);
		mTid = getIntent().getExtras().getString("mid");
		setContentView(R.layout.activity_teacherinfo_details);
		// Loading, empty-URI and failure states all show the same stub drawable. Images are cached
		// in memory and on disk, and RGB_565 uses two bytes per pixel instead of four, with no
		// alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_stub).showImageOnFail(R.drawable.ic_stub)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		parse = new UserJsonParse();
	}
	
	@Override
	protected void setupData() {
		// For example, type 1 queries by uid with the title "讲师详情", while 0 or -1 queries by id.
		if(type > 0){
			setText(true,"讲师详情");
			sendConnection(Constant.BASE_URL + "jo_teacher", new String[]{"uid"},new String[]{mTid},RESPONSE,true);
		}else {
			setText(true,"一对一讲师-查看详情");
			sendConnection(Constant.BASE_URL + "jo_teacher", new String[]{"id"},new String[]{mTid},RESPONSE,true);
		}
	}
	
	private OtoTeacherDetails mTeacherDetails;
	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// The tip overlay is hidden on any success, even when parsing yields null and the labels
		// stay blank.
		overTagView.setVisibility(View.GONE);
		mTeacherDetails = parse.getTeacherDetails(result);
		if(mTeacherDetails != null){
			teacherinfo_name.setText(mTeacherDetails.getName());
			teacherinfo_school.setText(mTeacherDetails.getSchool());
			teacherinfo_subject.setText(mTeacherDetails.getSubject());
			teacherinfo_introduce.setText(mTeacherDetails.getIntro());
			teacherinfo_experience.setText(mTeacherDetails.getExper());
			// The photo goes through the application-wide loader with the options above and the
			// fade-in listener.
			YzzxApplication.getInstance().mImageLoader.displayImage(ParamsUtil.ImageUrlHandler(mTeacherDetails.getImg()), teacherinfo_iv, options, animateFirstListener);
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		overTagText.setText("数据加载失败，请稍后重试!");
	}
	
	@OnClick(R.id.header_back_tv)
	public void doBack(View v) {
		finish();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Being static, the record of shown URLs outlives any one instance of this screen. It is
		 * wrapped by synchronizedList, so calls to contains and add each lock the list.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URL not yet in the list fades in over 500 ms and is then recorded, so later
				// loads of the same URL appear without animation. A null bitmap is neither
				// animated nor recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
