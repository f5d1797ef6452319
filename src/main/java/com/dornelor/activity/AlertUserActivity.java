/*
 * Shows the logged-in user's profile and lets each field be changed on its own. Clicks lead down
 * four paths: a text dialog for phone or email, a date dialog for the birthday, the area picker,
 * or the system image picker. Each path ends in alert, or in a direct post of the copied avatar
 * file. OnReceive merges the reply into the shared user and redraws through setUser, so a field
 * changes on screen only after the server returns it.
 */
package com.dornelor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.bean.AlertUserBean;
import com.dornelor.bean.UserInfoBean;
import com.dornelor.utils.Contact;
import com.dornelor.utils.OptionsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Edits the logged-in user's avatar, phone, email, sex, address and birthday. Each change goes to
 * alert_user at once, and the reply updates Contact.userInfoBean.
 */
public class AlertUserActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Request codes that tell onActivityResult which started screen is answering; they must stay
	 * distinct.
	 */
	private static final int PICK_AVATAR = 1;
	private static final int SELECT_AREA = 2;

	private ImageButton ibtn_left;
	private TextView tv_title, tv_phone, tv_email, tv_address, tv_brith;
	private ImageView iv_avatar;
	private RelativeLayout rl_avatar, rl_phone, rl_email, rl_address, rl_brith;
	private RadioGroup sexgroup;
	private RadioButton rbtn_male, rbtn_female;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_alertuser);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		rl_email = (RelativeLayout) findViewById(R.id.rl_email);
		tv_email = (TextView) findViewById(R.id.tv_email);
		sexgroup = (RadioGroup) findViewById(R.id.sexgroup);
		rbtn_male = (RadioButton) findViewById(R.id.rbtn_male);
		rbtn_female = (RadioButton) findViewById(R.id.rbtn_female);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
		rl_brith = (RelativeLayout) findViewById(R.id.rl_brith);
		tv_brith = (TextView) findViewById(R.id.tv_brith);
	}

	@Override
	public void initDatas() {
		tv_title.setText(R.string.alert_user);
		ibtn_left.setImageResource(R.drawable.back);
	}

	@Override
	public void setDatas() {
		setUser();
	}

	private void setUser() {
		// Contact.userInfoBean and its data are used with no null check, so both must be set
		// before this screen is created.
		UserInfoBean.Data data = Contact.userInfoBean.data;
		// An empty or null avatar falls back to the bundled drawable; otherwise ImageLoader
		// fetches the address into iv_avatar.
		if (!StringUtils.isEmpty(data.avatar)) {
			ImageLoader.getInstance().displayImage(data.avatar, iv_avatar, OptionsUtils.getSimpleOptions(80));
		} else {
			iv_avatar.setImageResource(R.drawable.avatar);
		}
		tv_phone.setText(data.phone);
		tv_email.setText(data.email);
		tv_address.setText(data.address);
		tv_brith.setText(data.brith);
		// The radio group is set without its listener, so showing the sex sends nothing.
		sexgroup.setOnCheckedChangeListener(null);
		// Any sex other than "F" (case ignored), including null, shows male; e.g. "f" checks
		// female, while "" checks male.
		sexgroup.check("F".equalsIgnoreCase(data.sex) ? R.id.rbtn_female : R.id.rbtn_male);
		sexgroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
		rl_avatar.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_brith.setOnClickListener(this);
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
		case R.id.rl_avatar:
			// Any app that returns image content may answer; the chosen Uri comes back to
			// onActivityResult under PICK_AVATAR.
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_AVATAR);
			break;
		case R.id.rl_phone:
			// The text shown now seeds the dialog, so the user edits the current value rather than
			// retyping it.
			editInfo(R.string.set_phone, "phone", tv_phone.getText().toString());
			break;
		case R.id.rl_email:
			editInfo(R.string.set_email, "email", tv_email.getText().toString());
			break;
		case R.id.rl_address:
			// The picker's answer is parsed in onActivityResult under SELECT_AREA.
			startActivityForResult(new Intent(this, SelectAreaActivity.class), SELECT_AREA);
			break;
		case R.id.rl_brith:
			// The view is inflated for each click, and nothing here sets the picker from the
			// stored birthday.
			final View dateView = getLayoutInflater().inflate(R.layout.common_datetime, null);
			new AlertDialog.Builder(this).setTitle(R.string.set_brith).setView(dateView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DatePicker datepicker = (DatePicker) dateView.findViewById(R.id.datepicker);
							// DatePicker months are zero-based, hence the +1; e.g. year 1990,
							// month index 2, day 5 is sent as "1990-03-05".
							alert("brith", String.format("%d-%02d-%02d", datepicker.getYear(),
									datepicker.getMonth() + 1, datepicker.getDayOfMonth()));
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	/** A dialog of layout update_info whose field info_text changes one text field. */
	private void editInfo(int title, final String field, String value) {
		// A fresh view on each call gives each dialog its own EditText, which the final reference
		// below captures.
		View infoView = getLayoutInflater().inflate(R.layout.update_info, null);
		final EditText info_text = (EditText) infoView.findViewById(R.id.info_text);
		info_text.setText(value);
		new AlertDialog.Builder(this).setTitle(title).setView(infoView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends exactly what was typed, even when empty and with no format check;
						// the field name becomes the parameter key.
						alert(field, info_text.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void alert(String field, String value) {
		// A new RequestParams for each request, because BaseActivity.send adds user_id and appkey
		// to the object it is given.
		params = new RequestParams();
		params.put(field, value);
		post("alert_user", params);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button to "F" or "M"; every id other than rbtn_female counts as male.
		alert("sex", checkedId == R.id.rbtn_female ? "F" : "M");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 with data is taken; anything else, such as a cancelled pick, is
		// ignored.
		if (requestCode == SELECT_AREA && resultCode == 2 && data != null) {
			try {
				// The area's "name" comes first and the optional city's "name" is appended with no
				// separator; e.g. area "A" and city "B" give "AB".
				String address = new org.json.JSONObject(data.getStringExtra("area")).optString("name");
				if (data.hasExtra("city")) {
					address += new org.json.JSONObject(data.getStringExtra("city")).optString("name");
				}
				alert("address", address);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				// The picked image is copied to a file, which goes to the server as the avatar.
				File file = new File(getCacheDir(), "avatar.jpg");
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks until read returns no more bytes.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				params = new RequestParams();
				// The file part is labelled image/jpeg; the bytes are copied unchanged.
				params.put("avatar", file, "image/jpeg");
				post("alert_user", params);
			} catch (Exception e) {
				// Any failure to open or copy the image shows a toast and sends nothing.
				ToastUtils.show(this, "图片读取失败");
			}
		}
	}

	@Override
	public void OnReceive(String requestname, String response) {
		// A null parse result is dropped without a message.
		AlertUserBean alertUserBean = JSONObject.parseObject(response, AlertUserBean.class);
		if (alertUserBean == null) {
			return;
		}
		if (!StringUtils.isEmpty(alertUserBean.msg)) {
			ToastUtils.show(this, alertUserBean.msg);
		}
		// Only code 0 with data updates the user; each non-null reply field overwrites it, so
		// fields the server omits keep their old value.
		if (alertUserBean.code == 0 && alertUserBean.data != null) {
			UserInfoBean.Data user = Contact.userInfoBean.data;
			AlertUserBean.Data data = alertUserBean.data;
			if (data.phone != null) user.phone = data.phone;
			if (data.email != null) user.email = data.email;
			if (data.address != null) user.address = data.address;
			if (data.sex != null) user.sex = data.sex;
			if (data.brith != null) user.brith = data.brith;
			if (data.avatar != null) user.avatar = data.avatar;
			// Redraws from the merged user; the sex group is re-checked without sending another
			// request.
			setUser();
		}
	}
}
