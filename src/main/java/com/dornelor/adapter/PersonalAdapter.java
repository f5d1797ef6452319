/*
 * Binds ProductBean items to rows of a personal product list whose date line and status label
 * depend on a mode string. setType must be called with "original", "collect" or "like" before rows
 * are drawn, because getView calls type.equals and a null type throws. getView inflates
 * personal_item or reuses a recycled row's Personal_Item holder, and resets every view. It then
 * fills the title, cover, counts and price, picks the date field by mode and, in "original" mode,
 * shows a review-status label.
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

public class PersonalAdapter extends BaseAdapter {

	private List<ProductBean> listdatas;
	private Context context;

	/**
	 * getView reads this mode on each bind, so a change affects rows as they are next drawn. Any
	 * value other than the three compared strings leaves the date line blank and the status
	 * hidden.
	 */
	private String type;

	public void setType(String type) {
		this.type = type;
	}

	public PersonalAdapter(List<ProductBean> listdatas, Context context) {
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
	 * The holder is cached as the row's tag, so recycled rows skip findViewById.
	 */
	class Personal_Item {
		TextView tv_title, tv_collect, tv_down, tv_like, tv_price, tv_content,
				tv_status, tv_browse;
		ImageView iv_cover, iv_bg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Personal_Item personal_Item = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personal_item, null);
			personal_Item = new Personal_Item();
			personal_Item.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			personal_Item.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			personal_Item.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			personal_Item.iv_bg = (ImageView) convertView
					.findViewById(R.id.iv_bg);
			personal_Item.tv_browse = (TextView) convertView
					.findViewById(R.id.tv_browse);
			personal_Item.tv_down = (TextView) convertView
					.findViewById(R.id.tv_down);
			personal_Item.tv_collect = (TextView) convertView
					.findViewById(R.id.tv_collect);
			personal_Item.tv_like = (TextView) convertView
					.findViewById(R.id.tv_like);
			personal_Item.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			personal_Item.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(personal_Item);
		} else {
			personal_Item = (Personal_Item) convertView.getTag();
		}

		ViewGroup.LayoutParams params = personal_Item.iv_cover.getLayoutParams();
		params.width = DornelorApplication.width;
		// The cover is 16:9 by integer division: a width of 1080 gives a height of 607.
		params.height = params.width * 9 / 16;

		// Status is hidden, emptied and given the default colour on every bind because rows are
		// recycled. Only the "original" branch below shows it and recolours it. The other fields
		// are cleared too, so one this item leaves empty shows as on a new row.
		personal_Item.tv_status.setVisibility(View.GONE);
		personal_Item.tv_status.setTextColor(context.getResources().getColor(
				R.color.txt9D));
		personal_Item.tv_status.setText("");
		personal_Item.tv_title.setText("");
		personal_Item.tv_down.setText("0");
		personal_Item.tv_collect.setText("0");
		personal_Item.tv_like.setText("0");
		personal_Item.tv_browse.setText("0");
		personal_Item.tv_price.setText("");
		personal_Item.tv_content.setText("");

		if (!StringUtils.isEmpty(listdatas.get(position).title)) {
			personal_Item.tv_title.setText(listdatas.get(position).title);
		}
		// A blank or whitespace-only address takes the else branch. That branch cancels any
		// pending load for this reused ImageView, so the load cannot replace the placeholder.
		if (!StringUtils.isEmpty(listdatas.get(position).pic_address.trim())) {
			ImageLoader.getInstance().displayImage(
					listdatas.get(position).pic_address.trim(),
					personal_Item.iv_cover);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(personal_Item.iv_cover);
			personal_Item.iv_cover.setImageResource(R.drawable.selected_bg);
		}

		if (!StringUtils.isEmpty(listdatas.get(position).down_number)) {
			personal_Item.tv_down.setText(listdatas.get(position).down_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).collect_number)) {
			personal_Item.tv_collect.setText(listdatas.get(position).collect_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).like_number)) {
			personal_Item.tv_like.setText(listdatas.get(position).like_number);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).browse_number)) {
			personal_Item.tv_browse.setText(listdatas.get(position).browse_number);
		}

		if (!StringUtils.isEmpty(listdatas.get(position).price)) {
			// price must parse as a float; a positive value gets the currency sign, while zero or
			// below shows the free label.
			personal_Item.tv_price.setText(Float.valueOf(listdatas
					.get(position).price) > 0 ? "￥"+ listdatas.get(position).price : "免费");
		}
		// At most one of these three date branches applies, chosen by type. Each shows the first
		// ten characters of its time string after its own label, and a time shorter than ten
		// characters makes substring throw.
		if (!StringUtils.isEmpty(listdatas.get(position).release_time)
				&& type.equals("original")) {
			personal_Item.tv_content.setText("发布日期："
					+ listdatas.get(position).release_time.substring(0, 10));
		}
		if (!StringUtils.isEmpty(listdatas.get(position).collect_time)
				&& type.equals("collect")) {
			personal_Item.tv_content.setText("收藏日期："
					+ listdatas.get(position).collect_time.substring(0, 10));
		}
		if (!StringUtils.isEmpty(listdatas.get(position).like_time)&& type.equals("like")) {
			personal_Item.tv_content.setText("喜欢日期："
					+ listdatas.get(position).like_time.substring(0, 10));
		}
		
		// The status comparisons upper-case the value, so "pass" matches PASS. An unknown or empty
		// status leaves the label visible but blank, in the default colour.
		if(type.equals("original")){
			personal_Item.tv_status.setVisibility(View.VISIBLE);
			
			if (!StringUtils.isEmpty(listdatas.get(position).status)) {
				if (listdatas.get(position).status.toUpperCase().equals("PASS")) {
					personal_Item.tv_status.setText("审核通过");
					
					// For a passed item, a pass_status of DELETE replaces the text and turns it
					// green; otherwise the passed text keeps the txt9D colour set during the
					// reset.
					if (!StringUtils.isEmpty(listdatas.get(position).pass_status) && listdatas.get(position).pass_status.toUpperCase().equals("DELETE")) {
						personal_Item.tv_status.setTextColor(context.getResources().getColor(R.color.green));
						personal_Item.tv_status.setText("商品删除");
					}
					
				} else if (listdatas.get(position).status.toUpperCase().equals("WAIT")) {
					personal_Item.tv_status.setTextColor(context.getResources().getColor(R.color.green));
					personal_Item.tv_status.setText("等待审核");
				} else if (listdatas.get(position).status.toUpperCase().equals("FAILURE")) {
					personal_Item.tv_status.setTextColor(context.getResources().getColor(R.color.red));
					personal_Item.tv_status.setText("审核不通过");
				}
			}
			
		}
		
		return convertView;
	}

}
