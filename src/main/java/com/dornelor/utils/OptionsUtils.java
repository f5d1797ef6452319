/*
 * Builds Universal Image Loader display options with rounded corners. The selected_bg drawable
 * shows while loading, for an empty URI and on failure. Images are cached in memory and on disk
 * and decoded as RGB_565.
 */
package com.dornelor.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dornelor.activity.R;

public class OptionsUtils {
	/**
	 * 圆角图片的显示配置
	 * 
	 * @param round 圆角半径
	 */
	public static DisplayImageOptions getSimpleOptions(int round) {
		// Each call builds a new options object for the given radius.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.selected_bg)
				.showImageForEmptyUri(R.drawable.selected_bg)
				.showImageOnFail(R.drawable.selected_bg).cacheInMemory(true) //设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //按整数倍缩小采样
				.bitmapConfig(Bitmap.Config.RGB_565) //图片解码类型:565
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //按2的幂缩小采样
				.displayer(new RoundedBitmapDisplayer(round))
				// 设置成圆角图片
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位  
				.build(); // 构建完成
		return options;
	}
}
