/*
 * Builds a screen that plays one network video. onCreate sizes the video frame to the display
 * width, attaches a VideoPlayer to the first video view together with a media controller found in
 * the layout, and turns autoplay off. onDestroy releases the player, and clicks are routed to
 * switchVideo.
 */
package io.vov.vitamio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dornelor.activity.R;

import io.vov.vitamio.VideoPlayer;
import io.vov.vitamio.widget.BaseMediaController;
import io.vov.vitamio.widget.ServiceVideoView;

public class MainActivity extends Activity implements
		View.OnClickListener {
	int index = 2;
	private ServiceVideoView mVideoView,mVideoView2;
	private FrameLayout fl_video;
	private VideoPlayer mVideoPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mVideoView = (ServiceVideoView) findViewById(R.id.video);
		mVideoView2 = (ServiceVideoView) findViewById(R.id.video2);
		fl_video= (FrameLayout) findViewById(R.id.fl_video);
		final BaseMediaController mc = (BaseMediaController) findViewById(R.id.mc);
		WindowManager wm = this.getWindowManager();  
        
        int width = wm.getDefaultDisplay().getWidth();  
		// Height is width*5/8 in integer math, so a 1080-pixel-wide display gives a 675-pixel-tall
		// frame.
		LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(width, width*5/8);
		fl_video.setLayoutParams(ll);
		mVideoPlayer = new VideoPlayer(this, mVideoView);
		mVideoPlayer.setVideoPath("http://video.example/1.mp4");
		mVideoPlayer.setMeidaController(mc);
		// With autoplay off, the controller starts playback after buffering only once the user has
		// pressed play or dragged the seek bar.
		mc.setAutoPlay(false);
		

	}

	@Override
	public void onClick(View v) {
		switchVideo();
	}

	private void switchVideo() {
		Log.d("video", "\u022b\ufffd\ufffd\ufffd\ufffd\u01b5");
	}


	@Override
	protected void onDestroy() {
		
	
		mVideoPlayer.onDestory();
		super.onDestroy();
	}
}
