/*
 * Splash screen that fades the logo in over 2 s, reports the app start to the server, restores the
 * saved user and opens HomeActivity after 3 s. Three handler messages order the work. At 200 ms,
 * message 3 posts "login_session" with the stored user id, app key and Contact.channelId.
 * OnReceive turns that reply into message 2, which parses it into the shared Contact.userInfoBean.
 * At 3000 ms, message 1 opens home and finishes. setDatas also loads the address JSON into
 * Contact.adressjson ahead of SelectAreaActivity.
 */
package com.dornelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.bean.UserInfoBean;
import com.dornelor.utils.Contact;

public class WelcomeActivity extends BaseActivity{

	private Message msg;
	private ImageView iv_logo;
	private SharedPreferences sharedPreferences;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 三秒后跳转
				Jump(HomeActivity.class);
				finish();
				break;
			case 2:// 获取用户信息返回
				// This value is what SettingActivity and SelectAreaActivity's callers see as the
				// logged-in user, so this reply sets the login state for the rest of the app.
				Contact.userInfoBean = JSONObject.parseObject(msg.obj.toString(), UserInfoBean.class);
				break;
			case 3:
				// 获取用户信息
				params = new RequestParams();
				// With no saved user, getString falls back to "", so the request is still sent
				// with empty values.
				params.put("user_id",
						sharedPreferences.getString(Contact.USERID, ""));
				params.put("appkey",
						sharedPreferences.getString(Contact.APPKEY, ""));
				params.put("atoken", Contact.channelId);
				WelcomeActivity.this.post("login_session", params); // 获取用户信息
				break;
			default:
				break;

			}
		};

	};

	@Override
	public void setContentView() {

		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void initViews() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
	}

	@Override
	public void initDatas() {
		sharedPreferences = getSharedPreferences(Contact.USERINFO,
				Context.MODE_APPEND);
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(2000);
		animationSet.addAnimation(alphaAnimation);
		iv_logo.startAnimation(animationSet);
		// Delayed by 200 ms, so the session request goes out after the "start_app" post below,
		// which is sent in this same call.
		handler.sendEmptyMessageDelayed(3, 200);
		// Built fresh because message 3 later replaces the shared params field with its own
		// object.
		params = new RequestParams();
		PackageManager manage = getPackageManager();
		PackageInfo info;
		try {
			info = manage.getPackageInfo(getPackageName(), 0);
			Contact.version = info.versionName;
			// If the package lookup fails, app_ver is left out and Contact.version keeps its old
			// value.
			params.put("app_ver", info.versionName);
			// info.versionCode是版本号，info.versionName是版本名，
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		params.put("version", Build.VERSION.RELEASE);
		params.put("ver_model", Build.MODEL);
		params.put("ver_info", "SDK" + Build.VERSION.SDK);
		params.put("user_id", sharedPreferences.getString(Contact.USERID, ""));
		params.put("type", 2);
		Log.e("params==>", params.toString());
		post("start_app", params);
		
		// Timed on its own and not tied to any reply, so home opens after 3 s whether or not
		// either request has returned.
		handler.sendEmptyMessageDelayed(1, 3000);
	}

	@Override
	public void setDatas() {
		if (StringUtils.isEmpty(Contact.adressjson)) {
			Contact.adressjson = Contact.getFromAssets(this, "address.txt");

		}
	}

	@Override
	public void setListener() {
	}

	@Override
	public void ResumeDatas() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		// Left before the 3 s are up, as with back: home does not open after all.
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public void OnReceive(String requestname, String response) {
		msg = new Message();
		// The "start_app" reply gets what 0 and is dropped by the handler.
		if (requestname.equals("login_session")) {// 获取用户信息
			msg.what = 2;
		}
		msg.obj = response;
		handler.sendMessage(msg);
	}

}
