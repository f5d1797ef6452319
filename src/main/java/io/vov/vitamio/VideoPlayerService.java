/*
 * A bound service that owns at most one MediaPlayer and passes its callbacks on to a
 * VPlayerListener and a VPlayerVideoListener. setVideoURI posts open(), which releases any
 * previous player, builds a new one and prepares it asynchronously; onPrepared then reports
 * readiness, size and times. While playing, mPlaying reposts itself each second to report
 * progress; stop, completion, an error or a close removes it. mPrepared guards every call into the
 * player, so times read 0 and controls do nothing until preparation succeeds.
 */
package io.vov.vitamio;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import io.vov.vitamio.utils.StringUtils;

/**
 * @ClassName VideoPlayerService
 * @description 视频播放服务：VideoPlayer 绑定它。Opens one address at a time with MediaPlayer, draws
 *              into the SurfaceHolder it is given, reports every step to the VPlayerListener and
 *              answers that listener's IMediaControl. stop() pauses; release() drops the player.
 */
public class VideoPlayerService extends Service implements IMediaControl,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {
	private static final String TAG = "VideoPlayerService";
	/** 播放中每隔多久报告一次时间，毫秒 */
	private static final int PLAYING_INTERVAL = 1000;
	private final IBinder mBinder = new VideoPlayerBinder();
	/**
	 * Main-looper handler, so open and the progress reports run on the UI thread whichever thread
	 * calls setVideoURI.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	private SurfaceHolder mHolder;
	private Uri mUri;
	private VPlayerListener mListener;
	private VPlayerVideoListener mVideoListener;
	/** The player is prepared and has not failed since. */
	private boolean mPrepared;
	/**
	 * Set by onCompletion and cleared by open, by seekTo and by the next progress report.
	 */
	private boolean mCompleted;

	public class VideoPlayerBinder extends Binder {
		public VideoPlayerService getService() {
			return VideoPlayerService.this;
		}
	}

	/**
	 * A single shared Runnable, so removeCallbacks can cancel a pending open when a new address or
	 * a release comes first.
	 */
	private final Runnable mOpen = new Runnable() {
		@Override
		public void run() {
			open();
		}
	};

	/**
	 * Reports the times, then again every PLAYING_INTERVAL while playing. A replay stays completed
	 * until its first report, as the controller's play button reads it right after start().
	 */
	private final Runnable mPlaying = new Runnable() {
		@Override
		public void run() {
			mCompleted = false;
			reportPlaying();
			// The chain ends once isPlaying turns false, e.g. at completion.
			if (isPlaying())
				mHandler.postDelayed(this, PLAYING_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Release runs before the listeners are dropped, so onCloseStart and onCloseComplete still
		// reach the listener.
		release();
		setDisplay(null);
		mListener = null;
		mVideoListener = null;
		super.onDestroy();
	}

	/** The listener gets this service as its IMediaControl at once. */
	public void setVPlayerListener(VPlayerListener l) {
		mListener = l;
		if (l != null)
			l.onMedialControl(this);
	}

	public void setVPlayerVideoListener(VPlayerVideoListener l) {
		mVideoListener = l;
	}

	/** The player draws into holder from the moment its surface exists. */
	public void setDisplay(SurfaceHolder holder) {
		// The old holder's callback is removed, so this service stops following a surface it no
		// longer draws into.
		if (mHolder != null)
			mHolder.removeCallback(this);
		mHolder = holder;
		if (holder != null)
			holder.addCallback(this);
		// A surface that already exists is applied now; otherwise surfaceCreated applies it later.
		applyDisplay();
	}

	public void setVideoPath(String path) {
		setVideoURI(path == null ? null : Uri.parse(path));
	}

	/**
	 * Opens uri once the current message has been handled, so listeners set right after this call
	 * get every report from onOpenStart on.
	 */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		// Cancels an open still pending from an earlier call, so only the last address is opened;
		// a null uri only cancels and leaves the current player as it is.
		mHandler.removeCallbacks(mOpen);
		if (uri != null)
			mHandler.post(mOpen);
	}

	private void open() {
		// Any previous player is released first, so at most one exists.
		closePlayer();
		mCompleted = false;
		if (mListener != null)
			mListener.onOpenStart();
		try {
			mPlayer = new MediaPlayer(this);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnInfoListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnSeekCompleteListener(this);
			mPlayer.setOnVideoSizeChangedListener(this);
			mPlayer.setDataSource(this, mUri);
			// Needs mPlayer set, so it runs after the player is built and before prepareAsync.
			applyDisplay();
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "打开失败：" + mUri, e);
			// The half-built player is released, and the failure goes through onError with a null
			// player, so listeners see onOpenFailed just as for a playback error.
			closePlayer();
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void applyDisplay() {
		// Only a valid surface is passed; otherwise surfaceCreated applies it once the surface
		// exists.
		if (mPlayer != null && mHolder != null && mHolder.getSurface() != null
				&& mHolder.getSurface().isValid())
			mPlayer.setDisplay(mHolder);
	}

	private void closePlayer() {
		// Progress reports stop and mPrepared clears before the release, so nothing queries a
		// released player.
		mHandler.removeCallbacks(mPlaying);
		mPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** Position, duration, then their texts, as VPlayerListener.onPlaying takes them. */
	private void reportPlaying() {
		// Nothing is reported before preparation; position and duration in milliseconds go out
		// together with their StringUtils.generateTime texts.
		if (mListener != null && mPrepared) {
			long position = getCurrentPosition(), duration = getDuration();
			mListener.onPlaying(position, duration,
					StringUtils.generateTime(position),
					StringUtils.generateTime(duration));
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Set before the listener calls, so a listener that calls start() or reads the times
		// inside them gets real values.
		mPrepared = true;
		if (mListener != null) {
			mListener.onPrepared(mp);
			mListener.onOpenSuccess();
		}
		// Reports the size as soon as the player is prepared; onVideoSizeChanged drops zero sizes.
		onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight());
		reportPlaying();
		// Ready to play: the controller starts here when it plays on its own or was asked to.
		if (mListener != null)
			mListener.onBufferComplete();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mVideoListener != null && width > 0 && height > 0)
			mVideoListener.onVideoSizeChanged(width, height,
					mp.getVideoAspectRatio());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Set before the report and the listener call, so both see the completed state; mPlaying
		// is removed because its next run would clear the flag.
		mCompleted = true;
		mHandler.removeCallbacks(mPlaying);
		reportPlaying();
		if (mListener != null)
			mListener.onPlaybackComplete();
	}

	/** mp is null when the address could not be opened at all. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "播放出错：" + what + "," + extra);
		// The player counts as unusable from here on: controls do nothing until a new open.
		mPrepared = false;
		mHandler.removeCallbacks(mPlaying);
		if (mListener != null)
			mListener.onOpenFailed(what, extra);
		// Returning true tells MediaPlayer the error was handled.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mListener != null) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
				mListener.onBufferStart();
			else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
				mListener.onBufferComplete();
		}
		// Other info codes are ignored but still reported as handled.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mListener != null)
			mListener.onBufferingUpdate(mp, percent);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Reports the new position at once, even while paused, instead of waiting for the next
		// tick.
		reportPlaying();
		if (mListener != null)
			mListener.onSeekComplete(mp);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		applyDisplay();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the loss of the current holder detaches the display; playback itself is not paused.
		if (mPlayer != null && holder == mHolder)
			mPlayer.setDisplay(null);
	}

	@Override
	public long getCurrentPosition() {
		// Returns 0 before preparation and after an error, so a controller can poll at any time.
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public long getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	/** Ignored until the address is prepared; after completion it plays from the start. */
	@Override
	public void start() {
		// Calls made before onPrepared are dropped, not queued; onBufferComplete is where a
		// pending start request can be acted on.
		if (!mPrepared)
			return;
		mPlayer.start();
		// A pending tick is removed before posting, so repeated start calls never run two report
		// chains.
		mHandler.removeCallbacks(mPlaying);
		mHandler.post(mPlaying);
	}

	/** 暂停 */
	@Override
	public void stop() {
		// Pause is skipped when nothing is playing; the progress chain is cancelled either way.
		if (isPlaying())
			mPlayer.pause();
		mHandler.removeCallbacks(mPlaying);
	}

	@Override
	public void release() {
		// A pending open is cancelled even when no player exists, so a release right after
		// setVideoURI opens nothing.
		mHandler.removeCallbacks(mOpen);
		if (mPlayer == null)
			return;
		if (mListener != null)
			mListener.onCloseStart();
		closePlayer();
		if (mListener != null)
			mListener.onCloseComplete();
	}

	@Override
	public boolean isPlayCompleted() {
		return mCompleted;
	}

	@Override
	public boolean isPlaying() {
		// mPrepared is true only while mPlayer is set, because closePlayer clears the flag before
		// dropping the player.
		return mPrepared && mPlayer.isPlaying();
	}

	@Override
	public void seekTo(long pos) {
		if (!mPrepared)
			return;
		// isPlayCompleted turns false at once; e.g. after the end, seekTo(0) and then start()
		// replays from the beginning.
		mCompleted = false;
		mPlayer.seekTo(pos);
	}
}
