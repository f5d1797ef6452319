/*
 * Settings screen whose rows and labels depend on whether a user is logged in, meaning
 * Contact.userInfoBean and its data are both non-null. setUser redraws the avatar, row visibility
 * and the login or logout label, and runs from ResumeDatas and after a logout. When a user is
 * logged in, the logout row posts "exitlogin". OnReceive wraps the reply in a Message with what 1,
 * and the handler parses it as a DornelorBean. On success it clears the stored user id and app key
 * and the shared user, then calls setUser. Other rows open their screens, or LoginActivity when no
 * user is present.
 */
package com.dornelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.bean.DornelorBean;
import com.dornelor.utils.Contact;
import com.dornelor.utils.OptionsUtils;

public class SettingActivity extends BaseActivity {
	private TextView tv_title, tv_quit_login;
	private ImageView iv_avatar;
	private RelativeLayout rl_alert_user, rl_identification, rl_feedback,
			rl_quit_login, rl_alertpwd;
	private ImageButton ibtn_left, ibtn_right;
	private Message msg;
	private DornelorBean dornelorBean;
	private SharedPreferences sharedPreferences;
	/**
	 * Created with no looper argument, so it runs on the thread that built the activity, and the
	 * view updates in setUser happen there rather than on the thread that called OnReceive.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dornelorBean = JSONObject.parseObject(msg.obj.toString(),
						DornelorBean.class);
				// Only code 0 together with success true counts as logged out; any other reply
				// leaves the preferences and the shared user untouched and shows no toast.
				if (dornelorBean != null && dornelorBean.code == 0 && dornelorBean.success) {
					ToastUtils.show(SettingActivity.this, dornelorBean.msg);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// Putting null removes the key, so WelcomeActivity's later getString calls
					// fall back to "" and send empty credentials.
					editor.putString(Contact.USERID, null);
					editor.putString(Contact.APPKEY, null);
					// commit writes to storage before returning, so the keys are gone before
					// setUser redraws the screen.
					editor.commit();
					Contact.userInfoBean = null;
					setUser();
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_alert_user = (RelativeLayout) findViewById(R.id.rl_alert_user);
		rl_identification = (RelativeLayout) findViewById(R.id.rl_identification);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_quit_login = (RelativeLayout) findViewById(R.id.rl_quit_login);
		rl_alertpwd = (RelativeLayout) findViewById(R.id.rl_alertpwd);
		tv_quit_login = (TextView) findViewById(R.id.tv_quit_login);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);

	}

	@Override
	public void initDatas() {
		tv_title.setText("设置");
		ibtn_left.setImageResource(R.drawable.back);
		// Same preferences file that WelcomeActivity reads the user id and app key from.
		sharedPreferences = getSharedPreferences(Contact.USERINFO,
				Context.MODE_APPEND);

	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
		rl_alert_user.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_identification.setOnClickListener(this);
		rl_quit_login.setOnClickListener(this);
		rl_alertpwd.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {
		// Rereads the shared user on each resume, so a login or profile change made on another
		// screen shows here on return.
		setUser();
	}

	private void setUser() {
		if (Contact.userInfoBean != null && Contact.userInfoBean.data != null) {
			rl_alertpwd.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(Contact.userInfoBean.data.avatar)) {

				// Clears the whole disk cache first, so the avatar is downloaded again rather than
				// shown from an earlier copy saved under the same URL.
				ImageLoader.getInstance().clearDiscCache();
				ImageLoader.getInstance().displayImage(
						Contact.userInfoBean.data.avatar, iv_avatar,
						OptionsUtils.getSimpleOptions(80));
			} else {
				iv_avatar.setImageResource(R.drawable.avatar);

			}
			if (!StringUtils.isEmpty(Contact.userInfoBean.data.user_type)) {
				// The identification row appears only for user_type "COMMON"; any other value, or
				// an empty one, hides it.
				if (Contact.userInfoBean.data.user_type.equals("COMMON"))
					rl_identification.setVisibility(View.VISIBLE);
				else {
					rl_identification.setVisibility(View.GONE);
				}
			} else {
				rl_identification.setVisibility(View.GONE);
			}
			tv_quit_login.setText("退出登录");
		} else {
			// Logged out: the password row is hidden, so its click case below is reached only
			// while a user is present.
			rl_alertpwd.setVisibility(View.GONE);
			tv_quit_login.setText("登录");
			iv_avatar.setImageResource(R.drawable.avatar);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_alert_user:
			if (Contact.userInfoBean != null && Contact.userInfoBean.data!=null)
				Jump(AlertUserActivity.class);
			else {
				Jump(LoginActivity.class);
			}

			break;
		case R.id.rl_identification:
			if (Contact.userInfoBean != null && Contact.userInfoBean.data!=null)
				Jump(CertificationActivity.class);
			else {
				Jump(LoginActivity.class);
			}
			break;
		case R.id.rl_alertpwd:
			Jump(AlterPwdActivity.class);
			break;
		case R.id.rl_feedback:
			Jump(FeedbackActivity.class);
			break;
		case R.id.rl_quit_login:
			// The same row logs out through the server when a user is present and opens login
			// otherwise, matching the label setUser gives it.
			if (Contact.userInfoBean != null && Contact.userInfoBean.data!=null)
				post("exitlogin", null);
			else {
				Jump(LoginActivity.class);
			}
			break;
		case R.id.ibtn_left:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void OnReceive(String requestname, String response) {
		// Any request other than "exitlogin" keeps what 0, which the handler ignores.
		msg = new Message();
		if (requestname.equals("exitlogin")) {
			msg.what = 1;
		}

		msg.obj = response;
		handler.sendMessage(msg);
	}

}
