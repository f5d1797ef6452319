/*
 * Binds each BbsBean post to a bbs_item row showing its author, avatar, release time, title,
 * counts and pictures. getView first resets a recycled row by hiding its sections, restoring the
 * default avatar and emptying its texts. It then sizes the picture cells from the screen width and
 * fills in the non-empty fields. image_url_backup chooses the layout: when it is present, the
 * multi-picture section with three cells is shown; otherwise the single-picture section is shown,
 * and its picture area appears only when there is an image_url.
 */
package com.dornelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornelor.activity.R;
import com.dornelor.base.activity.DornelorApplication;
import com.dornelor.bean.BbsBean;
import com.dornelor.utils.OptionsUtils;

import java.util.List;

public class SearchBbsAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so getCount and getView read the caller's list directly.
	 */
	private List<BbsBean> listbbs;
	private Context context;

	public SearchBbsAdapter(List<BbsBean> listbbs, Context context) {
		super();
		this.listbbs = listbbs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listbbs.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned as the item, and also as its id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 创建每项的视图
	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		Bbs_item bbs_item = null;
		// A new row is inflated once and its sixteen views are cached in the holder tag; a
		// recycled row reads them back from the tag.
		if (conView == null) {
			conView = LayoutInflater.from(context).inflate(R.layout.bbs_item, null);
			bbs_item = new Bbs_item();
			bbs_item.iv_avatar = (ImageView) conView.findViewById(R.id.iv_avatar);
			bbs_item.tv_username = (TextView) conView.findViewById(R.id.tv_username);
			bbs_item.tv_releasetime = (TextView) conView.findViewById(R.id.tv_releasetime);
			bbs_item.ll_desc = (LinearLayout) conView.findViewById(R.id.ll_desc);
			bbs_item.tv_title = (TextView) conView.findViewById(R.id.tv_title);
			bbs_item.iv_image_url = (ImageView) conView.findViewById(R.id.iv_image_url);
			bbs_item.iv_image_url_backup = (ImageView) conView.findViewById(R.id.iv_image_url_backup);
			bbs_item.iv_images_url_three = (ImageView) conView.findViewById(R.id.iv_images_url_three);
			bbs_item.ll_onedesc = (LinearLayout) conView.findViewById(R.id.ll_onedesc);
			bbs_item.ll_image = (LinearLayout) conView.findViewById(R.id.ll_image);
			bbs_item.tv_onetitle = (TextView) conView.findViewById(R.id.tv_onetitle);
			bbs_item.iv_images_url_one = (ImageView) conView.findViewById(R.id.iv_images_url_one);
			bbs_item.tv_browse = (TextView) conView.findViewById(R.id.tv_browse);
			bbs_item.tv_assess = (TextView) conView.findViewById(R.id.tv_assess);
			bbs_item.tv_collect = (TextView) conView.findViewById(R.id.tv_collect);
			bbs_item.tv_like = (TextView) conView.findViewById(R.id.tv_like);
			conView.setTag(bbs_item);
		} else {
			bbs_item = (Bbs_item) conView.getTag();
		}
		// Rows are recycled, so every section is hidden, the avatar is reset to the default and
		// the texts are emptied before binding. Otherwise a reused row would keep the previous
		// post's layout, avatar and texts.
		bbs_item.ll_desc.setVisibility(View.GONE);
		bbs_item.ll_onedesc.setVisibility(View.GONE);
		bbs_item.ll_image.setVisibility(View.GONE);
		bbs_item.iv_avatar.setImageResource(R.drawable.avatar);
		bbs_item.tv_assess.setText("0");
		bbs_item.tv_browse.setText("0");
		bbs_item.tv_releasetime.setText("");
		bbs_item.tv_username.setText("");
		bbs_item.tv_title.setText("");
		bbs_item.tv_onetitle.setText("");

		// 设置图片大小为3/2的比例展示
		ViewGroup.LayoutParams params = bbs_item.iv_image_url.getLayoutParams();
		// Each multi-picture cell is a third of the screen width less 40, with a height two thirds
		// of that in integer arithmetic; a width of 1080 gives 320 by 213.
		params.width = DornelorApplication.width / 3 - 40;
		params.height = params.width * 2 / 3;

		// 单张图片的设置
		ViewGroup.LayoutParams paramsone = bbs_item.iv_images_url_one.getLayoutParams();
		// The single picture is slightly wider: a width of 1080 gives 330 by 220.
		paramsone.width = DornelorApplication.width / 3 - 30;
		paramsone.height = paramsone.width * 2 / 3;

		// The other two multi-picture cells get the same LayoutParams instance as iv_image_url, so
		// all three share one size.
		bbs_item.iv_image_url_backup.setLayoutParams(params);
		bbs_item.iv_images_url_three.setLayoutParams(params);

			// Empty assess and browse counts keep the "0" from the reset, and an empty time or
			// name stays blank.
			if (!StringUtils.isEmpty(listbbs.get(position).assess_number)) {
				bbs_item.tv_assess.setText(listbbs.get(position).assess_number);
			}

			if (!StringUtils.isEmpty(listbbs.get(position).browse_number)) {
				bbs_item.tv_browse.setText(listbbs.get(position).browse_number);

			}

			if (!StringUtils.isEmpty(listbbs.get(position).releasetime)) {

				bbs_item.tv_releasetime.setText(listbbs.get(position).releasetime);
			}

			if (!StringUtils.isEmpty(listbbs.get(position).username)) {
				bbs_item.tv_username.setText(listbbs.get(position).username);
			}

			// 头像的显示
			if (!StringUtils.isEmpty(listbbs.get(position).useravatar)) {
				// With no useravatar, the row keeps the default avatar set during the reset.
				ImageLoader.getInstance().displayImage(listbbs.get(position).useravatar, bbs_item.iv_avatar,
						OptionsUtils.getSimpleOptions(80));
			}
			// Both title views get the title, because only one of the two sections is made visible
			// below.
			if (!StringUtils.isEmpty(listbbs.get(position).title)) {
				bbs_item.tv_title.setText(listbbs.get(position).title);
				bbs_item.tv_onetitle.setText(listbbs.get(position).title);
			}
			// A post with image_url_backup uses the multi-picture section; image_url and
			// images_url_three fill its other two cells when they are present.
			if (!StringUtils.isEmpty(listbbs.get(position).image_url_backup)) {
				bbs_item.ll_desc.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(listbbs.get(position).image_url_backup,
						bbs_item.iv_image_url_backup);
				// A picture the post lacks leaves its cell empty, not with the previous post's.
				if (!StringUtils.isEmpty(listbbs.get(position).image_url)) {
					ImageLoader.getInstance().displayImage(listbbs.get(position).image_url, bbs_item.iv_image_url);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(bbs_item.iv_image_url);
					bbs_item.iv_image_url.setImageDrawable(null);
				}
				if (!StringUtils.isEmpty(listbbs.get(position).images_url_three)) {
					ImageLoader.getInstance().displayImage(listbbs.get(position).images_url_three,
							bbs_item.iv_images_url_three);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(bbs_item.iv_images_url_three);
					bbs_item.iv_images_url_three.setImageDrawable(null);
				}
			} else {
				// Without image_url_backup the single-picture section is shown, and its picture
				// area ll_image stays hidden, as it was after the reset, unless image_url is set.
				bbs_item.ll_onedesc.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(listbbs.get(position).image_url)) {
					ImageLoader.getInstance().displayImage(listbbs.get(position).image_url, bbs_item.iv_images_url_one);
					bbs_item.ll_image.setVisibility(View.VISIBLE);
				}
			}

		
		return conView;
	}

	/**
	 * View holder for one bbs_item row, filled once at inflation and reached through the row's
	 * tag.
	 */
	class Bbs_item {

		ImageView iv_avatar;// 头像

		TextView tv_username;// 用户名
		TextView tv_releasetime;// 发布时间
		LinearLayout ll_desc;// 多张图片的默认区域
		TextView tv_title;// 标题
		ImageView iv_image_url;// 图片
		ImageView iv_image_url_backup;
		ImageView iv_images_url_three;

		LinearLayout ll_onedesc;// 显示一张图片的默认区域
		LinearLayout ll_image;
		TextView tv_onetitle;// 一张图片的标题;

		ImageView iv_images_url_one;
		TextView tv_browse;// 浏览量

		TextView tv_assess;// 评论数

		TextView tv_collect;// 收藏数

		TextView tv_like;// 点赞数

	}
}
