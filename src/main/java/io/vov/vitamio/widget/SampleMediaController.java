/*
 * Supplies a concrete control overlay. Its layout, view ids and icons are found by name in the
 * app's package through getIdentifier. onCreateView, called from the base constructor, inflates
 * the layout into this view and stores the loading spinner and full-screen button before the base
 * class asks for the other views. Show and hide fade the whole overlay over 200 ms, and the
 * loading state swaps the spinner and the play/pause button.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class SampleMediaController extends BaseMediaController {

	private ImageView mFullScreenView;
	private ProgressBar mLoadingProgressBar;

	public SampleMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public SeekBar getProgressBar() {
		return (SeekBar) findViewById("mediacontroller_seekbar");
	}

	/** 渲染该对应的布局 */
	@Override
	public View onCreateView() {
		// With this view as root, the layout is attached as a child and the returned view is this
		// controller.
		View view = View.inflate(getContext(),
				getLayoutId("vitamio_small_mediacontroller"), this);
		mLoadingProgressBar = (ProgressBar) findViewById("mediacontroller_progressbar");
		mFullScreenView = (ImageView) findViewById("mediacontroller_enlarge_video");
		return view;
	}

	/** 返回结束时间的TextView */
	@Override
	public TextView getEndTimeView() {
		return (TextView) findViewById("mediacontroller_time_total");
	}

	/** 返回开始时间的TextView */
	@Override
	public TextView getStartTimeView() {
		return (TextView) findViewById("mediacontroller_time_current");
	}

	/** 返回播放/暂停 按钮 */
	@Override
	public ImageView getPlayOperationView() {
		return (ImageView) findViewById("mediacontroller_play_pause");
	}

	/** 播放按钮的图片 */
	@Override
	public int getPlayImageResource() {
		return getImageResourcsId("vitamio_mediacontroller_play");
	}

	/** 暂停按钮的图片 */
	@Override
	public int getPauseImageResource() {
		return getImageResourcsId("vitamio_mediacontroller_pause");
	}

	/** 淡入显示控制栏，未在加载时恢复播放按钮 */
	@Override
	public void show() {
		// Restores the play button only when it is hidden and no loading is in progress, so fading
		// in during buffering keeps the spinner in its place.
		if (mPlayOperationView.getVisibility() == View.GONE
				&& mLoadingProgressBar.getVisibility() != View.VISIBLE) {
			mPlayOperationView.setVisibility(View.VISIBLE);
		}
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
			}
		});
		startAnimation(animation);
	}

	@Override
	public void hide() {
		Log.d("View", "hide()");
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set only after the fade-out ends, so isShowed keeps returning true for
				// those 200 ms.
				setVisibility(View.GONE);
			}
		});
		startAnimation(animation);
	}

	@Override
	public void showLoading() {
		// The spinner and the play button are exclusive: loading hides the button, and ending
		// loading always shows it again.
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		mPlayOperationView.setVisibility(View.GONE);
	}
	
	@Override
	public void hideLoading(){
		mLoadingProgressBar.setVisibility(View.GONE);
		mPlayOperationView.setVisibility(View.VISIBLE);
	}

	/** 重要用于找libs资源库中的布局资源 **id** */
	public View findViewById(String src) {
		// Overloads the framework lookup by name: the name becomes an id in the app's package,
		// which is passed to the int version. An unknown name gives id 0; an exception is printed
		// and returns null.
		View target = null;
		try {
			int id = getResources().getIdentifier(src, "id",
					getContext().getPackageName());
			target = findViewById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return target;
	}

	/** 重要用于找libs资源库中的布局资源 **layout** */
	public int getLayoutId(String src) {
		// Returns 0 when the name is not found or the lookup throws.
		int id = 0;
		try {
			id = getResources().getIdentifier(src, "layout",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/** 重要用于找libs资源库中的布局资源 **drawable** */
	public int getImageResourcsId(String src) {
		int id = 0;
		try {
			id = getResources().getIdentifier(src, "drawable",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Requires onCreateView to have found the full-screen button; if it did not, this call throws
	 * a NullPointerException.
	 */
	public void setOnFullScreenViewClickListener(OnClickListener listener) {
		mFullScreenView.setOnClickListener(listener);
	}
}
