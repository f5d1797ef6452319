/*
 * Takes a new password from one field and posts it to alterpwd, refusing an empty entry with a
 * toast before any request. The reply's msg is toasted in every case. Code 0 closes the screen;
 * any other code leaves the entry in place so the user can retry.
 */
package com.dornelor.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.bean.DornelorBean;

/** Changes the logged-in user's password; the screen closes once the server takes it. */
public class AlterPwdActivity extends BaseActivity {
	private ImageButton ibtn_left;
	private TextView tv_title;
	private EditText et_pwd;
	private Button btn_alter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_alterpwd);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_alter = (Button) findViewById(R.id.btn_alter);
	}

	@Override
	public void initDatas() {
		tv_title.setText(R.string.alertpwd);
		ibtn_left.setImageResource(R.drawable.back);
	}

	@Override
	public void setDatas() {
	}

	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
		btn_alter.setOnClickListener(this);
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
		case R.id.btn_alter:
			// Only empty input is rejected; there is no length or confirmation check here.
			if (StringUtils.isEmpty(et_pwd.getText().toString())) {
				ToastUtils.show(this, "密码不能为空");
			} else {
				// New params for each tap; BaseActivity.send adds the user's id and appkey before
				// sending.
				params = new RequestParams();
				params.put("password", et_pwd.getText().toString());
				post("alterpwd", params);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnReceive(String requestname, String response) {
		// A null parse result shows nothing and keeps the screen open.
		DornelorBean dornelorBean = JSONObject.parseObject(response, DornelorBean.class);
		if (dornelorBean != null) {
			ToastUtils.show(this, dornelorBean.msg);
			// A non-zero code keeps the screen open with the typed password still in the field.
			if (dornelorBean.code == 0) {
				finish();
			}
		}
	}
}
