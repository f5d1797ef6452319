/*
 * Collects a username and password, posts them as a "login" request, and on a successful reply
 * persists the user id and app key before closing. OnReceive wraps each response in a Message for
 * a Handler created together with the activity, and that Handler parses the JSON into the shared
 * Contact.userInfoBean. Other screens read that shared bean, and returning to this one while it
 * holds data closes it.
 */
package com.dornelor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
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
import com.dornelor.bean.UserInfoBean;
import com.dornelor.utils.Contact;

public class LoginActivity extends BaseActivity {

	private ImageButton ibtn_left;
	private ImageButton ibtn_right;
	private TextView tv_title;
	private EditText et_name;
	private EditText et_pwd;
	private Button btn_login;
	private Button btn_register;
	private SharedPreferences sharedPreferences;

	@Override
	public void ResumeDatas() {
		// Closes the screen on resume once a user is logged in, for example after coming back from
		// another screen that set Contact.userInfoBean.
		if (Contact.userInfoBean!=null&&Contact.userInfoBean.data!=null) {
			finish();
		}
	}

	@Override
	public void initDatas() {
		tv_title.setText("用户登录");
		ibtn_left.setImageResource(R.drawable.back);
		// sharedPreferences is set here, and the success path of the handler depends on it when it
		// writes the user id and app key.
		sharedPreferences = getSharedPreferences(Contact.USERINFO, Context.MODE_APPEND);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		ibtn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.btn_register:
			Jump(RegisterActivity.class);
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}

	private void login() {
		// Checks the username first, then the password. The first empty field shows a toast and
		// nothing is sent; only when both are filled does it post Contact.channelId as atoken
		// together with the credentials.
		if (StringUtils.isEmpty(et_name.getText().toString())) {
			ToastUtils.show(this, "用户名不能为空");
		} else if (StringUtils.isEmpty(et_pwd.getText().toString())) {
			ToastUtils.show(this, "密码不能为空");
		} else {
			params = new RequestParams();
			params.put("atoken", Contact.channelId);
			params.put("username", et_name.getText().toString());
			params.put("password", et_pwd.getText().toString());
			post("login", params);
		}
	}

	@Override
	public void OnReceive(String requestname, String response) {
		msg = new Message();
		// Only a "login" response gets what = 1. Any other request name leaves what at 0, and the
		// handler's default branch ignores it.
		if (requestname.equals("login")) {
			msg.what = 1;
		}
		msg.obj = response;
		handler.sendMessage(msg);
	}

	private Message msg;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The bean is stored before the check, so Contact.userInfoBean holds the parsed
				// reply even on failure. Success needs a non-null result whose code is 0.
				Contact.userInfoBean = JSONObject.parseObject(msg.obj.toString(), UserInfoBean.class);
				if (Contact.userInfoBean != null && Contact.userInfoBean.code == 0) {					
					Editor editor = sharedPreferences.edit();
					editor.putString(Contact.USERID, Contact.userInfoBean.data.id);
					editor.putString(Contact.APPKEY, Contact.userInfoBean.data.appkey);
					// commit writes synchronously, so the id and app key are saved before finish
					// closes the screen.
					editor.commit();
					finish();
				} else {
					ToastUtils.show(LoginActivity.this, "用户名或密码有误");
				}
				break;
			default:
				break;
			}
		};
	};

}
