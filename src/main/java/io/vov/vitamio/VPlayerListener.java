/*
 * Callbacks a player reports through a whole playback: opening, preparation, progress with
 * formatted times, seeking, buffering, download rate, subtitles, closing, completion and hardware
 * render failure.
 */
package io.vov.vitamio;

public interface VPlayerListener {
	void onOpenStart();

	void onOpenSuccess();

	void onMedialControl(IMediaControl control);

	void onPrepared(MediaPlayer mp);

	void onOpenFailed(int what, int extra);

	void onPlaying(long currentPosition, long totalDuration, String currentText, String totalText);

	void onSeekComplete(MediaPlayer mp);

	void onBufferStart();

	void onBufferComplete();

	void onBufferingUpdate(MediaPlayer mp, final int percent);

	void onDownloadRateChanged(int kbPerSec);

	void onSubChanged(String text);

	void onSubChanged(byte[] text, int textCodec, int type);

	void onCloseStart();

	void onCloseComplete();

	void onPlaybackComplete();

	void onHWRenderFailed();
}
