/*
 * Opens one page in a WebView from two intent extras: "name" for the header title and "url" for
 * the address. A plain WebViewClient keeps link clicks inside this view instead of handing them to
 * another app. The screen sends no API requests, so OnReceive is empty.
 */
package com.dornelor.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dornelor.base.activity.BaseActivity;

/** Shows the page of the "url" extra under the "name" title. */
public class WebActivity extends BaseActivity {
	private ImageButton ibtn_left;
	private TextView tv_title;
	private WebView wv_treat;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_web);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		wv_treat = (WebView) findViewById(R.id.wv_treat);
	}

	@Override
	public void initDatas() {
		tv_title.setText(getIntent().getStringExtra("name"));
		ibtn_left.setImageResource(R.drawable.back);
		wv_treat.getSettings().setJavaScriptEnabled(true);
		wv_treat.setWebViewClient(new WebViewClient());
		// The page loads once, at creation; the back button closes the screen instead of going
		// back in the page history.
		wv_treat.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void setDatas() {
	}

	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_left) {
			finish();
		}
	}

	@Override
	public void OnReceive(String requestname, String response) {
	}
}
