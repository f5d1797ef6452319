/*
 * Shows a home screen made of a looping banner gallery with dot indicators, a promotion header, a
 * paged product list and a version-update popup. Requests go out through homeActivity; each reply
 * comes back to Receive, which tags it by request name and passes it to handler, where
 * handleMessage parses the JSON into a bean and updates the views. The fields page, params, size
 * and listdatas are shared by the request senders, the reply handler and the scroll and click
 * callbacks. The code needs initViews before initDatas and initDatas before setListener, since
 * each uses views the one before it creates.
 */
package com.dornelor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornelor.activity.CertificationActivity;
import com.dornelor.activity.DetailsActivity;
import com.dornelor.activity.InviteActivity;
import com.dornelor.activity.LoginActivity;
import com.dornelor.activity.PromotionActivity;
import com.dornelor.activity.R;
import com.dornelor.activity.SettingActivity;
import com.dornelor.adapter.BannerAdapter;
import com.dornelor.adapter.SelectedAdapter;
import com.dornelor.base.activity.DornelorApplication;
import com.dornelor.base.fragment.BaseFragment;
import com.dornelor.bean.BannerBean;
import com.dornelor.bean.ProductBean;
import com.dornelor.bean.SelectedproductsBean;
import com.dornelor.bean.VersionBean;
import com.dornelor.service.DownloadService;
import com.dornelor.utils.Contact;
import com.dornelor.view.GalleryFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll and list-item callbacks come to this object itself, and so do clicks on the settings
 * button, the promotion frame and the popup buttons.
 */
public class SelectedFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private SwipeRefreshLayout srl_selected;
	private ListView lv_selected;
	private SelectedAdapter selectedAdapter;
	private ImageButton ibtn_left, ibtn_right;
	private TextView tv_title;
	private BannerAdapter bannerAdapter;
	/**
	 * Rebuilt on every Receive call and handed to handler.
	 */
	private Message msg;
	/**
	 * One-based number of the product page last requested, reset to 1 by initDatas and by a
	 * refresh; the paging checks take each full page to hold 12 items.
	 */
	private int page = 1;
	private GalleryFlow gy_banner;
	private LinearLayout ll_dot;
	private List<ImageView> listviews;
	private ImageView iv_select, iv_select_bg;
	private TextView tv_selectprice, tv_selectttitle, tv_prompt, tv_version;

	private PopupWindow updateWindow;
	private View headView, buttomView;
	private RelativeLayout rl_footer;

	private Button btn_cancel, btn_ok;

	private FrameLayout fl_promotion;

	private BannerBean bannerBean;
	private SelectedproductsBean selectedproductsBean;
	private VersionBean versionBean;
	private List<ProductBean> listdatas;
	private CategoryFragment categoryFragment;

	/**
	 * Number of banners in the last banner reply; gallery positions are taken modulo this value to
	 * find the banner index, and it stays 0 until a reply with data arrives.
	 */
	private int size;

	@Override
	public void onPause() {
		super.onPause();

	};

	@Override
	public void ResumeDatas() {

	}

	/**
	 * Lights only the dot at postion % size. For example, with 3 banners the starting selection
	 * 2147483647 / 3 = 715827882 lights dot 0.
	 */
	private void setdot(int postion) {
		int len = listviews.size();
		for (int i = 0; i < len; i++) {
			if (i == postion % size) {
				listviews.get(i).setBackgroundResource(R.drawable.dot_red);
			} else {
				listviews.get(i).setBackgroundResource(R.drawable.dot_gary);
			}
		}
	}

	/**
	 * Rebuilds the dot row with one dot per banner, clearing the old dots first so a second banner
	 * reply, as after a refresh, does not stack extra rows.
	 */
	private void adddot() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels.
		params.setMargins(2, 3, 2, 3);
		ll_dot.removeAllViews();
		listviews = new ArrayList<ImageView>();
		for (int i = 0; i < size; i++) {
			ImageView mImageView = new ImageView(getActivity());
			mImageView.setLayoutParams(params);
			if (i == 0) {
				// The first dot starts highlighted; the gallery's selection then lights its own.
				mImageView.setBackgroundResource(R.drawable.dot_red);
			} else {
				mImageView.setBackgroundResource(R.drawable.dot_gary);
			}
			listviews.add(mImageView);
			ll_dot.addView(mImageView);
		}
	}

	@Override
	public void initDatas() {

		homeActivity.post("getbanners", params);
		page = 1;
		ibtn_left.setImageResource(R.drawable.setting);
		listdatas = new ArrayList<ProductBean>();
		// The adapter holds the same listdatas list that case 2 of handler clears and fills before
		// calling notifyDataSetChanged.
		selectedAdapter = new SelectedAdapter(listdatas, getActivity());

		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.top_item, null);
		gy_banner = (GalleryFlow) headView.findViewById(R.id.gy_banner);
		ll_dot = (LinearLayout) headView.findViewById(R.id.ll_dot);
		iv_select = (ImageView) headView.findViewById(R.id.iv_select);
		iv_select_bg = (ImageView) headView.findViewById(R.id.iv_select_bg);
		tv_selectttitle = (TextView) headView.findViewById(R.id.tv_selectttitle);
		tv_selectprice = (TextView) headView.findViewById(R.id.tv_selectprice);
		fl_promotion = (FrameLayout) headView.findViewById(R.id.fl_promotion);
		fl_promotion.setVisibility(View.GONE);

		// The header goes in before setAdapter, and it takes list position 0, so products start at
		// position 1 (see onItemClick).
		lv_selected.addHeaderView(headView);
		lv_selected.setAdapter(selectedAdapter);

		// The footer is only inflated here; case 2 of handler attaches it when the first page
		// comes back.
		buttomView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_footer, null);
		rl_footer = (RelativeLayout) buttomView.findViewById(R.id.rl_footer);
		categoryFragment = new CategoryFragment();
		getselected(page);
		homeActivity.pullpost("version", null);
		// Besides the update popup, this creates btn_ok and btn_cancel, which setListener needs.
		initUpdateWindow();

	}

	/**
	 * 获取精选购信息
	 */
	private void getselected(int page) {
		// Each call stores a new RequestParams object in params; Receive compares it by identity
		// with homeActivity.receivedParams to accept only the reply to the newest request.
		params = new RequestParams();
		params.put("page", page);
		homeActivity.pullpost("getselectedproducts", params);
	}

	@Override
	public void initViews() {

		srl_selected = (SwipeRefreshLayout) view
				.findViewById(R.id.srl_selected);
		lv_selected = (ListView) view.findViewById(R.id.lv_selected);
		ibtn_left = (ImageButton) view.findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) view.findViewById(R.id.ibtn_right);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

	}

	@Override
	public void setContentView() {

		layout = R.layout.fragment_selected;

	}

	@Override
	public void setDatas() {

		// Scales the spinner and sets its end position 250 pixels from the top.
		srl_selected
				.setProgressViewEndTarget(true, 250);
		srl_selected.setColorSchemeResources(
				android.R.color.holo_orange_light, R.color.red);

	}

	@Override
	public void setListener() {

		srl_selected.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Waits 2 seconds, then asks again for banners and page 1; the spinner stops as
				// soon as the requests are sent, not when their replies arrive.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 更新数据
						// 更新完后调用该方法结束刷新
						homeActivity.pullpost("getbanners", params);
						lv_selected.removeFooterView(buttomView);
						page = 1;
						getselected(page);
						srl_selected.setRefreshing(false);
					}
				}, 2000);

			}
		});

		lv_selected.setOnScrollListener(this);
		lv_selected.setOnItemClickListener(this);

		ibtn_left.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		fl_promotion.setOnClickListener(this);

		// While a finger is down or moving on the gallery, swipe refresh is off, so a sideways
		// drag cannot start a refresh; returning false lets the gallery still get the event.
		gy_banner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					srl_selected.setEnabled(true);
					break;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					srl_selected.setEnabled(false);
					break;

				}
				return false;
			}
		});

		gy_banner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						setdot(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		gy_banner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("position==>", position + "");
				// The banner's type picks the target: INVITE, CATEGORY or PRODUCT; any other type
				// does nothing.
				if (bannerBean.data.get(position % size).type.equals("INVITE")) {
					// A logged-in COMMON user goes to certification and any other user type to the
					// invite screen; with no user info a toast asks for login and the login screen
					// opens.
					if (Contact.userInfoBean != null
							&& Contact.userInfoBean.data != null) {
						if (Contact.userInfoBean.data.user_type
								.equals("COMMON")) {
							homeActivity.Jump(CertificationActivity.class);
						} else {
							homeActivity.Jump(InviteActivity.class);
						}
					} else {
						ToastUtils.show(getActivity(), "请先登录");
						homeActivity.Jump(LoginActivity.class);
					}
				} else if (bannerBean.data.get(position % size).type
						.equals("CATEGORY")) {
					/**
					 * 跳转至分类
					 * 
					 */
					Contact.Category_id = bannerBean.data.get(position % size).obj_id;
					// The category id is put in the shared Contact field before the category
					// fragment is swapped in.
					homeActivity.setReplace(categoryFragment);
					homeActivity.setcategory();
				} else if (bannerBean.data.get(position % size).type
						.equals("PRODUCT")) {
					intent = new Intent(getActivity(), DetailsActivity.class);
					intent.putExtra("product_id",
							bannerBean.data.get(position % size).obj_id);
					homeActivity.Jump(intent);
				}
			}
		});


	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ibtn_left:
			homeActivity.Jump(SettingActivity.class);
			break;

		case R.id.fl_promotion:
			intent = new Intent(getActivity(), PromotionActivity.class);
			// Opens the promotion only when the banner reply carried a select entry with a
			// non-empty id; otherwise the click does nothing.
			if (bannerBean != null && bannerBean.select != null
					&& !StringUtils.isEmpty(bannerBean.select.id)) {
				intent.putExtra("id", bannerBean.select.id);
				homeActivity.Jump(intent);
			}
			break;

		case R.id.btn_ok:
			// Starts the download service, then closes the popup.
			homeActivity.startService(new Intent(getActivity(),
					DownloadService.class));
			ToastUtils.show(getActivity(), "下载中...");
			dismissUpdateWindow();
			break;

		case R.id.btn_cancel:
			dismissUpdateWindow();
			break;
		}

	}

	/**
	 * Created with the fragment, so it handles messages on the looper of the thread that built the
	 * fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				bannerBean = JSONObject.parseObject(msg.obj.toString(),
						BannerBean.class);
				if (bannerBean != null) {
					// The promotion frame is shown for any parsed banner reply, even one without a
					// select entry.
					fl_promotion.setVisibility(View.VISIBLE);
					if (bannerBean.select != null) {
						ViewGroup.LayoutParams layoutParams = iv_select.getLayoutParams();
						layoutParams.width = DornelorApplication.width;
						// Keeps a 16:9 shape, using integer division: a width of 1080 gives 1080 *
						// 9 / 16 = 607.
						layoutParams.height = layoutParams.width * 9 / 16;
						if (!StringUtils.isEmpty(bannerBean.select.pic_address)) {
							ImageLoader.getInstance().displayImage(
									bannerBean.select.pic_address, iv_select);
						}
						if (!StringUtils.isEmpty(bannerBean.select.title)) {
							tv_selectttitle.setText(bannerBean.select.title);
						}
						if (!StringUtils.isEmpty(bannerBean.select.price)) {
							tv_selectprice.setText(bannerBean.select.price
									+ "元促销中");
						}
					}
					if (bannerBean.data != null) {
						size = bannerBean.data.size();
						bannerAdapter = new BannerAdapter(getActivity(),
								bannerBean.data, size);
						gy_banner.setAdapter(bannerAdapter);
						adddot();
						// The gallery starts far from position 0, once the dots are there to light;
						// no banners leave nothing to select.
						if (size > 0)
							gy_banner.setSelection(Integer.MAX_VALUE / size);
					}
				}
				break;

			case 2:
				selectedproductsBean = JSONObject.parseObject(msg.obj
						.toString(), SelectedproductsBean.class);
				// The first page replaces the list and puts the loading footer back, since an
				// earlier short page or a failed reply may have removed it. The refresh removes it
				// first, so only one copy is ever attached.
				if (page == 1) {
					listdatas.clear();

					lv_selected.addFooterView(buttomView);
					rl_footer.setVisibility(View.VISIBLE);
				}
				if (selectedproductsBean != null
						&& selectedproductsBean.code.equals("0")
						&& selectedproductsBean.data != null) {

					listdatas.addAll(selectedproductsBean.data);
					// A page of fewer than 12 items is the last one, so the footer goes and
					// scrolling to the end asks for no more; a page of exactly 12 keeps it.
					if (selectedproductsBean.data.size() < 12) {
						rl_footer.setVisibility(View.GONE);
						lv_selected.removeFooterView(buttomView);
					}
				} else {
					// A failed reply (code other than "0" or no data) also removes the footer,
					// which ends paging until a refresh.
					lv_selected.removeFooterView(buttomView);
					rl_footer.setVisibility(View.GONE);
				}
				selectedAdapter.notifyDataSetChanged();
				break;

			case 3:
				versionBean = JSONObject
						.parseObject(msg.obj.toString(), VersionBean.class);

				if (versionBean != null) {
					tv_version.setText("版本：" + versionBean.version);
					if (!StringUtils.isEmpty(versionBean.prompt)) {
						tv_prompt.setText(versionBean.prompt);
					}

					// The popup shows only when the stored version string parses to a float lower
					// than the server's; for example "1.2" against 1.3 shows it at the bottom of
					// the window.
					if (!StringUtils.isEmpty(Contact.version)
							&& Float.valueOf(Contact.version) < versionBean.version) {

						if (updateWindow != null) {
							updateWindow.showAtLocation(homeActivity
									.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
						}

					}
				}
				break;
			}
		}
	};

	@Override
	public void Receive(String requestname, String response) {
		// Each response is passed to handler, so parsing and view updates run in handleMessage on
		// the handler's thread. An unknown request name leaves what at 0, which no case handles; so
		// does a reply to a page that a newer request, such as a refresh, has replaced.
		msg = new Message();
		if (requestname.equals("getbanners")) {
			msg.what = 1;
		} else if (requestname.equals("getselectedproducts") && homeActivity.receivedParams == params) {
			msg.what = 2;
		} else if (requestname.equals("version")) {
			msg.what = 3;
		}

		msg.obj = response;
		handler.sendMessage(msg);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
		// Acts when scrolling stops with the last item in view, which is the footer while it is
		// attached.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (rl_footer.getVisibility() == View.VISIBLE) {
				// The footer is visible only while more pages are expected; the next request runs
				// 150 ms later.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Only once the page asked for last has come in full: a second stop before
						// its reply asks for nothing.
						if (listdatas.size() == page * 12) {
							// For example, after page 2 the list holds 24 items, 24 == 2 * 12, so
							// page 3 is requested.
							page++;
							getselected(page);
						}
					}
				}, 150);

			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and listdatas.size() + 1 is the footer; with 3 products,
		// positions 1 to 3 open listdatas[0] to listdatas[2] and position 4 does nothing.
		if (position != 0 && position != listdatas.size() + 1) {
			intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("product_id", listdatas.get(position - 1).id);
			homeActivity.Jump(intent);
		}
	}

	/**
	 * Builds the update popup once, full width and as tall as its content, and focusable so it
	 * takes focus while shown; case 3 of handler fills its text and shows it.
	 */
	private void initUpdateWindow() {
		View moreView = getActivity().getLayoutInflater().inflate(
				R.layout.update, null, false);
		updateWindow = new PopupWindow(moreView);

		updateWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		updateWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		updateWindow.setFocusable(true);

		tv_version = (TextView) moreView.findViewById(R.id.tv_version);
		tv_prompt = (TextView) moreView.findViewById(R.id.tv_prompt);
		btn_ok = (Button) moreView.findViewById(R.id.btn_ok);
		btn_cancel = (Button) moreView.findViewById(R.id.btn_cancel);

		// Returns false, so touches on the popup content are not consumed here.
		moreView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Closes the popup if it was built.
	 */
	private void dismissUpdateWindow() {
		if (updateWindow != null) {
			updateWindow.dismiss();
		}
	}


}
