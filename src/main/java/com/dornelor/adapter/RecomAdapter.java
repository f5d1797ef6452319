/*
 * Binds ProductBean items to recommendation cells with a cover, title, price and date. getView
 * either inflates recom_item or takes a Recom_item holder from a recycled cell's tag. It then
 * sizes the cover to half of DornelorApplication.width minus 18 at 16:9, clears the texts and
 * fills in what the product has.
 */
package com.dornelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornelor.activity.R;
import com.dornelor.base.activity.DornelorApplication;
import com.dornelor.bean.ProductBean;

import java.util.List;

public class RecomAdapter extends BaseAdapter {

	private List<ProductBean> listdatas;
	private Context context;

	public RecomAdapter(List<ProductBean> listdatas, Context context) {
		this.listdatas = listdatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ProductBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder is kept as the cell's tag, so a recycled cell reuses these view references.
	 */
	class Recom_item {
		TextView tv_title, tv_price, tv_release_time;
		ImageView iv_cover;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Recom_item recom_item = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recom_item,
					null);
			recom_item = new Recom_item();
			recom_item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			recom_item.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			recom_item.tv_release_time = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			recom_item.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			convertView.setTag(recom_item);
		} else {
			recom_item = (Recom_item) convertView.getTag();
		}

		ViewGroup.LayoutParams params = recom_item.iv_cover.getLayoutParams();
		// Half the width minus 18, then 16:9 by integer division: a width of 1080 gives 522 by
		// 293.
		params.width = DornelorApplication.width / 2 - 18;
		params.height = params.width * 9 / 16;

		// A recycled cell is cleared first, so a field this product leaves empty shows as on a new
		// cell, not with the previous product's value.
		recom_item.tv_price.setText("");
		recom_item.tv_release_time.setText("");
		recom_item.tv_title.setText("");

		// With no address, cancelling any pending load keeps an earlier request for this recycled
		// cell from overwriting the placeholder.
		if (!StringUtils.isEmpty(listdatas.get(position).pic_address)) {
			ImageLoader.getInstance().displayImage(listdatas.get(position).pic_address.trim(),
					recom_item.iv_cover);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(recom_item.iv_cover);
			recom_item.iv_cover.setImageResource(R.drawable.selected_bg);
		}

		if (!StringUtils.isEmpty(listdatas.get(position).price)) {
			// price must parse as a float; a positive value gets the currency sign, while zero or
			// below shows the free label.
			recom_item.tv_price.setText(Float.valueOf(listdatas.get(position).price) > 0 ? "￥"
					+ listdatas.get(position).price : "免费");
		}
		if (!StringUtils.isEmpty(listdatas.get(position).release_time)) {
			// Shows the first ten characters of release_time after the date label; a shorter
			// string makes substring throw.
			recom_item.tv_release_time.setText("日期："
					+ listdatas.get(position).release_time.substring(0, 10));
		}
		if (!StringUtils.isEmpty(listdatas.get(position).title)) {
			recom_item.tv_title.setText(listdatas.get(position).title);
		}

		return convertView;
	}

}
