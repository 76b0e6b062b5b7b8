/*
 * Plays one video full screen in a VideoPlayerView whose paths come from the launching intent's
 * extras. onCreate sets up the window and reads the paths, and the first window focus loads the
 * video and starts it. onPause records the position and pauses, onResume replays and seeks back
 * once playback has started, and back or destroy stop the player.
 */
package net.quatenex.szxy.android.activity.video;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.view.video.VideoPlayerView;

public class FullScreenActivity extends BaseActivity {

	@InjectView(R.id.root)
	private RelativeLayout rootLayout;
	@InjectView(R.id.videoPlayerView)
	VideoPlayerView videoPlayerView;

	private String thumbnailPath = null;
	private String videoPath = null;
	private boolean playbackStarted = false;
	private int playbackPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.full_video_play);

		Intent intent = getIntent();

		// Missing extras leave the paths null, and they are still passed to the player.
		if (null != intent) {
			if (intent.hasExtra("videoPath")) {
				videoPath = intent.getStringExtra("videoPath");
			}
			if (intent.hasExtra("videoThumbnailPath")) {
				thumbnailPath = intent.getStringExtra("videoThumbnailPath");
			}
		}

		videoPlayerView.setPlayBtnVisible(View.GONE);

		// 屏幕宽的3/4
		LayoutParams para = (LayoutParams) videoPlayerView.getLayoutParams();
		// E.g. a 1080 px wide screen gives an 810 px tall player.
		para.height = DisplayUtils.getDisplayMetrics(this).widthPixels * 3 / 4;

		rootLayout.setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		videoPlayerView.getVideoView().setVisibility(View.GONE);
		videoPlayerView.stop();
		videoPlayerView.setBackgroundVisible(View.VISIBLE);

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the first focus the flag is false, so the first onResume does nothing and
		// starting is left to onWindowFocusChanged.
		if (playbackStarted) {
			videoPlayerView.play();
			videoPlayerView.getVideoView().seekTo(playbackPosition);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is read before pausing so onResume can seek back to it.
		playbackPosition = videoPlayerView.getVideoView().getCurrentPosition();
		videoPlayerView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoPlayerView.stop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The first time focus arrives, the player is started with the stored paths; onResume resumes it later.
		// Losing focus does nothing here, since onPause handles pausing.
		if (hasFocus && !playbackStarted) {
			playbackStarted = true;
			videoPlayerView.setBackgroundVisible(View.VISIBLE);
			videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
			// Any earlier playback is stopped before the new paths are set and play starts.
			videoPlayerView.stop();
			videoPlayerView.setVideoPaths(thumbnailPath, videoPath);
			videoPlayerView.setIsFullScreen(true);
			videoPlayerView.play();
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
