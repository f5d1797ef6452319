/*
 * Plays the video at the URL passed in the intent extra "video_address" in a fullscreen window.
 * initDatas links a VideoPlayer to the ServiceVideoView and the BaseMediaController from the
 * layout, and setting autoplay on the controller starts playback without a tap. The back image
 * only finishes the activity.
 */
package com.dornelor.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dornelor.base.activity.BaseActivity;

import io.vov.vitamio.VideoPlayer;
import io.vov.vitamio.widget.BaseMediaController;
import io.vov.vitamio.widget.ServiceVideoView;

public class VideoActivity extends BaseActivity {
	private ImageView iv_back;
	private ServiceVideoView video;
	private BaseMediaController mc_progess;
	private VideoPlayer mVideoPlayer;
	private String video_address;
	private FrameLayout fl_video;

	@Override
	public void setContentView() {
		// Hides the status bar so the video uses the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);
	}

	@Override
	public void initViews() {
		fl_video = (FrameLayout) findViewById(R.id.fl_video);
		video = (ServiceVideoView) findViewById(R.id.video);
		mc_progess = (BaseMediaController) findViewById(R.id.mc_progess);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	public void initDatas() {
		video_address = getIntent().getStringExtra("video_address");
		mVideoPlayer = new VideoPlayer(this, video);
		mVideoPlayer.setVideoPath(video_address);
		mVideoPlayer.setMeidaController(mc_progess);
		mc_progess.setAutoPlay(true);
	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}

}
