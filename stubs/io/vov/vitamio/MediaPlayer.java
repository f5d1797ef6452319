package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the video library's native player: every call is handed on to the platform's
 * android.media.MediaPlayer; listeners receive this wrapper.
 */
public class MediaPlayer {
	public static final int MEDIA_ERROR_UNKNOWN = android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN;
	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	private final android.media.MediaPlayer mp = new android.media.MediaPlayer();

	/**
	 * context goes unused here, while Vitamio's own player runs its bundled FFmpeg-based native
	 * decoder rather than the platform's.
	 */
	public MediaPlayer(Context context) {
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
		mp.setDataSource(context, uri);
	}

	public void setDisplay(SurfaceHolder holder) {
		mp.setDisplay(holder);
	}

	public void prepareAsync() {
		mp.prepareAsync();
	}

	public void start() {
		mp.start();
	}

	public void pause() {
		mp.pause();
	}

	public void release() {
		mp.release();
	}

	public boolean isPlaying() {
		return mp.isPlaying();
	}

	public long getCurrentPosition() {
		return mp.getCurrentPosition();
	}

	public long getDuration() {
		return mp.getDuration();
	}

	public void seekTo(long ms) {
		mp.seekTo((int) ms);
	}

	public int getVideoWidth() {
		return mp.getVideoWidth();
	}

	public int getVideoHeight() {
		return mp.getVideoHeight();
	}

	/** Width over height, 0 while the size is unknown. */
	public float getVideoAspectRatio() {
		int h = mp.getVideoHeight();
		return h > 0 ? (float) mp.getVideoWidth() / h : 0f;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mp.setOnPreparedListener(p -> l.onPrepared(this));
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mp.setOnCompletionListener(p -> l.onCompletion(this));
	}

	public void setOnErrorListener(OnErrorListener l) {
		mp.setOnErrorListener((p, what, extra) -> l.onError(this, what, extra));
	}

	public void setOnInfoListener(OnInfoListener l) {
		mp.setOnInfoListener((p, what, extra) -> l.onInfo(this, what, extra));
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		mp.setOnBufferingUpdateListener((p, percent) -> l.onBufferingUpdate(this, percent));
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		mp.setOnSeekCompleteListener(p -> l.onSeekComplete(this));
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		mp.setOnVideoSizeChangedListener((p, w, h) -> l.onVideoSizeChanged(this, w, h));
	}
}
