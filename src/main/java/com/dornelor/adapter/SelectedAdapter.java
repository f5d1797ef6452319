/*
 * Backs a list view of ProductBean items, each shown as a selected_item row with title, cover,
 * download, collect, like and browse counts, price and date. A row is inflated only when none is
 * recycled, and its views are kept in a holder on the tag. Each call clears the row's texts before
 * writing the item's non-empty fields. The cover takes the full DornelorApplication.width at 16:9,
 * and images come from the shared ImageLoader.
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

public class SelectedAdapter extends BaseAdapter {
	/**
	 * The caller's list, not a copy; its size is the row count.
	 */
	private List<ProductBean> listdatas;
	private Context context;

	public SelectedAdapter(List<ProductBean> listdatas, Context context) {
		super();
		this.listdatas = listdatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the boxed position instead of the ProductBean, and getItemId also returns the
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 创建每项的视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Selected_Item selected_item = null;
		// Views are looked up only for a freshly inflated row; the holder saved with setTag spares
		// a recycled row those lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selected_item, null);
			selected_item = new Selected_Item();

			selected_item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			selected_item.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			selected_item.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			selected_item.tv_browse = (TextView) convertView.findViewById(R.id.tv_browse);
			selected_item.tv_down = (TextView) convertView.findViewById(R.id.tv_down);
			selected_item.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);
			selected_item.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
			selected_item.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			selected_item.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(selected_item);
		} else {
			selected_item = (Selected_Item) convertView.getTag();
		}
		// The params are changed in place: the width is the screen width and the height is
		// width*9/16 with integer division, so a width of 720 gives a height of 405.
		ViewGroup.LayoutParams params = selected_item.iv_cover.getLayoutParams();
		params.width = DornelorApplication.width;
		params.height = params.width * 9 / 16;

		// A recycled row is cleared first, so a field this item leaves empty shows as on a new
		// row, not with the previous item's value.
		selected_item.tv_title.setText("");
		selected_item.tv_down.setText("0");
		selected_item.tv_collect.setText("0");
		selected_item.tv_like.setText("0");
		selected_item.tv_browse.setText("0");
		selected_item.tv_price.setText("");
		selected_item.tv_content.setText("");

		if (!StringUtils.isEmpty(listdatas.get(position).title)) {
			selected_item.tv_title.setText(listdatas.get(position).title);
		}
		// An empty or whitespace-only pic_address gets the selected_bg drawable. Cancelling the
		// view's display task first keeps an earlier load for this reused row from overwriting it.
		if (!StringUtils.isEmpty(listdatas.get(position).pic_address.trim())) {
			ImageLoader.getInstance().displayImage(listdatas.get(position).pic_address.trim(), selected_item.iv_cover);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(selected_item.iv_cover);
			selected_item.iv_cover.setImageResource(R.drawable.selected_bg);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).down_number)) {
			selected_item.tv_down.setText(listdatas.get(position).down_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).collect_number)) {
			selected_item.tv_collect.setText(listdatas.get(position).collect_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).like_number)) {
			selected_item.tv_like.setText(listdatas.get(position).like_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).browse_number)) {
			selected_item.tv_browse.setText(listdatas.get(position).browse_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).price)) {
			// The price string must parse as a float: "8" shows as "￥8", while "0" or anything
			// below it shows "免费".
			selected_item.tv_price.setText((Float.valueOf(listdatas.get(position).price)>0)?"￥"+listdatas.get(position).price:"免费");
		}
		if (!StringUtils.isEmpty(listdatas.get(position).release_time)) {

			// release_time needs at least ten characters, since only its first ten are shown after
			// the "日期：" label.
			selected_item.tv_content.setText("日期：" + listdatas.get(position).release_time.substring(0, 10));
		}

		return convertView;
	}

	class Selected_Item {
		ImageView iv_bg;// 背景
		ImageView iv_cover;// 封面
		TextView tv_title;// 标题
		TextView tv_content;// 内容
		TextView tv_price;// 价格
		TextView tv_browse;// 浏览
		TextView tv_collect;// 收藏
		TextView tv_like;// 点赞
		TextView tv_down;// 下载
	}

}
