/*
 * Provides a playback control overlay that reacts to player callbacks and user input. It shows or
 * hides a loading indicator, updates the play/pause icon, time labels and seek bar, and hides
 * itself after a timeout while video plays. The control object arrives through onMedialControl and
 * is kept for start, stop and seek calls. Subclasses supply the views, icons and the show, hide
 * and loading visuals through abstract methods. mInstantSeeking and mBufferComplete are shared by
 * the click, seek and buffer callbacks, and they decide whether playback starts when buffering
 * ends.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import io.vov.vitamio.IMediaControl;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.VPlayerListener;
import io.vov.vitamio.utils.StringUtils;

public abstract class BaseMediaController extends FrameLayout implements
		VPlayerListener {

	/** 默认超时时间 */
	public int DEFAULT_TIME_OUT = 2000;
	/** 是否处于缓存状态 */
	private boolean mBufferComplete;
	protected ImageView mPlayOperationView;
	/** 用于显示当前播放的已经播放数据(已播放时间) */
	protected TextView mStartTimeView;
	/** 用于显示持时间 */
	protected TextView mEndTimeView;
	protected SeekBar mProgressBar;
	protected IMediaControl mPlayer;
	/**
	 * Set by a play-button press or a seek-bar drag. While it is set, a buffer start shows the
	 * loading indicator and a buffer end starts playback, after which it is cleared.
	 */
	private boolean mInstantSeeking = false;
	/**
	 * Copied from DEFAULT_TIME_OUT when the object is built, so later changes to that field have
	 * no effect; use setTimeOut. A value of 0 or less stops the delayed hide from hiding.
	 */
	private int mTimeOut = DEFAULT_TIME_OUT;
	/** 是否在缓冲完成时自动播放 */
	private boolean mIsAutoPlay = false;

	public BaseMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onCreateView must run before the getters, because subclasses look their views up in the
		// layout it inflates. A getter may return null, which the checks below allow. The listener
		// fields are initialized before this body runs.
		onCreateView();

		// 获取控件
		mPlayOperationView = getPlayOperationView();
		mStartTimeView = getStartTimeView();
		mEndTimeView = getEndTimeView();
		mProgressBar = getProgressBar();
		if (mPlayOperationView != null) {
			mPlayOperationView.setOnClickListener(mPlayClickListener);
		}
		if (mProgressBar != null) {
			mProgressBar.setOnSeekBarChangeListener(mSeekListener);
		}
	}

	@Override
	public void onHWRenderFailed() {
		showWithTimeOut();
	}

	@Override
	public void onSubChanged(String text) {
		
	}

	@Override
	public void onSubChanged(byte[] text, int textCodec, int type) {
		
	}

	@Override
	public void onOpenStart() {
		// buffing...
		showLoading();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		showLoading();
	}

	@Override
	public void onOpenSuccess() {
		hideLoading();
	}

	@Override
	public void onOpenFailed(int what, int extra) {
		// 播放出错，出现提示
		showError(getString("rae_video_open_error"));
		showWithTimeOut();
		hideLoading();
	}

	@Override
	public void onBufferStart() {
		mBufferComplete = false;
		// A rebuffer the user did not trigger leaves the controls and the loading indicator
		// unchanged.
		if (mInstantSeeking) {
			showWithTimeOut();
			showLoading();
		}
	}

	/**
	 * 当Buffering缓冲结束的时候将加载的wok隐藏，否则将中断
	 */
	@Override
	public void onBufferComplete() {
		mBufferComplete = true;
		// 如果当前缓冲或者是手动触发的播放则自动开始播放
		if (mInstantSeeking || mIsAutoPlay) {
			showWithTimeOut();
			hideLoading();
			play(true);
			updatePlayState(true);
			hideWithTimeOut(mTimeOut);
			mInstantSeeking = false;
		}
	}

	@Override
	public void onDownloadRateChanged(int kbPerSec) {
		
	}

	/**
	 * 播放完成时显示控制栏并切换为播放按钮
	 */
	@Override
	public void onPlaybackComplete() {
		showWithTimeOut();
		updatePlayState(false);
	}

	@Override
	public void onCloseStart() {
		show();
	}

	@Override
	public void onCloseComplete() {
		show();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mProgressBar != null) {
			// Scales percent by 10, so 45 percent sets a secondary progress of 450. This fills the
			// whole bar only when the bar's maximum is 1000.
			mProgressBar.setSecondaryProgress(percent * 10);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
	}

	@Override
	public void onMedialControl(IMediaControl control) {
		mPlayer = control;
	}

	@Override
	public void onPlaying(long postion, long duration, String startTime,
			String endTime) {
		Log.e("onPlaying==>", "onPlaying");
		// 当前时间和总时间
		if (mStartTimeView != null) {
			mStartTimeView.setText(startTime);
		}
		if (mEndTimeView != null) {
			mEndTimeView.setText(endTime);
		}

		// 计算进度条的位置
		if (mProgressBar != null && duration > 0) {
			// Multiplies before dividing so long math keeps precision. With max 1000, position
			// 30000 and duration 120000, the result is 250. The duration > 0 check avoids dividing
			// by zero before the length is known.
			long pos = mProgressBar.getMax() * postion / duration;
			mProgressBar.setProgress((int) pos);
		}
	}

	public void showError(String errorInfo) {
		if (!TextUtils.isEmpty(errorInfo)) {
			Toast.makeText(getContext(), errorInfo, Toast.LENGTH_SHORT).show();
		}
	}

	// 重要此方法用于找libs资源文件中的string资源
	public String getString(String fileName) {
		String rlt = null;
		int id;
		try {
			id = getResources().getIdentifier(fileName, "string",
					getContext().getPackageName());
			if (id > 0) {
				rlt = getResources().getString(id);
			}
		} catch (Exception e) {
			Log.e("View", "获取资源出错：" + fileName);
		}
		return rlt;
	}

	public boolean onTouchEvent(MotionEvent event) {
		Log.d("View", "Action=" + event.getAction());
		if ((event.getAction() == MotionEvent.ACTION_CANCEL)
				|| (event.getAction() == MotionEvent.ACTION_UP)) {
			showWithTimeOut();
		}
		return (event.getAction() == MotionEvent.ACTION_CANCEL)
				|| (event.getAction() == MotionEvent.ACTION_UP) ? true : super
				.onTouchEvent(event);
	}

	/** 用于设置播放按钮的状态 */
	private void updatePlayState(boolean play) {
		// Requires mPlayOperationView to be non-null, because this method does no null check.
		if (play) {
			Log.d("View", "显示为暂停按钮");
			mPlayOperationView.setImageResource(getPauseImageResource());
		} else {
			Log.d("View", "显示为播放按钮");
			mPlayOperationView.setImageResource(getPlayImageResource());
		}
	}

	/**
	 * 用于显示UI界面，包括缓存进度条和播放按钮
	 * 
	 */
	private OnClickListener mPlayClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mInstantSeeking = true; // 用于当缓冲完毕时立即播放
			// If buffering has already finished, the indicator is hidden at once; otherwise it
			// stays until onBufferComplete hides it.
			if (mBufferComplete) {
				hideLoading();
			} else {
				showLoading();
			}
			if (mPlayer != null) {
				boolean play = !mPlayer.isPlaying();
				updatePlayState(play);
				play(play);
				v.setSelected(!play);
				// After playback has completed, the bar stays on screen and progress resets to 0.
				// Otherwise a hide is scheduled, and it happens only if playback is still running
				// then.
				if (mPlayer.isPlayCompleted()) {
					show();
					setProgress(0);
				} else {
					hideWithTimeOut(mTimeOut);
				}
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.d("View", "onStartTrackingTouch");
			show();
			mInstantSeeking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromuser) {
			if (fromuser) {
				Log.d("View", "onProgressChanged");
				if (mPlayer != null) {
					// Maps the bar position onto the duration: progress 250 of max 1000 on a
					// duration of 120000 gives 30000. A seek is issued on every user move.
					long newposition = mPlayer.getDuration() * progress
							/ seekBar.getMax();
					String time = StringUtils.generateTime(newposition);
					mPlayer.seekTo(newposition);
					if (mStartTimeView != null)
						mStartTimeView.setText(time);
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			Log.d("View", "onStopTrackingTouch");
			if (mPlayer != null) {
				// seek to position
				mPlayer.seekTo(mPlayer.getDuration() * seekbar.getProgress()
						/ seekbar.getMax());
				postDelayed(new Runnable() {

					@Override
					public void run() {
						hide();
					}
				}, mTimeOut);
			}
		}
	};

	/**
	 * 开始播放视频
	 * 
	 */
	protected void play(boolean play) {
		if (play) {
			mPlayer.start();
		} else {
			mPlayer.stop();
		}
	}

	/** 显示播放控制UI，正在播放时超时后自动隐藏 */
	public void show(int timeOut) {
		if (isShowed()) {
			Log.d("View", "已经显示了~");
			if (isPlaying()) {
				Log.d("View", "准备隐藏~");
				hideWithTimeOut(timeOut);
			}
		} else {
			show();
			Log.d("View", "--》 是否正在播放：" + isPlaying());
			updatePlayState(isPlaying());
			if (timeOut > 0) {
				hideWithTimeOut(timeOut);
			}
		}
	}

	/**
	 * The runnable checks state when it fires, not when it is posted: a pause within the delay
	 * keeps the bar shown. Earlier posts are not cancelled, so several can be pending.
	 */
	private void hideWithTimeOut(int timeOut) {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if ((mPlayer == null) || !mPlayer.isPlayCompleted()) {
					if (isShowed() && mTimeOut > 0 &&(isPlaying())) {
						hide();
					}
				}
			}
		}, timeOut);
	}

	/**
	 * 手动设置，是否在onBufferComplete自动播放
	 * @param auto
	 */
	public void setAutoPlay(boolean auto) {
		mIsAutoPlay = auto;
	}

	/** 显示播放控制UI,同时过一段时间后自动隐藏UI */
	public void showWithTimeOut() {
		show(mTimeOut);
	}

	/** 是否显示 */
	public boolean isShowed() {
		// INVISIBLE counts as shown; only GONE, which the subclass's hide sets, counts as hidden.
		return getVisibility() != GONE;
	}

	/** 是否正在播放视频 */
	protected boolean isPlaying() {
		return mPlayer == null ? false : mPlayer.isPlaying();
	}

	/** 设置播放进度 */
	protected void setProgress(int progress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
	}

	/** 设置播放进度条的超时时间 */
	public void setTimeOut(int timeout) {
		mTimeOut = timeout;
	}

	/** 获取播放进度条 */
	public abstract SeekBar getProgressBar();

	/** 获取播放控制视图 */
	public abstract View onCreateView();

	/** 获取总时间测量 */
	public abstract TextView getEndTimeView();

	/** 获取已播放时间的测量 */
	public abstract TextView getStartTimeView();

	/** 获取播放操作按钮 */
	public abstract ImageView getPlayOperationView();

	/** 获取播放时的图片资源 */
	public abstract int getPlayImageResource();

	/** 获取暂停播放时的图片资源 */
	public abstract int getPauseImageResource();

	/** 隐藏播放器 */
	public abstract void hide();

	/**显示播放器*/
	public abstract void show();

	/**显示缓冲进度条*/
	public abstract void showLoading();

	/**隐藏缓冲进度条*/
	public abstract void hideLoading();
}
