/*
 * Sizes a SurfaceView to a video's proportions. setVideoLayout stores the layout mode, the video
 * size and the ratio to keep, fixes the surface buffer to the video's pixel size and asks for a
 * new layout. onMeasure then reads that state to fit the view inside the space the parent allows,
 * keeping the ratio in SCALE mode and filling the space in STRETCH mode.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * @ClassName ServiceVideoView
 * @description 视频显示控件：VideoPlayerService draws into its holder; setVideoLayout sizes it to
 *              the video's aspect ratio within the space its parent gives.
 */
public class ServiceVideoView extends SurfaceView {
	/** 保持比例，完整显示在可用区域内 */
	public static final int VIDEO_LAYOUT_SCALE = 0;
	/** 拉伸填满可用区域 */
	public static final int VIDEO_LAYOUT_STRETCH = 1;
	/**
	 * Any value other than VIDEO_LAYOUT_SCALE skips the ratio step in onMeasure, so it stretches.
	 */
	private int mVideoLayout = VIDEO_LAYOUT_SCALE;
	private int mVideoWidth;
	private int mVideoHeight;
	private float mAspectRatio;

	public ServiceVideoView(Context context) {
		super(context);
	}

	public ServiceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ServiceVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param layout VIDEO_LAYOUT_SCALE or VIDEO_LAYOUT_STRETCH
	 * @param userRatio width over height to show, or 0 for the video's own
	 * @param videoAspectRatio the video's width over height, or 0 to take videoWidth/videoHeight
	 */
	public void setVideoLayout(int layout, float userRatio, int videoWidth,
			int videoHeight, float videoAspectRatio) {
		mVideoLayout = layout;
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		// The ratio comes from the first positive source: the user's, then the given one, then
		// width over height. With a zero height it stays 0, and onMeasure then keeps the parent's
		// size unchanged.
		if (userRatio > 0)
			mAspectRatio = userRatio;
		else if (videoAspectRatio > 0)
			mAspectRatio = videoAspectRatio;
		else
			mAspectRatio = videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
		// The buffer is fixed only when both sides are known; otherwise the holder keeps its
		// current size.
		if (videoWidth > 0 && videoHeight > 0)
			getHolder().setFixedSize(videoWidth, videoHeight);
		// Makes onMeasure run again with the new ratio.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the space the parent offers (the video's own size where it sets no bound), then
		// shrinks one side so the video keeps its ratio, e.g. 16:9 in 1080x1080 gives 1080x607.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoLayout == VIDEO_LAYOUT_SCALE && mAspectRatio > 0 && width > 0
				&& height > 0) {
			// When the space is wider than the ratio allows, the width is cut; otherwise the
			// height is. For example, 4:3 in 1920x1080 gives a width of 1080 * 1.333 = 1440.
			if (width > height * mAspectRatio)
				width = (int) (height * mAspectRatio);
			else
				height = (int) (width / mAspectRatio);
		}
		setMeasuredDimension(width, height);
	}
}
