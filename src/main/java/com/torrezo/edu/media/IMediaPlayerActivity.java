/*
 * Opens full screen, reads the VideoInfo passed as the Serializable extra "videoinfo" and hands
 * its url to a VideoView with a standard MediaController. Playback starts at once in onCreate, and
 * the activity finishes when the video completes. A caller has to put a VideoInfo with a url under
 * that key before starting the activity, because info is used without a check.
 */
package com.torrezo.edu.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torrezo.edu.R;
import com.torrezo.edu.entity.video.VideoInfo;

/**
 * 视频播放:全屏播放 "videoinfo" 的视频地址,播完(或出错确认后)关闭
 */
public class IMediaPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mediaplayer_layout);
		VideoInfo info = (VideoInfo) getIntent().getSerializableExtra("videoinfo");
		VideoView videoView = (VideoView) findViewById(R.id.surface_view);
		// The controller supplies play, pause and seek controls for the VideoView.
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Closing the activity on completion returns to the screen that started it.
				finish();
			}
		});
		videoView.setVideoURI(Uri.parse(info.getUrl()));
		videoView.start();
	}
}
