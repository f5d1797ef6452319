/*
 * Binds a list of ProductBean items to product rows. getView either inflates a row and caches its
 * child views in a Selected_Item holder through setTag, or takes the holder from a recycled row.
 * It then sizes the cover to 16:9, clears every text and refills each one from the item at that
 * position. The count and the rows follow the list as it stands at each call.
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

public class AuthorAdapter extends BaseAdapter {
	
	/**
	 * Kept by reference, so every position that getView receives must be a valid index into this
	 * list.
	 */
	private List<ProductBean> listdatas;
	private Context context;
	
	public AuthorAdapter(List<ProductBean> listdatas, Context context) {
		this.listdatas = listdatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ProductBean; callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * View holder: the children are found once per inflated row and kept in the row's tag, so
	 * recycled rows skip findViewById.
	 */
	class Selected_Item{
		TextView tv_title,tv_collect,tv_down,tv_like,tv_price,tv_content,tv_browse;
		ImageView iv_cover,iv_bg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Selected_Item selected_Item = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selected_item, null);
			selected_Item = new Selected_Item();
			selected_Item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			selected_Item.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			selected_Item.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			selected_Item.tv_browse = (TextView) convertView.findViewById(R.id.tv_browse);
			selected_Item.tv_down = (TextView) convertView.findViewById(R.id.tv_down);
			selected_Item.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);
			selected_Item.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
			selected_Item.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			selected_Item.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(selected_Item);
		}else{
			selected_Item = (Selected_Item) convertView.getTag();
		}
		
		// The height keeps a 16:9 ratio by integer division; a width of 1080 gives 1080*9/16 =
		// 607.
		ViewGroup.LayoutParams params = selected_Item.iv_cover.getLayoutParams();
		params.width = DornelorApplication.width;
		params.height = params.width * 9/16;
		
		// A recycled row is cleared first, so a field this item leaves empty shows as on a new
		// row, not with the previous item's value.
		selected_Item.tv_title.setText("");
		selected_Item.tv_down.setText("0");
		selected_Item.tv_collect.setText("0");
		selected_Item.tv_like.setText("0");
		selected_Item.tv_browse.setText("0");
		selected_Item.tv_price.setText("");
		selected_Item.tv_content.setText("");

		if (!StringUtils.isEmpty(listdatas.get(position).title)) {
			selected_Item.tv_title.setText(listdatas.get(position).title);
		}
		// The address is trimmed first, so a whitespace-only address counts as empty. With no
		// address, any pending load for this recycled ImageView is cancelled so that it cannot
		// overwrite the placeholder.
		if (!StringUtils.isEmpty(listdatas.get(position).pic_address.trim())) {
			ImageLoader.getInstance().displayImage(listdatas.get(position).pic_address.trim(), selected_Item.iv_cover);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(selected_Item.iv_cover);
			selected_Item.iv_cover.setImageResource(R.drawable.selected_bg);
		}
		
		if (!StringUtils.isEmpty(listdatas.get(position).down_number)) {
			selected_Item.tv_down.setText(listdatas.get(position).down_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).collect_number)) {
			selected_Item.tv_collect.setText(listdatas.get(position).collect_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).like_number)) {
			selected_Item.tv_like.setText(listdatas.get(position).like_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).browse_number)) {
			selected_Item.tv_browse.setText(listdatas.get(position).browse_number);
		}
		
		if (!StringUtils.isEmpty(listdatas.get(position).price)) {
			// price must parse as a float. "12.5" shows the currency sign before the raw string,
			// while "0" or a negative value shows the free label.
			selected_Item.tv_price.setText(Float.valueOf(listdatas.get(position).price)>0?"￥"+listdatas.get(position).price:"免费");
		}
		if (!StringUtils.isEmpty(listdatas.get(position).release_time)) {
			// Shows only the first ten characters of release_time after the date label; a shorter
			// string makes substring throw.
			selected_Item.tv_content.setText("日期："+listdatas.get(position).release_time.substring(0, 10));
		}
		
		return convertView;
	}

}
