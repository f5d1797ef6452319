/*
 * Shows the signed-in user's profile header and a paged list of that user's products, switchable
 * between original, collect and like tabs. The header is filled from the shared
 * Contact.userInfoBean, which also picks the starting tab. Each product request goes out through
 * homeActivity.pullpost with a fresh params object. Replies come back through Receive, which tags
 * them and posts them to the handler, and the handler parses the JSON and updates the list and the
 * loading footer. initViews must run before initDatas, because initDatas uses lv_personal.
 * setListener must run after both, because it uses views that those two methods look up.
 */
package com.dornelor.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornelor.activity.CertificationActivity;
import com.dornelor.activity.DetailsActivity;
import com.dornelor.activity.R;
import com.dornelor.activity.SettingActivity;
import com.dornelor.adapter.PersonalAdapter;
import com.dornelor.base.fragment.BaseFragment;
import com.dornelor.bean.BannerBean;
import com.dornelor.bean.My_infoBean;
import com.dornelor.bean.PersonalProductsBean;
import com.dornelor.bean.ProductBean;
import com.dornelor.utils.Contact;
import com.dornelor.utils.OptionsUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ListView lv_personal;
	// 头部
	private ImageView iv_avatar, iv_set;
	private RelativeLayout rl_top;
	private TextView tv_name, tv_address, tv_identification, tv_total, tv_original, tv_collect, tv_original_pit, tv_collect_pit,
			tv_like_pit, tv_like;
	private LinearLayout ll_original, ll_collect, ll_like;
	/**
	 * Header inflated in initDatas and added to the list, so every product row's list position is
	 * one more than its index in listdatas.
	 */
	private View headView;
	// 底部布局
	private View buttomView;
	/**
	 * Whether this is visible is the flag onScrollStateChanged reads to decide that more pages may
	 * exist.
	 */
	private RelativeLayout rl_footer;

	/**
	 * 1-based page number of the list request sent last, with 20 items expected per full page.
	 */
	private int page = 1;
	private PersonalProductsBean personalProductsBean;
	private My_infoBean my_infoBean;
	/**
	 * The handler clears and appends to this list in place and then calls notifyDataSetChanged on
	 * personalAdapter.
	 */
	private List<ProductBean> listdatas;
	private PersonalAdapter personalAdapter;

	/**
	 * original 原创 collect 收藏 like 喜欢
	 */
	private String type = "";

	private BannerBean bannerBean;

	private int size;
	/**
	 * Reassigned to a new Message on each Receive call, so it only ever refers to the last reply.
	 */
	private Message msg;



	@Override
	public void ResumeDatas() {

	}

	@Override
	public void initDatas() {
		page = 1;
		// The header is added before setAdapter, which older ListView versions require.
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.personal_header, null);
		iv_avatar = (ImageView) headView.findViewById(R.id.iv_avatar);
		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		tv_address = (TextView) headView.findViewById(R.id.tv_address);
		tv_identification = (TextView) headView.findViewById(R.id.tv_identification);
		tv_total = (TextView) headView.findViewById(R.id.tv_total);
		ll_original = (LinearLayout) headView.findViewById(R.id.ll_original);
		ll_collect = (LinearLayout) headView.findViewById(R.id.ll_collect);
		ll_like = (LinearLayout) headView.findViewById(R.id.ll_like);
		tv_original = (TextView) headView.findViewById(R.id.tv_original);
		tv_collect = (TextView) headView.findViewById(R.id.tv_collect);
		tv_like = (TextView) headView.findViewById(R.id.tv_like);
		tv_like_pit = (TextView) headView.findViewById(R.id.tv_like_pit);
		tv_collect_pit = (TextView) headView.findViewById(R.id.tv_collect_pit);
		tv_original_pit = (TextView) headView.findViewById(R.id.tv_original_pit);
		lv_personal.addHeaderView(headView);

		listdatas = new ArrayList<ProductBean>();
		personalAdapter = new PersonalAdapter(listdatas, getActivity());
		lv_personal.setAdapter(personalAdapter);

		// The footer is only attached when a first-page reply arrives in the handler.
		buttomView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer, null);
		rl_footer = (RelativeLayout) buttomView.findViewById(R.id.rl_footer);

		// 商家信息
		setPersonal();
		// 原创，喜欢等列表
		personalAdapter.setType(type);
		// setPersonal has already set type, so the first request asks for the tab it highlighted,
		// or keeps the initial value when there is no user data.
		getproducts(page, type);

	}

	/**
	 * The new params object is kept in the inherited field, and Receive accepts a list reply only
	 * when homeActivity reports this same object.
	 */
	private void getproducts(int page, String type) {
		params = new RequestParams();
		params.put("page", page);
		params.put("type", type);
		homeActivity.pullpost("user_products", params);
	}

	/**
	 * 设置登录 用户信息
	 */
	private void setPersonal() {
		// Each field is applied only when it is non-empty, so a missing value leaves whatever the
		// layout already shows.
		if (Contact.userInfoBean != null) {
			if(Contact.userInfoBean.data != null){
				// 设置头像
				if (!StringUtils.isEmpty(Contact.userInfoBean.data.avatar)) {
					ImageLoader.getInstance().displayImage(Contact.userInfoBean.data.avatar.trim(), iv_avatar, OptionsUtils.getSimpleOptions(90));
				} else {
					iv_avatar.setImageResource(R.drawable.avatar);
				}
				// 设置姓名
				if (!StringUtils.isEmpty(Contact.userInfoBean.data.name)) {
					tv_name.setText(Contact.userInfoBean.data.name);
					// The sex check ignores case, so "f" and "F" both get the female icon, while
					// any other value, or none at all, gets the male icon.
					if (!StringUtils.isEmpty(Contact.userInfoBean.data.sex) && Contact.userInfoBean.data.sex.toUpperCase().equals("F")) {
						Drawable drawable = getResources().getDrawable(R.drawable.icon_sex_female);
						// setCompoundDrawables draws nothing unless the drawable has bounds, so
						// its minimum size is set first.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv_name.setCompoundDrawables(null, null, drawable, null);
					} else {
						Drawable drawable = getResources().getDrawable(R.drawable.icon_sex_male);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv_name.setCompoundDrawables(null, null, drawable, null);
					}
				}
				// 设置地址
				if (!StringUtils.isEmpty(Contact.userInfoBean.data.address)) {
					tv_address.setText(Contact.userInfoBean.data.address);
				}
				// 设置总额
				if (!StringUtils.isEmpty(Contact.userInfoBean.data.total)) {
					tv_total.setText("￥"+Contact.userInfoBean.data.total);
				}

				// 身份 认证
				if (!StringUtils.isEmpty(Contact.userInfoBean.data.user_type)) {
					String typerz ;
					// Any user_type other than these three falls into the last label, and that
					// label decides the tab layout below.
					if (Contact.userInfoBean.data.user_type.trim().equals("PERSON")) {
						typerz = "个人认证";
					} else if (Contact.userInfoBean.data.user_type.trim().equals("FRIM")) {
						typerz = "企业认证";
					} else if(Contact.userInfoBean.data.user_type.trim().equals("TAOBAO")){
						typerz = "淘宝商家";
					}else{
						typerz = "认证商家";
					}
					// Users with that label get no original tab and start on collect, while the
					// others start on original and also request my_info so the handler can show
					// the original count.
					if (typerz.equals("认证商家")) {
						// 不显示原作
						ll_original.setVisibility(View.GONE);
						// 设置收藏页面为红色
						setred(tv_collect_pit, tv_collect);
						type = "collect";
					} else {
						homeActivity.pullpost("my_info", null);
						// 设置原创页面原创
						setred(tv_original_pit, tv_original);
						type = "original";
					}
					tv_identification.setText(typerz);
				} else {
					// An empty user_type shows the same label but leaves type and the tab colours
					// as they were.
					tv_identification.setText("认证商家");
				}
				// 设置收藏数
				if (!StringUtils.isEmpty(Contact.userInfoBean.data.collection)) {
					tv_collect.setText(Contact.userInfoBean.data.collection);
				}
				// 设置喜欢
				if (!StringUtils.isEmpty(Contact.userInfoBean.data.like)) {
					tv_like.setText(Contact.userInfoBean.data.like);
				}
			}
		}
	}

	/**
	 * Turns both texts of one tab red, and it is called after resetTabColors so the chosen tab
	 * stays highlighted.
	 */
	private void setred(TextView textView_pit, TextView textView) {
		textView_pit.setTextColor(getActivity().getResources().getColor(R.color.red));
		textView.setTextColor(getActivity().getResources().getColor(R.color.red));
	}

	@Override
	public void initViews() {
		// Both the settings icon and the top bar start hidden.
		lv_personal = (ListView) view.findViewById(R.id.lv_personal);
		iv_set = (ImageView) view.findViewById(R.id.iv_set);
		rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
		iv_set.setVisibility(View.GONE);
		rl_top.setVisibility(View.GONE);
	}

	@Override
	public void setContentView() {
		layout = R.layout.fragment_personal;
	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		lv_personal.setOnScrollListener(this);
		iv_set.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		ll_like.setOnClickListener(this);
		ll_original.setOnClickListener(this);
		tv_identification.setOnClickListener(this);
		lv_personal.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_identification:
			// Only the label set for unknown or missing user types opens the certification screen.
			if (tv_identification.getText().toString().equals("认证商家")) {
				homeActivity.Jump(CertificationActivity.class);
			}
			break;
		case R.id.iv_set:
			homeActivity.Jump(SettingActivity.class);
			break;
		// 原创
		case R.id.ll_original:
			// The footer comes off before page 1 is asked for again, so the handler can attach
			// exactly one footer again.
			lv_personal.removeFooterView(buttomView);
			page = 1;
			type = "original";
			// This resets all tab colours, so it has to run before setred or the new tab would
			// lose its highlight.
			resetTabColors();
			personalAdapter.setType(type);
			getproducts(page, type);
			setred(tv_original_pit, tv_original);
			break;
		// 收藏
		case R.id.ll_collect:
			lv_personal.removeFooterView(buttomView);
			page = 1;
			type = "collect";
			personalAdapter.setType(type);
			getproducts(page, type);
			resetTabColors();
			setred(tv_collect_pit, tv_collect);

			break;
		// 喜欢
		case R.id.ll_like:
			lv_personal.removeFooterView(buttomView);
			page = 1;
			type = "like";
			getproducts(page, type);
			personalAdapter.setType(type);
			resetTabColors();
			setred(tv_like_pit, tv_like);
			break;
		}
	}

	/**
	 * Puts all three tabs back to their normal colours, with the counts in one colour and the
	 * labels in another.
	 */
	private void resetTabColors() {
		tv_like_pit.setTextColor(getResources().getColor(R.color.txt333));
		tv_like.setTextColor(getResources().getColor(R.color.txt9D));
		tv_original_pit.setTextColor(getResources().getColor(R.color.txt333));
		tv_original.setTextColor(getResources().getColor(R.color.txt9D));
		tv_collect_pit.setTextColor(getResources().getColor(R.color.txt333));
		tv_collect.setTextColor(getResources().getColor(R.color.txt9D));
	}

	/**
	 * 1 作品列表数据 2 我的信息（原创数）
	 */
	private Handler handler = new Handler() {
		// what 1 is a product page and what 2 is my_info, and any other value falls through with
		// no effect.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				personalProductsBean = JSONObject.parseObject(msg.obj.toString(), PersonalProductsBean.class);
				// The first page replaces the list and re-adds the footer; tab clicks remove it
				// beforehand and Receive drops replies to replaced requests, so only one footer is
				// ever attached.
				if (page == 1) {
					listdatas.clear();
					// A first page also scrolls the list back to the top.
					lv_personal.setSelection(0);
					lv_personal.addFooterView(buttomView);
					rl_footer.setVisibility(View.VISIBLE);
				}
				if (personalProductsBean != null && personalProductsBean.code == 0 && personalProductsBean.data!=null) {
					listdatas.addAll(personalProductsBean.data);
					// A page with fewer than 20 items, or a failed or empty reply, is taken as the
					// last page, so the footer goes and further loading stops.
					if (personalProductsBean.data.size() < 20) {
						lv_personal.removeFooterView(buttomView);
						rl_footer.setVisibility(View.GONE);
					}
				} else {
					lv_personal.removeFooterView(buttomView);
					rl_footer.setVisibility(View.GONE);
				}
				personalAdapter.notifyDataSetChanged();
				break;
			case 2:
				// Only original_size is used from this reply, and it replaces the count on the
				// original tab.
				my_infoBean = JSONObject.parseObject(msg.obj.toString(),My_infoBean.class);
				if(my_infoBean != null && !StringUtils.isEmpty(my_infoBean.original_size)){
					tv_original.setText(my_infoBean.original_size);
				}
				break;
			}
		};
	};

	@Override
	public void Receive(String requestname, String response) {
		// Request names other than the two below leave what at 0, and the handler ignores that
		// message; so does a reply to a list request that a newer one has replaced, such as the
		// previous tab's next page after a tab click.
		msg = new Message();
		if (requestname.equals("user_products") && homeActivity.receivedParams == params) {
			msg.what = 1;
		}else if(requestname.equals("my_info")){
			msg.what = 2;
		}
		msg.obj = response;
		handler.sendMessage(msg);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
		// Loading starts only when scrolling stops with the last row visible and the footer shown,
		// which means the last page has not been reached yet.
		if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == view.getCount() - 1) && (rl_footer.getVisibility() == View.VISIBLE)) {// 已经到底
			// The 150 ms delay lets the check run after the current scroll callback has finished.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only once the page asked for last has come in full: a second stop before its
					// reply asks for nothing.
					if (listdatas.size() == page * 20) {
						page++;
						getproducts(page, type);
					}
				}
			}, 150);
		}
	}

	/**
	 * view 本身ListView
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int y = 0;
		View firstChild = view.getChildAt(0);
		if (firstChild != null) {
			int headerIndex = view.getFirstVisiblePosition(); // 获取屏幕顶端第一个可显示的位置
			int top = firstChild.getTop();
			// y estimates how far the list has scrolled, using the first visible row's height.
			// With a 200 px row at position 1 and top -50, y = 50 + 200 = 250, giving alpha 0.625.
			y = -top + firstChild.getHeight() * headerIndex;
			rl_top.setAlpha((float) y / 400);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Position 0 is the header. Positions past listdatas.size() are the footer, so only real
		// rows open details, at index position - 1.
		if(position == 0){
			return;
		}
		if (position <= listdatas.size()) {
			intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("product_id", listdatas.get(position-1).id);
			homeActivity.Jump(intent);
		}
	}
}
