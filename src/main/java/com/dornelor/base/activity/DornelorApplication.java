/*
 * Sets up process-wide state before any screen starts. It records the screen width and initialises
 * the ImageLoader singleton with default settings, which every later displayImage call relies on.
 */
package com.dornelor.base.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DornelorApplication extends Application {

	/** Screen width in pixels; the lists size their images from it. */
	public static int width;

	@Override
	public void onCreate() {
		super.onCreate();
		width = getResources().getDisplayMetrics().widthPixels;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
