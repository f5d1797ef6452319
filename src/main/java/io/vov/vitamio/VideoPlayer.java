/*
 * Drives video playback held in a bound VideoPlayerService and shows it on a ServiceVideoView. The
 * constructor stores the view and binds the service. Once the service connects, initVideoView
 * hands it the view's surface holder, the URI, this object as size listener and the playback
 * listener. Setters called before the connection only record their values, and initVideoView
 * applies them later. onDestory unbinds the service.
 */
package io.vov.vitamio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;

import io.vov.vitamio.widget.BaseMediaController;
import io.vov.vitamio.widget.ServiceVideoView;

/**
 * @ClassName VideoPlayer
 * @description 视频播放控制类
 */
public class VideoPlayer implements VPlayerVideoListener {
	private Context mContext;
	private Uri mUri;
	private VideoPlayerService mPlayerService;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mPlayerService.release();
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service must return a VideoPlayerService.VideoPlayerBinder, or this cast fails.
			mPlayerService = ((VideoPlayerService.VideoPlayerBinder) service).getService();
			initVideoView();
		}
	};
	private VPlayerListener mPlayerListener;
	private ServiceVideoView mVideoView;
	private int mVideoWidth;
	private int mVideoHeight;
	private float mVideoAspectRatio;
	private boolean mIsMediaControllerLayout = true;
	private View.OnClickListener mVideoViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The controller is shown only when the listener is a BaseMediaController, because the
			// cast needs that type.
			if (mIsMediaControllerLayout)
				((BaseMediaController) mPlayerListener).showWithTimeOut();
		}
	};

	public VideoPlayer(Context context,ServiceVideoView videoView) {
		mContext = context;
		setVideoView(videoView);
		bindService();
	}
	
	protected void initVideoView(){
		if (mPlayerService != null && (mVideoView != null || mUri == null)){
			mPlayerService.setDisplay(mVideoView.getHolder());
		// A path set before the connection reaches the service here through mUri.
		mPlayerService.setVideoURI(mUri);
		mPlayerService.setVPlayerVideoListener(this);
		mPlayerService.setVPlayerListener(mPlayerListener);
		}
	}

	public void setVideoView(ServiceVideoView videoView){
		// Only a different non-null view, while connected, moves the display. The last known size
		// is replayed onto it; before any size arrives the width is 0, so the replay does nothing.
		if(videoView!=null&&mPlayerService!=null&&videoView!=this.mVideoView){
			// 切换到新的视图后再设置显示和尺寸
			mVideoView=videoView;
			mPlayerService.setDisplay(mVideoView.getHolder());
			onVideoSizeChanged(mVideoWidth, mVideoHeight, mVideoAspectRatio);
		}
		// The view is stored even when not connected, so initVideoView can use it later.
		mVideoView=videoView;
	}

	public void setMeidaController(VPlayerListener l) {
		mPlayerListener = l;
		if (mPlayerService != null)
			mPlayerService.setVPlayerListener(l);
		if (l instanceof BaseMediaController){
			mIsMediaControllerLayout = true;
		} else {
			mIsMediaControllerLayout = false;
		}
		if (mVideoView != null)
			mVideoView.setOnClickListener(mVideoViewClickListener);
	}

	public void setVideoPath(String path) {
		mUri = Uri.parse(path);
		if (mPlayerService!=null)
			mPlayerService.setVideoPath(path);
	}

	public void start() {
		if (mPlayerService != null)
			mPlayerService.start();
	}

	public void pause() {
		if (mPlayerService != null)
			mPlayerService.stop();
	}

	public void bindService() {
		mContext.bindService(
				new Intent(mContext, VideoPlayerService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void onDestory() {
		mContext.unbindService(mServiceConnection);
	}

	@Override
	public void onVideoSizeChanged(int width, int height,
			float videoAspectRatio) {
		// A zero width is ignored. Accepted sizes are stored so that setVideoView can replay them,
		// and the view is laid out with VIDEO_LAYOUT_SCALE and the reported aspect ratio.
		if (width > 0 && height >= 0){
			mVideoWidth = width;
			mVideoHeight = height;
			mVideoAspectRatio = videoAspectRatio;
			mVideoView.setVideoLayout(ServiceVideoView.VIDEO_LAYOUT_SCALE, 0, width, height, videoAspectRatio);
		}	
	}
}
