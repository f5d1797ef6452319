/*
 * Shows forum posts in a pull-to-refresh list with a keyword box and two tabs, loading them 20 at
 * a time through HomeActivity. Every request goes through search(), which records the keyword and
 * order and posts a fresh RequestParams; the reply comes back through Receive, which forwards it
 * to handler, and handler parses it, rebuilds the adapter on page 1 and appends rows. The footer's
 * visibility marks whether another page may exist, and stopping the scroll on it while visible
 * asks for the next page. Tabs, keyword search and pull-to-refresh all restart from page 1.
 */
package com.dornelor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.dornelor.activity.BbsDetailsActivity;
import com.dornelor.activity.R;
import com.dornelor.adapter.SearchBbsAdapter;
import com.dornelor.base.fragment.BaseFragment;
import com.dornelor.bean.BbsBean;
import com.dornelor.bean.SearchBbsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区
 */
public class BbsFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private TextView tv_new;
	private TextView tv_recom;
	private SwipeRefreshLayout srl_bbss;
	private ListView lv_bbss;
	private RelativeLayout rl_footer;
	private EditText et_search;
	private Message msg;
	/**
	 * Footer row inflated once in initDatas; every page-1 reply attaches it to the list and a
	 * short or failed reply detaches it.
	 */
	private View buttomView;

	/**
	 * Rows behind the adapter; cleared only when a page-1 reply arrives, so old rows stay on
	 * screen while a new search is pending.
	 */
	private List<BbsBean> listbbs;
	private SearchBbsBean searchBbsBean;
	private SearchBbsAdapter searchBbsAdapter;
	/**
	 * Last page requested, starting at 1; with 20 posts per page, page * 20 equals the row count
	 * once every page so far came in full.
	 */
	private int page = 1;
	/**
	 * Keyword of the last request, null when none, reused by refresh and paging.
	 */
	private String search;
	/**
	 * Sort key of the last request: "browse_number" for the hot tab, null for the newest tab;
	 * keyword search and refresh keep it.
	 */
	private String order_by;

	@Override
	public void ResumeDatas() {
	}

	@SuppressLint("NewApi")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// On page 1 the list is emptied and a new adapter and footer installed before rows
				// are added, and the refresh spinner stops here.
				searchBbsBean = JSONObject.parseObject(msg.obj.toString(), SearchBbsBean.class);
				if (page == 1) {
					listbbs.clear();
					rl_footer.setVisibility(View.VISIBLE);

					searchBbsAdapter = new SearchBbsAdapter(listbbs, getActivity());
					lv_bbss.setAdapter(searchBbsAdapter);
					lv_bbss.addFooterView(buttomView);
					srl_bbss.setRefreshing(false);
				}

				if (searchBbsBean != null && searchBbsBean.code == 0 && searchBbsBean.data != null) {
					listbbs.addAll(searchBbsBean.data);
					// A page shorter than 20 is the last one; hiding the footer also stops
					// onScrollStateChanged from asking for more. Example: 13 posts on page 2 give
					// 33 rows and no footer.
					if (searchBbsBean.data.size() < 20) {
						rl_footer.setVisibility(View.GONE);
						lv_bbss.removeFooterView(buttomView);
					}
				} else {
					// A failed or empty reply ends paging the same way.
					rl_footer.setVisibility(View.GONE);
					lv_bbss.removeFooterView(buttomView);
				}
				// The adapter exists here because the first request made is page 1, whose reply
				// creates it.
				searchBbsAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initDatas() {
		page = 1;

		listbbs = new ArrayList<BbsBean>();
		buttomView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer, null);
		rl_footer = (RelativeLayout) buttomView.findViewById(R.id.rl_footer);
		search(page, null, "browse_number");// 搜索
	}

	/**
	 * Builds a new RequestParams on every call; Receive compares it by reference with the params
	 * HomeActivity reports for the reply.
	 */
	private void search(int page, String search, String order_by) {
		this.search = search;
		this.order_by = order_by;
		params = new RequestParams();
		params.put("page", page);
		params.put("search", search);
		params.put("order_by", order_by);
		homeActivity.pullpost("searchbbs", params);//获取论坛信息
	}

	@Override
	public void initViews() {
		et_search = (EditText) view.findViewById(R.id.et_search);
		tv_new = (TextView) view.findViewById(R.id.tv_new);
		tv_recom = (TextView) view.findViewById(R.id.tv_recom);
		srl_bbss = (SwipeRefreshLayout) view.findViewById(R.id.srl_bbss);
		lv_bbss = (ListView) view.findViewById(R.id.lv_bbss);
	}

	@Override
	public void setContentView() {
		layout = R.layout.fragment_bbs;
	}

	@Override
	public void setDatas() {

		srl_bbss.setProgressViewEndTarget(true, 250);
		srl_bbss.setColorSchemeResources(android.R.color.holo_orange_light, R.color.red);
	}

	@Override
	public void setListener() {
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the search key or a hardware Enter; returning false leaves the editor's
				// default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (!StringUtils.isEmpty(et_search.getText().toString())) {
						page = 1;
						selectTab(tv_new);
						// Removed before each page-1 search because the page-1 reply adds it back;
						// without this it would be attached twice.
						lv_bbss.removeFooterView(buttomView);
						// 搜索
						search(page, et_search.getText().toString(), order_by);
						homeActivity.hideSoftInput(et_search);
					} else {
						ToastUtils.show(getActivity(), "搜索关键字不能为空！");
					}
				}

				return false;
			}
		});

		srl_bbss.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads after a 2-second delay, repeating the last keyword and order; the
				// spinner keeps turning until the reply's handler stops it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						page = 1;
						lv_bbss.removeFooterView(buttomView);
						search(page, search, order_by);
					}
				}, 2000);
			}
		});
		tv_new.setOnClickListener(this);
		tv_recom.setOnClickListener(this);
		lv_bbss.setOnScrollListener(this);
		lv_bbss.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_recom:
			selectTab(tv_recom);
			page = 1;
			et_search.setText("");
			lv_bbss.removeFooterView(buttomView);
			// Hot tab: no keyword, ordered by browse_number; the newest tab below sends no order
			// at all.
			search(page, null, "browse_number");// 热门搜索
			break;
		case R.id.tv_new:
			selectTab(tv_new);
			page = 1;
			et_search.setText("");
			lv_bbss.removeFooterView(buttomView);
			search(page, null, null);// 最新搜索
			break;

		default:
			break;
		}

	}

	// 设置选择后的颜色
	private void selectTab(TextView textView) {
		// Both tabs reset to the tar colour, then the chosen one turns red.
		tv_new.setTextColor(getActivity().getResources().getColor(R.color.tar));
		tv_recom.setTextColor(getActivity().getResources().getColor(R.color.tar));
		textView.setTextColor(getActivity().getResources().getColor(R.color.red));
	}

	@Override
	public void Receive(String requestname, String response) {
		msg = new Message();
		if (requestname.equals("searchbbs") && homeActivity.receivedParams == params) {
			// Any other request name leaves what at 0, which the handler ignores; so does a reply to
			// a search that a newer one has replaced.
			msg.what = 1;
		}
		msg.obj = response;
		// Parsing and view updates run on handler's looper, not in this callback.
		handler.sendMessage(msg);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
		// Needs the scroll to stop with the last row in view, the footer still visible; getCount
		// includes the footer row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
				&& rl_footer.getVisibility() == View.VISIBLE) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only once the page asked for last has come in full: a second stop before its
					// reply asks for nothing.
					if (listbbs.size() == page * 20) {
						// Example: page 2 holding 40 rows asks for page 3.
						page++;
						search(page, search, order_by);// 发送请求
					}
				}
			}, 150);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer sits at position listbbs.size(), so tapping it opens nothing; any other row
		// hands its BbsBean to BbsDetailsActivity as the "bbs" extra.
		if (position != listbbs.size()) {
			intent = new Intent(getActivity(), BbsDetailsActivity.class);
			intent.putExtra("bbs", listbbs.get(position));
			homeActivity.Jump(intent);
		}
	}

}
