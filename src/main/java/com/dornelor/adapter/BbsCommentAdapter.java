/*
 * Binds BbsCommentsBean.Data entries to comment rows that show an avatar, a user name, the comment
 * text and a time. getView either inflates bbs_comment_item and caches its four child views in a
 * Bbs_Comment_item holder through setTag, or reuses the holder of a recycled row. It then resets
 * each view and fills only the fields the entry has.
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
import com.dornelor.bean.BbsCommentsBean;
import com.dornelor.utils.OptionsUtils;

import java.util.List;

public class BbsCommentAdapter extends BaseAdapter {

	/**
	 * Read by reference on each call; every position passed to getView must be a valid index into
	 * it.
	 */
	private List<BbsCommentsBean.Data> listdatas;
	private Context context;

	public BbsCommentAdapter(List<BbsCommentsBean.Data> listdatas,
			Context context) {
		this.listdatas = listdatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the comment entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder is stored as the row's tag, so recycled rows reuse these references instead of
	 * calling findViewById again.
	 */
	class Bbs_Comment_item {
		ImageView iv_avatar;
		TextView tv_username, tv_comment, tv_commenttime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Bbs_Comment_item bbs_Comment_item = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbs_comment_item, null);
			bbs_Comment_item = new Bbs_Comment_item();
			bbs_Comment_item.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			bbs_Comment_item.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			bbs_Comment_item.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			bbs_Comment_item.tv_commenttime = (TextView) convertView
					.findViewById(R.id.tv_commenttime);
			convertView.setTag(bbs_Comment_item);
		} else {
			bbs_Comment_item = (Bbs_Comment_item) convertView.getTag();
		}

		// Resets the avatar to the default drawable and empties the texts on every bind. Without
		// this, a recycled row keeps another user's image while the new one loads, or another
		// comment's name, text or time where this one has none.
		bbs_Comment_item.iv_avatar.setImageResource(R.drawable.avatar);
		bbs_Comment_item.tv_commenttime.setText("");
		bbs_Comment_item.tv_comment.setText("");
		bbs_Comment_item.tv_username.setText("");
		// Each field is set only when StringUtils.isEmpty reports it non-empty, so a missing value
		// leaves the blank that was set just above.
		if (!StringUtils.isEmpty(listdatas.get(position).commenttime)) {
			bbs_Comment_item.tv_commenttime
					.setText(listdatas.get(position).commenttime);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).comment)) {
			bbs_Comment_item.tv_comment
					.setText(listdatas.get(position).comment);
		}
		if (!StringUtils.isEmpty(listdatas.get(position).username)) {
			bbs_Comment_item.tv_username
					.setText(listdatas.get(position).username);
		}
		// Loads with the display options from OptionsUtils.getSimpleOptions(80). The default
		// drawable set above shows until this load finishes, and it stays when useravatar is
		// empty.
		if (!StringUtils.isEmpty(listdatas.get(position).useravatar)) {
			ImageLoader.getInstance().displayImage(
					listdatas.get(position).useravatar,
					bbs_Comment_item.iv_avatar,
					OptionsUtils.getSimpleOptions(80));
		}

		return convertView;
	}

}
