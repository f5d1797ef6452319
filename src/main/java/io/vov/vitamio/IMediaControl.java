/*
 * Playback controls handed to listeners: position and duration in milliseconds, start, stop,
 * release, seeking and state queries.
 */
package io.vov.vitamio;

public interface IMediaControl {

	/**
	 * 当前视频的时间，毫秒
	 */
	long getCurrentPosition();

	/**
	 * 当前视频的总时长，毫秒
	 */
	long getDuration();

	/**
	 * 开始播放
	 */
	void start();
	
	/**
	 * 取消当前的播放
	 */
	void stop();

	/**
	 * 释放播放
	 */
	void release();

	/**
	 * 是否播放完成
	 */
	boolean isPlayCompleted();

	/**
	 * 是否正在播放
	 */
	boolean isPlaying();

	/**
	 * 播放到某个时间点
	 * 
	 * @param pos
	 */
	void seekTo(long pos);

}
