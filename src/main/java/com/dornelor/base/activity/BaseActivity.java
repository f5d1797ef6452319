/*
 * Every screen extends this class and fills in its hooks. Requests go through one static
 * AsyncHttpClient shared by all screens, so settings on it apply app-wide. send fills in the
 * logged-in user's identity and posts to Contact.baseUrl() plus the request name. On success it
 * records the params in receivedParams before calling OnReceive, so a screen with several requests
 * can tell which one answered. Failures never reach OnReceive; they only close the dialog and show
 * a toast.
 */
package com.dornelor.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.longtu.base.notice.InitListener;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dornelor.activity.R;
import com.dornelor.utils.Contact;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import cz.msebera.android.httpclient.Header;

/**
 * Base of every screen. onCreate runs setContentView, initViews, initDatas, setDatas and
 * setListener in that order; onResume runs ResumeDatas. post and pullpost send a request to the
 * API server and hand the reply text to OnReceive.
 */
public abstract class BaseActivity extends FragmentActivity implements InitListener, View.OnClickListener {

	/**
	 * Static, so one client serves every activity.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public RequestParams params;
	public Intent intent;
	public Bundle param;
	public Tencent tencent;
	public IWXAPI api;
	public FragmentManager fragmentManager;
	public FragmentTransaction transaction;
	/** The params of the request whose reply OnReceive is handed now. */
	public RequestParams receivedParams;
	/**
	 * The loading dialog, created on the first show and reused afterwards.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		// Created before setContentView, so subclasses can use api from initViews onward.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Views must be found in initViews, because initDatas and setListener run after it and use
		// them.
		setContentView();
		initViews();
		initDatas();
		setDatas();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ResumeDatas();
	}

	/** Receives the reply text of a request sent with post or pullpost. */
	public void OnReceive(String requestname, String response) {
	}

	/** Sends a request while the loading dialog shows. */
	public void post(String requestname, RequestParams params) {
		// Each post shows the one dialog, and the first reply to arrive dismisses it even if other
		// posts are still pending.
		show();
		send(requestname, params, true);
	}

	/** Sends a request without the loading dialog. */
	public void pullpost(String requestname, RequestParams params) {
		send(requestname, params, false);
	}

	private void send(final String requestname, RequestParams params, final boolean loading) {
		// A null params becomes empty, so the user fields can still be added.
		if (params == null) {
			params = new RequestParams();
		}
		final RequestParams sent = params;
		// The logged-in user goes with every request that names no user of its own.
		if (Contact.userInfoBean != null && Contact.userInfoBean.data != null) {
			// Values set by the caller win; e.g. a request that puts its own user_id keeps it and
			// only gets appkey added.
			if (!params.has("user_id")) {
				params.put("user_id", Contact.userInfoBean.data.id);
			}
			if (!params.has("appkey")) {
				params.put("appkey", Contact.userInfoBean.data.appkey);
			}
		}
		// The request name is appended to the base address; e.g. "alterpwd" goes to baseUrl() +
		// "alterpwd".
		client.post(Contact.baseUrl() + requestname, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (loading) {
					disMiss();
				}
				// Set just before OnReceive, so a subclass reads the params of this very reply.
				receivedParams = sent;
				OnReceive(requestname, responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (loading) {
					disMiss();
				}
				// Network errors and non-2xx statuses both end here, and OnReceive is never called
				// for them.
				ToastUtils.show(BaseActivity.this, "网络连接失败");
			}
		});
	}

	/** Shows the loading dialog. */
	public void show() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.loadingDialog);
			dialog.setContentView(R.layout.bar);
		}
		// The dialog is not shown on an activity that is finishing.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/** Closes the loading dialog. */
	public void disMiss() {
		// Does nothing when the dialog was never created or is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void Jump(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void Jump(Intent intent) {
		startActivity(intent);
	}

	/** Puts the fragment into rl_content. */
	public void setReplace(Fragment fragment) {
		// Each call starts a new transaction; the screen's layout must contain rl_content.
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.rl_content, fragment);
		transaction.commit();
	}

	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
