/*
 * Full-screen viewer: the fullscreen flag is set before the layout is inflated. The extra goes to
 * the shared ImageLoader unchanged, without the URL handling the list screens apply.
 */
package com.torrezo.edu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;

/**
 * 全屏查看大图:显示 "default_image" 的图片地址,点一下关闭
 */
public class ShowBigImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_show_big_image);
		ImageView image = (ImageView) findViewById(R.id.image);
		YzzxApplication.getInstance().mImageLoader.displayImage(
				getIntent().getStringExtra("default_image"), image);
		// Any tap on the image closes the screen.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
