/*
 * Shows a page with a title and a back button that closes the activity. initDatas writes the title
 * text and the back icon into the views bound by initViews, so it depends on initViews running
 * first. Only the left button gets a click listener.
 */
package com.dornelor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dornelor.base.activity.BaseActivity;

public class InviteActivity extends BaseActivity {

	private ImageButton ibtn_left;
	private ImageButton ibtn_right;
	private TextView tv_title;

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void initDatas() {
		tv_title.setText("模板发布地址");
		ibtn_left.setImageResource(R.drawable.back);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_invite);
	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;

		default:
			break;
		}
	}

}
