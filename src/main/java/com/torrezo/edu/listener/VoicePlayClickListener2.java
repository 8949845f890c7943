/*
 * Plays a downloaded answer voice when its row is clicked, using one MediaPlayer per click and a
 * static current field so that only one answer plays at a time across all rows. onClick stops
 * playback if the clicked answer is already playing, ignores answers whose status is not SUCCESS,
 * stops any other playing listener, then prepares the file at getmSendVoicePath synchronously and
 * starts it with a frame animation on the icon. stop releases the player, clears current and
 * restores the still icon; it runs on a second click or when playback completes.
 */
package com.torrezo.edu.listener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrezo.edu.R;
import com.torrezo.edu.entity.answer.Answer;
import com.torrezo.edu.entity.user.QunCatDetailAnswer;

import java.io.IOException;

/**
 * 播放回答的语音:下载完成(SUCCESS)后点击播放,播放中再点停止。
 * 同一时间只播一条,点另一条会先停掉正在播的。
 */
public class VoicePlayClickListener2 implements View.OnClickListener {

	/** 正在播放的那一条 */
	private static VoicePlayClickListener2 current;

	private QunCatDetailAnswer answer;
	private ImageView voiceIcon;
	/**
	 * This is non-null only while this listener is the one playing, and stop relies on that.
	 */
	private MediaPlayer player;

	public VoicePlayClickListener2(QunCatDetailAnswer answer, ImageView voiceIcon,
			BaseAdapter adapter, Context context) {
		this.answer = answer;
		this.voiceIcon = voiceIcon;
	}

	@Override
	public void onClick(View v) {
		// 同一条回答再点一次(行可能已重新绑定)就停止
		if (current != null && current.answer == answer) {
			current.stop();
			return;
		}
		// A null status also fails this test, so a row whose voice has not been downloaded does
		// nothing.
		if (answer.getStatus() != Answer.Status.SUCCESS) {
			return;
		}
		// The other answer is stopped first, so its player is released and its icon reset before
		// this one starts.
		if (current != null) {
			current.stop();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(answer.getmSendVoicePath());
			player.prepare();
		} catch (IOException e) {
			// On a file that cannot be prepared, the player is released and the method returns
			// before current is set, so nothing is left playing.
			player.release();
			player = null;
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		player.start();
		// current is set only after start, so a failed prepare never leaves current pointing at
		// this listener.
		current = this;
		// 播放动画:voice_from_icon 是逐帧动画(animation-list)
		voiceIcon.setImageResource(R.anim.voice_from_icon);
		((AnimationDrawable) voiceIcon.getDrawable()).start();
	}

	private void stop() {
		player.stop();
		player.release();
		player = null;
		// Clearing the static field lets the next click on any row start fresh.
		current = null;
		voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing);
	}
}
