/*
 * Registration screen that collects name, password, email and phone, validates them, and posts
 * them as a "register" request through the inherited post method. OnReceive, a base-class callback
 * override, wraps each reply in a Message and hands it to the handler. The handler parses the
 * reply into the shared Contact.userInfoBean. When the code is zero, it stores the user id and
 * appkey in preferences and closes the screen. initDatas must run before a reply arrives, because
 * it opens the preferences that the success path writes to.
 */
package com.dornelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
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

public class RegisterActivity extends BaseActivity {
    private Button btn_register;
    private EditText et_email;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_pwd;
    private ImageButton ibtn_left;
    private ImageButton ibtn_right;
    private Message msg;
    private SharedPreferences sharedPreferences;
    private TextView tv_title;
    /**
     * Parsing assigns Contact.userInfoBean before any check, so a failed registration still
     * replaces whatever that shared field held.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Contact.userInfoBean = JSONObject.parseObject(msg.obj.toString(), UserInfoBean.class);
                    // A null bean or any nonzero code counts as failure; the server's msg is shown
                    // whenever a bean was parsed.
                    if (Contact.userInfoBean == null || Contact.userInfoBean.code != 0) {
                        ToastUtils.show(RegisterActivity.this, Contact.userInfoBean == null ? "注册失败" : Contact.userInfoBean.msg);
                        return;
                    }
                    ToastUtils.show(RegisterActivity.this, "注册成功");
                    // The id and appkey go into the USERINFO preferences, and commit writes them
                    // synchronously before the screen finishes.
                    SharedPreferences.Editor edit = RegisterActivity.this.sharedPreferences.edit();
                    edit.putString(Contact.USERID, Contact.userInfoBean.data.id);
                    edit.putString(Contact.APPKEY, Contact.userInfoBean.data.appkey);
                    edit.commit();
                    RegisterActivity.this.finish();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void initViews() {
        this.ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
        this.ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.et_name = (EditText) findViewById(R.id.et_name);
        this.et_pwd = (EditText) findViewById(R.id.et_pwd);
        this.et_phone = (EditText) findViewById(R.id.et_phone);
        this.et_email = (EditText) findViewById(R.id.et_email);
        this.btn_register = (Button) findViewById(R.id.btn_register);
    }

    @Override
    public void initDatas() {
        this.tv_title.setText("用户注册");
        this.ibtn_left.setImageResource(R.drawable.back);
        this.sharedPreferences = getSharedPreferences(Contact.USERINFO, Context.MODE_APPEND);
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
        this.ibtn_left.setOnClickListener(this);
        this.btn_register.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen without sending anything.
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                return;
            case R.id.btn_register:
                register();
                return;
            default:
                return;
        }
    }

    /**
     * Checks run in a fixed order: name, password, email and phone for emptiness, then the email
     * and phone formats. Only the first failing check shows a toast, and the request is sent only
     * when every check passes.
     */
    private void register() {
        if (StringUtils.isEmpty(this.et_name.getText().toString())) {
            ToastUtils.show(this, "请输入用户名");
        } else if (StringUtils.isEmpty(this.et_pwd.getText().toString())) {
            ToastUtils.show(this, "请设置密码");
        } else if (StringUtils.isEmpty(this.et_email.getText().toString())) {
            ToastUtils.show(this, "请输入邮箱");
        } else if (StringUtils.isEmpty(this.et_phone.getText().toString())) {
            ToastUtils.show(this, "请输入手机号");
        } else if (!Contact.isEmailNO(this.et_email.getText().toString())) {
            ToastUtils.show(this, "邮箱无效");
        } else if (!Contact.isMobileNO(this.et_phone.getText().toString())) {
            ToastUtils.show(this, "手机号无效");
        } else {
            this.params = new RequestParams();
            this.params.put("name", this.et_name.getText().toString());
            this.params.put("pwd", this.et_pwd.getText().toString());
            this.params.put("phone", this.et_phone.getText().toString());
            this.params.put("email", this.et_email.getText().toString());
            this.params.put("source", "Android");
            // atoken carries Contact.channelId as it stands when the button is pressed.
            this.params.put("atoken", Contact.channelId);
            // The request name "register" is the string OnReceive matches to choose message code
            // 1.
            post("register", this.params);
        }
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // Any other request name leaves what at 0, which the handler ignores, although obj still
        // carries the response.
        this.msg = new Message();
        if (requestname.equals("register")) {
            this.msg.what = 1;
        }
        this.msg.obj = response;
        this.handler.sendMessage(this.msg);
    }
}
