/*
 * Lists products in pages of 20 under six filter tabs, a search box and a pull-to-refresh list.
 * Tab clicks, a typed search, a refresh and reaching the list's end all go through search, which
 * stores the current filter and posts a request through homeActivity. Receive wraps the reply in a
 * Message, and the handler parses it and either replaces or extends listdatas depending on page.
 * The page number and the four filter fields are shared by all these paths, so refresh and paging
 * repeat the last query. The loading footer is both the progress row and the sign that more pages
 * may exist.
 */
package com.dornelor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.dornelor.activity.DetailsActivity;
import com.dornelor.activity.R;
import com.dornelor.adapter.SearchAdapter;
import com.dornelor.base.fragment.BaseFragment;
import com.dornelor.bean.ProductBean;
import com.dornelor.bean.SearchProductsBean;
import com.dornelor.utils.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类模块
 *
 */
public class CategoryFragment extends BaseFragment implements OnScrollListener, OnItemClickListener{

    private EditText et_search;
    private TextView tv_new;
    private TextView tv_recom;
    private TextView tv_currency;
    private TextView tv_job;
    private TextView tv_chart;
    private TextView tv_down;
    private SwipeRefreshLayout srl_products;
    private ListView lv_products;
    private RelativeLayout rl_footer;

    private SearchProductsBean searchProductsBean;
    /**
     * Rows shown by searchAdapter; the adapter is built on this same list, so the handler changes
     * it in place and only then notifies.
     */
    private List<ProductBean> listdatas;
    /**
     * One-based page of the current query; 1 means the next accepted reply replaces the list,
     * anything higher appends to it.
     */
    private int page = 1;
    private Message msg;
    private SearchAdapter searchAdapter;
    /**
     * Loading footer row, inflated once in initDatas; rl_footer inside it stays visible while more
     * pages may follow, and the scroll listener checks that before paging.
     */
    private View buttomView;
    /**
     * type, category_id, search and order_by hold the filter of the last search call, so a refresh
     * or a next page repeats it; the tab queries leave several of them null.
     */
    private String type;
    private String category_id;
    private String search;
    private String order_by;
    /**
     * Only messages with what == 1 from Receive are handled; all others fall to the default case
     * and are dropped.
     */
    private Handler handler = new Handler(){
        @Override
        @SuppressLint("NewApi") public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Parses the raw JSON text that Receive placed in obj.
                    searchProductsBean = JSONObject.parseObject(msg.obj.toString(),SearchProductsBean.class);
                    // Page 1 starts a new result set: the list is emptied, the adapter rebuilt and
                    // the loading footer shown again. Every caller that sets page to 1 removes the
                    // footer first, and Receive drops replies to replaced requests, so only one copy
                    // is ever attached.
                    if (page == 1) {
                        listdatas.clear();
                        rl_footer.setVisibility(View.VISIBLE);
                        searchAdapter = new SearchAdapter(listdatas, getActivity());
                        lv_products.setAdapter(searchAdapter);
                        lv_products.addFooterView(buttomView);
                    }
                    // A reply counts only with a parsed body, code 0 and a data list; anything
                    // else ends paging for this query but keeps rows already shown (none on page
                    // 1, since they were cleared above).
                    if (searchProductsBean != null &&  searchProductsBean.code == 0 && searchProductsBean.data != null) {
                        listdatas.addAll(searchProductsBean.data);
                        // A short page means nothing more to load: 13 rows on page 1 remove the
                        // footer, which also stops the scroll listener from asking for page 2. A
                        // full 20 keeps it, and a later empty page removes it.
                        if(searchProductsBean.data.size() < 20){
                            rl_footer.setVisibility(View.GONE);
                            lv_products.removeFooterView(buttomView);
                        }
                    }else{
                        rl_footer.setVisibility(View.GONE);
                        lv_products.removeFooterView(buttomView);
                    }
                    // Runs on every path, including the failure branch, so a cleared first page
                    // shows as empty.
                    searchAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        };
    };
    @Override
    public void ResumeDatas() {

    }
    @Override
    public void initDatas() {
        // Resets paging and builds the list and footer before the first request, since the handler
        // uses both as soon as a reply arrives. selectTab below uses the tab views, so initViews
        // must have run first.
        page = 1;
        listdatas = new ArrayList<ProductBean>();
        buttomView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer, null);
        rl_footer = (RelativeLayout) buttomView.findViewById(R.id.rl_footer);
        // A category left in Contact.Category_id narrows the first query; only "3" also highlights
        // a tab, tv_job, whose click sends that same category.
        search(page, null, null, Contact.Category_id,null);
        if(!StringUtils.isEmpty(Contact.Category_id)){
            if(Contact.Category_id.equals("3")){
                selectTab(tv_job);
            }
            // Cleared after use, so a later initDatas starts with the unfiltered list.
            Contact.Category_id = null;
        }
    }
    private void search(int page, String search, String type, String category_id,String order_by) {
        this.type = type;
        this.category_id = category_id;
        this.search = search;
        this.order_by = order_by;
        // A new RequestParams per call gives each request its own identity, which Receive compares
        // with homeActivity.receivedParams by reference.
        params = new RequestParams();
        params.put("page", page);// 页数
        params.put("search", search);// 搜索关键字
        params.put("type", type);
        params.put("order_by", order_by);
        params.put("category_id", category_id);
        // Receive matches the reply by this exact request name.
        homeActivity.pullpost("searchroducts", params);
    }
    @Override
    public void initViews() {
        et_search = (EditText) view.findViewById(R.id.et_search);
        tv_new = (TextView) view.findViewById(R.id.tv_new);
        tv_recom = (TextView) view.findViewById(R.id.tv_recom);
        tv_currency = (TextView) view.findViewById(R.id.tv_currency);
        tv_job = (TextView) view.findViewById(R.id.tv_job);
        tv_chart = (TextView) view.findViewById(R.id.tv_chart);
        tv_down = (TextView) view.findViewById(R.id.tv_down);
        srl_products = (SwipeRefreshLayout) view.findViewById(R.id.srl_products);
        lv_products = (ListView) view.findViewById(R.id.lv_products);

    }
    @Override
    public void setContentView() {
        layout = R.layout.fragment_category;
    }

    @Override
    public void setDatas() {
        // Scales the refresh spinner in and lets it travel 250 pixels down before it settles.
        srl_products.setProgressViewEndTarget(true,250);
        srl_products.setColorSchemeResources(android.R.color.holo_orange_light,R.color.red);
    }   

    @Override
    public void setListener() {
        // Makes the keyboard offer a search action, which the listener below handles.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        et_search.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter also counts; event can be null for soft-keyboard actions, hence
                // the null check.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || (event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){//判断是否为搜索
                    if(!StringUtils.isEmpty(et_search.getText().toString())){
                        // A keyword search drops every other filter and highlights tv_new, the tab
                        // whose own query has no filter either.
                        page = 1;
                        selectTab(tv_new);
                        lv_products.removeFooterView(buttomView);
                        search(page,et_search.getText().toString(),  null, null,null);
                        homeActivity.hideSoftInput(et_search);
                    }else{
                        ToastUtils.show(getActivity(), "搜索关键字不能为空！");
                    }
                }
                // Returning false leaves the key to default handling as well.
                return false;
            }
        });
        srl_products.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The request goes out after 2000 ms, and the spinner is stopped right after
                // sending, not when the reply arrives.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        page = 1;
                        lv_products.removeFooterView(buttomView);
                        search(page, search, type, category_id,order_by);
                        srl_products.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        tv_chart.setOnClickListener(this);
        tv_currency.setOnClickListener(this);
        tv_job.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        tv_recom.setOnClickListener(this);
        tv_down.setOnClickListener(this);
        lv_products.setOnScrollListener(this);
        lv_products.setOnItemClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each tab starts a fresh first page with a fixed filter and empties the search box, so a
        // later refresh or next page repeats the tab's own query, not an earlier keyword.
        switch (v.getId()) {
            case R.id.tv_down:
                selectTab(tv_down);
                page = 1;
                et_search.setText("");
                lv_products.removeFooterView(buttomView);
                // tv_down and tv_recom share type RECOM; tv_down also sets order_by to
                // down_number.
                search(page, null, "RECOM", null,"down_number");
                break;
            case R.id.tv_recom:
                selectTab(tv_recom);
                page = 1;
                et_search.setText("");
                lv_products.removeFooterView(buttomView);
                search(page, null, "RECOM", null,null);
                break;
            case R.id.tv_new:
                selectTab(tv_new);
                page = 1;
                et_search.setText("");
                lv_products.removeFooterView(buttomView);
                search(page, null, null, null,null);
                break;
            case R.id.tv_currency:
                selectTab(tv_currency);
                page = 1;
                et_search.setText("");
                lv_products.removeFooterView(buttomView);
                // tv_currency filters by a fixed keyword; tv_job and tv_chart filter by category
                // ids "3" and "16".
                search(page, "商务", null, null,null);
                break;
            case R.id.tv_job:
                selectTab(tv_job);
                page = 1;
                et_search.setText("");
                lv_products.removeFooterView(buttomView);
                search(page, null, null, "3",null);
                break;
            case R.id.tv_chart:
                selectTab(tv_chart);
                page = 1;
                et_search.setText("");
                lv_products.removeFooterView(buttomView);
                search(page, null, null, "16",null);
                break;
            default:
                break;
        }
    }
    /**
     * Resets all six tabs to R.color.tar and then colours the given one red, so one tab at a time
     * looks selected.
     */
    private void selectTab(TextView textView){
        tv_chart.setTextColor(getActivity().getResources().getColor(R.color.tar));
        tv_down.setTextColor(getActivity().getResources().getColor(R.color.tar));
        tv_currency.setTextColor(getActivity().getResources().getColor(R.color.tar));
        tv_job.setTextColor(getActivity().getResources().getColor(R.color.tar));
        tv_new.setTextColor(getActivity().getResources().getColor(R.color.tar));
        tv_recom.setTextColor(getActivity().getResources().getColor(R.color.tar));
        textView.setTextColor(getActivity().getResources().getColor(R.color.red));
    }
    @Override
    public void Receive(String requestname, String response) {
        // A new Message for each reply, since a sent Message belongs to the queue until it is
        // handled.
        msg = new Message();
        // For any other request name, what stays 0 and the handler ignores the message. So does a
        // reply to a search that a newer one has replaced: it would show a query no longer asked.
        if (requestname.equals("searchroducts") && homeActivity.receivedParams == params) {
            msg.what = 1;
        }
        msg.obj = response;
        handler.sendMessage(msg);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("onScrollStateChanged==>", scrollState+"滚动到底部");
        // Pages only when scrolling stops with the last row in view and rl_footer still visible;
        // getCount includes the footer, so with 40 products the last position is 40, the footer
        // itself.
        if( scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && rl_footer.getVisibility() == View.VISIBLE){
            // After 150 ms: with 40 rows at page 2 the check passes (40 == 2 * 20) and page 3 is
            // requested; until it arrives the check compares 40 with 60 and fails.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The page is raised before the request, so the handler sees a value above 1
                    // and appends instead of clearing. Only once the page asked for last has come
                    // in full: a second stop before its reply asks for nothing.
                    if (listdatas.size() == page * 20) {
                        page ++;
                        search(page, search, type, category_id, order_by);
                    }
                }
            }, 150);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position equal to listdatas.size() is the footer row after the last product, which opens
        // nothing.
        if(position != listdatas.size()){
            intent = new Intent(getActivity(), DetailsActivity.class);
            // Sends the product's id to DetailsActivity under the key product_id;
            // homeActivity.Jump starts it.
            intent.putExtra("product_id", listdatas.get(position).id);
            homeActivity.Jump(intent);
        }
    }

}
