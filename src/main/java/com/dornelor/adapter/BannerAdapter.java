/*
 * Feeds a Gallery with banner covers, which ImageLoader draws into banner_item's iv_banner. A
 * count of Integer.MAX_VALUE lets the strip keep scrolling, while position % size picks the banner
 * for each slot.
 */
package com.dornelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornelor.activity.R;
import com.dornelor.bean.BannerBean;

import java.util.List;

/**
 * Banners without end: positions run on past the banner count and map back to a banner modulo
 * size, as the selected tab's dots and clicks do.
 */
public class BannerAdapter extends BaseAdapter {

	private Context context;
	private List<BannerBean.Data> listdatas;
	/**
	 * The modulus, passed apart from the list; it must not exceed the list's size. E.g. with size
	 * 3, position 7 maps to banner 1.
	 */
	private int size;

	public BannerAdapter(Context context, List<BannerBean.Data> listdatas, int size) {
		this.context = context;
		this.listdatas = listdatas;
		this.size = size;
	}

	@Override
	public int getCount() {
		// Zero banners give an empty strip, which also keeps getItem and getView from dividing by
		// zero.
		return size == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position % size);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.banner_item, parent, false);
		}
		ImageLoader.getInstance().displayImage(listdatas.get(position % size).app_cover,
				(ImageView) convertView.findViewById(R.id.iv_banner));
		return convertView;
	}
}
