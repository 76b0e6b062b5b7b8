/*
 * Sets up a VideoView with a MediaController and starts playback as soon as the screen is created.
 * A missing extra leaves the player idle. Playback is stopped in onDestroy, after the superclass
 * call.
 */
package net.quatenex.szxy.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import net.quatenex.szxy.android.R;

/**
 * 播放网络视屏界面：播放 "vedio.url" 给出的本地文件或网络地址
 */
public class VideoActivity extends BaseActivity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		String url = getIntent().getStringExtra("vedio.url");

		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}
}
