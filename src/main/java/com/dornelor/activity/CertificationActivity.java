/*
 * Collects a name, ID card, Alipay account and address, checks that each is non-empty in that
 * order, and posts them as a "certification" request. The reply reaches OnReceive, which tags it
 * with what 1 and passes it to the handler. A code of 0 marks the cached user as "PERSON", opens
 * InviteActivity and closes this screen; any other code shows the server's msg.
 */
package com.dornelor.activity;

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
import com.dornelor.bean.DornelorBean;
import com.dornelor.utils.Contact;

public class CertificationActivity extends BaseActivity {
	private EditText et_name;
	private EditText et_id_card;
	private EditText et_alipay;
	private EditText et_address;
	private TextView tv_title;
	private Button btn_certification;
	private ImageButton ibtn_left;
	private ImageButton ibtn_right;

	private DornelorBean dornelorBean;
	private Message msg;


	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				dornelorBean = JSONObject.parseObject(msg.obj.toString(), DornelorBean.class);
				// A reply that cannot be parsed gives no toast at all.
				if(dornelorBean!=null){
					if(dornelorBean.code==0){
						ToastUtils.show(CertificationActivity.this, "认证成功");
						// This updates the in-memory user record so other screens see the new type
						// without fetching it again, and it needs Contact.userInfoBean and its
						// data to be set already.
						Contact.userInfoBean.data.user_type = "PERSON";
						Jump(InviteActivity.class);
						// Finishing after the jump keeps the back button from returning to this
						// form.
						finish();
					}else{
						ToastUtils.show(CertificationActivity.this, dornelorBean.msg);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void ResumeDatas() {

	}
	@Override
	public void initDatas() {
		tv_title.setText("认证商家");
		ibtn_left.setImageResource(R.drawable.back);

	}
	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_name = (EditText) findViewById(R.id.et_name);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		et_alipay = (EditText) findViewById(R.id.et_alipay);
		et_address = (EditText) findViewById(R.id.et_address);
		btn_certification = (Button) findViewById(R.id.btn_certification);
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_certification);
	}
	@Override
	public void setDatas() {

	}
	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
		btn_certification.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_certification:
			// Each check leaves the switch at the first empty field, so only one toast shows and
			// no request is sent.
			if(StringUtils.isEmpty(et_name.getText().toString())){
				ToastUtils.show(CertificationActivity.this, "请输入用户名");
				break;
			}
			if(StringUtils.isEmpty(et_id_card.getText().toString())){
				ToastUtils.show(CertificationActivity.this, "请输入身份证");
				break;
			}
			if(StringUtils.isEmpty(et_alipay.getText().toString())){
				ToastUtils.show(CertificationActivity.this, "请输入支付宝");
				break;
			}
			if(StringUtils.isEmpty(et_address.getText().toString())){
				ToastUtils.show(CertificationActivity.this, "请输入地址");
				break;
			}
			params = new RequestParams();
			params.put("real_name", et_name.getText().toString());
			params.put("id_card", et_id_card.getText().toString());
			params.put("alipay_number", et_alipay.getText().toString());
			params.put("address", et_address.getText().toString());
			post("certification", params);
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
		// Replies under any other name keep what 0 and are ignored by the handler.
		msg = new Message();
		if(requestname.equals("certification")){
			msg.what = 1;
		}
		msg.obj = response;
		handler.sendMessage(msg);
	}

}
