/*
 * Shows an author's profile header and a paged list of their products. The profile fields come
 * from the launching Intent's extras and are shown without any request. Products are fetched page
 * by page through pullpost under the name "author". OnReceive hands each response to a Handler
 * that parses it and appends the items to the list the adapter shares. When scrolling stops at the
 * bottom while the loading footer is still visible, the next page is requested, and tapping a
 * product row opens its details.
 */
package com.dornelor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornelor.adapter.AuthorAdapter;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.bean.AuthorBean;
import com.dornelor.bean.ProductBean;
import com.dornelor.utils.OptionsUtils;

import java.util.ArrayList;
import java.util.List;

public class AuthorActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/** 作者头像 */
	private ImageView iv_avatar;
	/** 作者名称 */
	private TextView tv_name;
	/** 作者所在地 */
	private TextView tv_address;
	/** 作者认证 */
	private TextView tv_identification;
	/** 作者总收入 */
	private TextView tv_total;
	/** 原创作品数量 */
	private TextView tv_original;
	/**
	 * Holds the last parsed page response and is replaced on every "author" reply.
	 */
	private AuthorBean authorBean;
	private AuthorAdapter authorAdapter;
	/**
	 * Backing list shared with authorAdapter. Pages are appended in arrival order, so list index i
	 * sits at ListView position i + 1, because the header occupies position 0.
	 */
	private List<ProductBean> listdatas;
	private String user_id;
	private String user_avatar;
	private String user_address;
	private String user_name;
	private String user_type;
	private String total_amount;
	private View headView;
	private ImageButton ibtn_left;
	private ImageButton ibtn_right;
	private TextView tv_title;
	private ListView lv_author;
	/** 加载页 */
	private View buttomView;
	/**
	 * Its visibility serves as the "more pages remain" flag that onScrollStateChanged checks.
	 */
	private RelativeLayout rl_footer;
	/** 上滑分页 */
	private int page = 1;

	@Override
	public void OnReceive(String requestname, String response) {
		// Any request name other than "author" leaves what at 0, which the handler ignores.
		msg = new Message();
		if (requestname.equals("author"))
			msg.what = 1;
		msg.obj = response;
		handler.sendMessage(msg);
	}

	private Message msg;
	/**
	 * Built when the activity is constructed, so handleMessage runs on that thread, not on
	 * whatever thread called OnReceive.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				authorBean = JSONObject.parseObject(msg.obj.toString(),
						AuthorBean.class);
				if (authorBean != null && authorBean.data != null
						&& authorBean.code == 0) {
					tv_original.setText(Html.fromHtml("原创作品共  "
							+ "<font color=\"#fd4161\">" + authorBean.size
							+ "</font> 个"));
					listdatas.addAll(authorBean.data);
					// A page shorter than 20 items is taken as the last one, and hiding and
					// removing the footer stops further loads. For example, page 1 returns 20
					// items and the footer stays; page 2 returns 7, the list holds 27 and paging
					// ends.
					if (authorBean.data.size() < 20) {
						rl_footer.setVisibility(View.GONE);
						lv_author.removeFooterView(buttomView);
					}
				} else {
					// A failed or empty reply also ends paging, so scrolling cannot ask for more
					// after a bad page.
					rl_footer.setVisibility(View.GONE);
					lv_author.removeFooterView(buttomView);
				}
				// Runs on both branches so the list shows whatever has been appended so far.
				authorAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void ResumeDatas() {

	}

	/**
	 * Relies on initViews having run first, since it uses lv_author and the header views.
	 */
	@Override
	public void initDatas() {
		user_id = getIntent().getStringExtra("user_id");
		user_avatar = getIntent().getStringExtra("user_avatar");
		user_address = getIntent().getStringExtra("user_address");
		user_name = getIntent().getStringExtra("user_name");
		user_type = getIntent().getStringExtra("user_type");
		total_amount = getIntent().getStringExtra("total_amount");
		listdatas = new ArrayList<ProductBean>();
		authorAdapter = new AuthorAdapter(listdatas, this);
		lv_author.setAdapter(authorAdapter);
		ibtn_left.setImageResource(R.drawable.back);
		if (!StringUtils.isEmpty(user_avatar)) {
			ImageLoader.getInstance().displayImage(user_avatar.trim(),
					iv_avatar, OptionsUtils.getSimpleOptions(90));
		} else
			iv_avatar.setImageResource(R.drawable.avatar);
		if (!StringUtils.isEmpty(user_address)) {
			tv_address.setText(user_address);
		}
		if (!StringUtils.isEmpty(user_type)) {
			// Unrecognised type values leave the label blank rather than showing the raw value.
			String type = "";
			if (user_type.trim().equals("PERSON"))
				type = "个人认证";
			if (user_type.trim().equals("FRIM"))
				type = "企业认证";
			if (user_type.trim().equals("TAOBAO"))
				type = "淘宝商家";
			tv_identification.setText(type);
		}
		if (!StringUtils.isEmpty(total_amount)) {
			tv_total.setText("收入￥" + total_amount);
		}
		if (!StringUtils.isEmpty(user_name)) {
			tv_name.setText(user_name);
			tv_title.setText(user_name + "主页");
		} else
			tv_title.setText("示例网作者主页");
		// Loads page 1; later pages are requested only from onScrollStateChanged.
		getauthorproducts(page, user_id);
	}

	/**
	 * The page parameter shadows the field, so callers pass the page number explicitly.
	 */
	private void getauthorproducts(int page, String user_id) {
		params = new RequestParams();
		params.put("user_id", user_id);
		params.put("page", page);
		pullpost("author", params);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_author = (ListView) findViewById(R.id.lv_author);
		// The header is added before the footer and before the adapter is set, so it takes
		// position 0.
		headView = LayoutInflater.from(this).inflate(R.layout.author_header,
				null);
		iv_avatar = (ImageView) headView.findViewById(R.id.iv_avatar);
		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		tv_address = (TextView) headView.findViewById(R.id.tv_address);
		tv_identification = (TextView) headView
				.findViewById(R.id.tv_identification);
		tv_total = (TextView) headView.findViewById(R.id.tv_total);
		tv_original = (TextView) headView
				.findViewById(R.id.tv_original);
		lv_author.addHeaderView(headView);
		buttomView = LayoutInflater.from(this).inflate(R.layout.loading_footer,
				null);
		rl_footer = (RelativeLayout) buttomView.findViewById(R.id.rl_footer);
		lv_author.addFooterView(buttomView);
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_author);
	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
		lv_author.setOnItemClickListener(this);
		lv_author.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
		// Triggers only when scrolling has stopped, the last row (the footer) is in view, and no
		// short page has hidden the footer yet.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& rl_footer.getVisibility() == View.VISIBLE) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The field is incremented when the delayed task runs, just before the
					// request, so each trigger asks for the page after the last one requested.
					++page;
					getauthorproducts(page, user_id);
				}
			}, 150);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and positions past listdatas.size() are the footer. For
		// example, with 20 products, positions 1 to 20 map to indices 0 to 19 and position 21 is
		// ignored.
		if (position != 0 && position <= listdatas.size()) {
			intent = new Intent(this, DetailsActivity.class);
			intent.putExtra("product_id", listdatas.get(position - 1).id);
			Jump(intent);
		}
	}
}
