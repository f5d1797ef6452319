/*
 * Collects an optional contact and a required feedback text, and posts both to feedback when the
 * header's ok button is tapped. The back button is the only way this screen closes, whatever the
 * reply's code. The reply only produces a toast of its msg.
 */
package com.dornelor.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.bean.DornelorBean;

/** Sends a feedback text and a contact; the header's right button sends. */
public class FeedbackActivity extends BaseActivity {
	private ImageButton ibtn_left, ibtn_right;
	private TextView tv_title;
	private EditText et_contact, et_content;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_contact = (EditText) findViewById(R.id.et_contact);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void initDatas() {
		tv_title.setText(R.string.feedback);
		ibtn_left.setImageResource(R.drawable.back);
		// The right button is made visible and given the ok icon here, because it is this screen's
		// send control.
		ibtn_right.setVisibility(View.VISIBLE);
		ibtn_right.setImageResource(R.drawable.ok);
	}

	@Override
	public void setDatas() {
	}

	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
		ibtn_right.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.ibtn_right:
			// Only the content is checked; a blank contact is sent as an empty string.
			if (StringUtils.isEmpty(et_content.getText().toString())) {
				ToastUtils.show(this, "反馈内容不能为空");
			} else {
				params = new RequestParams();
				params.put("contact", et_contact.getText().toString());
				params.put("content", et_content.getText().toString());
				post("feedback", params);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnReceive(String requestname, String response) {
		// There is no success branch: the fields are not cleared and the screen stays open after
		// sending.
		DornelorBean dornelorBean = JSONObject.parseObject(response, DornelorBean.class);
		if (dornelorBean != null) {
			ToastUtils.show(this, dornelorBean.msg);
		}
	}
}
