/*
 * Binds PromotionDetalisBean.VideoImages entries to rows that show a video cover, a plain image or
 * a description, and opens VideoActivity when a video row's image is tapped. getView reuses a
 * Promotion_item holder from the row's tag and hides all three views. It then shows only what the
 * entry has, with the image width set to DornelorApplication.width minus 40. The image height
 * depends on the case: 16:9 for a video cover, or square at first for a plain image, then the
 * bitmap's own ratio once loading completes.
 */
package com.dornelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dornelor.activity.R;
import com.dornelor.activity.VideoActivity;
import com.dornelor.base.activity.DornelorApplication;
import com.dornelor.bean.PromotionDetalisBean;

import java.util.List;

public class PromotionAdapter extends BaseAdapter {

	private List<PromotionDetalisBean.VideoImages> listvideoimages;
	private Context context;

	public PromotionAdapter(Context context,
			List<PromotionDetalisBean.VideoImages> listvideoimages) {
		this.context = context;
		this.listvideoimages = listvideoimages;
	}

	@Override
	public int getCount() {
		return listvideoimages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Promotion_item {
		ImageView iv_images, iv_video;
		TextView tv_content;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Promotion_item promotion_item = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.promotion_item, null);
			promotion_item = new Promotion_item();
			promotion_item.iv_images = (ImageView) convertView
					.findViewById(R.id.iv_images);
			promotion_item.iv_video = (ImageView) convertView
					.findViewById(R.id.iv_video);
			promotion_item.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(promotion_item);
		} else {
			promotion_item = (Promotion_item) convertView.getTag();
		}

		// All three views start hidden on every bind because rows are recycled; the branches below
		// make visible only what this entry has.
		promotion_item.tv_content.setVisibility(View.GONE);
		promotion_item.iv_images.setVisibility(View.GONE);
		promotion_item.iv_video.setVisibility(View.GONE);

		final ViewGroup.LayoutParams params = promotion_item.iv_images.getLayoutParams();
		// A width of 1080 gives 1040 here. The heights set below, including the one in the async
		// callback, go into this same params object.
		params.width = DornelorApplication.width - 40;

		// A video takes precedence. Its image, if any, is shown at 16:9 (a width of 1040 gives
		// 585), and iv_video becomes visible even when there is no image.
		if (!StringUtils.isEmpty(listvideoimages.get(position).video_address)) {
			promotion_item.iv_video.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(listvideoimages.get(position).images_address)) {
				params.height = params.width * 9/16;
				promotion_item.iv_images.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						listvideoimages.get(position).images_address,
						promotion_item.iv_images);
			}
		} else if (!StringUtils.isEmpty(listvideoimages.get(position).images_address)) {
			// A plain image starts square until its bitmap arrives.
			params.height = params.width;
			promotion_item.iv_images.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(listvideoimages.get(position).images_address.trim(),
							promotion_item.iv_images,
							new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {}
								
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap bitmap) {
									// The height is rescaled to the bitmap's ratio: an 800x600
									// bitmap in a 1040-wide view gives 1040*600/800 = 780.
									if (bitmap != null) {
										Log.e("W--H-->", bitmap.getWidth()+"--"+bitmap.getHeight());
										// match the image's aspect ratio once loaded
										params.height = (params.width * bitmap.getHeight())/bitmap.getWidth();
									}
									
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {}
							});
		}

		if (!StringUtils.isEmpty(listvideoimages.get(position).video_desc)) {
			promotion_item.tv_content.setVisibility(View.VISIBLE);
			// The description gets a fixed suffix appended, and the view stays hidden when the
			// description is empty.
			promotion_item.tv_content.setText(listvideoimages.get(position).video_desc+"(视频)");
		}

		// A new listener is set on each bind, so it captures this call's position and not the one
		// the recycled row had before. Taps on an entry without a video_address do nothing.
		promotion_item.iv_images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(listvideoimages.get(position).video_address)) {
					Intent intent = new Intent(context, VideoActivity.class);
					intent.putExtra("video_address", listvideoimages
							.get(position).video_address);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

}
