/*
 * Lists the comments on one forum post and lets a logged-in user add a comment from the text
 * field. The post arrives as a serializable "bbs" extra, and its id drives both the initial fetch
 * and each submission. OnReceive maps the reply name to a message code, and a Handler acts on it.
 * A successful submission fetches the list again and clears the field, and each fetched list
 * replaces the adapter.
 */
package com.dornelor.activity;

import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.dornelor.adapter.BbsCommentAdapter;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.bean.BbsBean;
import com.dornelor.bean.BbsCommentsBean;
import com.dornelor.bean.DornelorBean;
import com.dornelor.utils.Contact;

public class BbsCommentActivity extends BaseActivity {
	private ImageButton ibtn_left;
	private ImageButton ibtn_right;
	private TextView tv_title;
	/**
	 * Read in initDatas and dereferenced there and in the listener, so the launching Intent must
	 * carry it.
	 */
	private BbsBean bbsBean;
	/** 评论框 */
	private EditText et_comment;
	/** 评论ListView */
	private ListView lv_comments;
	private BbsCommentsBean bbsCommentsBean;
	private BbsCommentAdapter bbsCommentAdapter;

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void initDatas() {
		bbsBean = (BbsBean) getIntent().getSerializableExtra("bbs");
		tv_title.setText("评论");
		ibtn_left.setImageResource(R.drawable.back);
		params = new RequestParams();
		params.put("bbs_id", bbsBean.id);
		post("get_bbs_comments", params);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_comment = (EditText) findViewById(R.id.et_comment);
		lv_comments = (ListView) findViewById(R.id.lv_comments);
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_bbs_comment);
	}

	@Override
	public void setDatas() {
		// The DONE action together with single-line text input makes the keyboard's action key
		// fire the listener below.
		et_comment.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_comment.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
		et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on the DONE action or on an Enter key event. Because && binds tighter than
				// ||, event is null-checked only for the Enter case.
				if (actionId == EditorInfo.IME_ACTION_DONE || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// A user counts as logged in only when the shared Contact.userInfoBean and its
					// data are both set; otherwise the login screen opens.
					if (Contact.userInfoBean != null
							&& Contact.userInfoBean.data != null) {
						if (!StringUtils.isEmpty(et_comment.getText()
								.toString())) {
							params = new RequestParams();
							params.put("bbs_id", bbsBean.id);
							params.put("comment", et_comment.getText()
									.toString());
							post("bbs_comment", params);
						} else
							ToastUtils.show(BbsCommentActivity.this, "搜索关键字不能为空！");
					} else {
						Jump(LoginActivity.class);
						ToastUtils.show(BbsCommentActivity.this, "请先登录");
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	private Message msg;
	private DornelorBean dornelorBean;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dornelorBean = JSONObject.parseObject(msg.obj.toString(),
						DornelorBean.class);
				if (dornelorBean != null && dornelorBean.code == 0) {
					ToastUtils.show(BbsCommentActivity.this, "评论成功");
					params = new RequestParams();
					params.put("bbs_id", bbsBean.id);
					// After a successful comment the whole list is fetched again so the new entry
					// appears.
					pullpost("get_bbs_comments", params);
					et_comment.setText("");
				} else
					ToastUtils.show(BbsCommentActivity.this, "评论失败");
				break;
			case 2:
				bbsCommentsBean = JSONObject.parseObject(msg.obj.toString(),
						BbsCommentsBean.class);
				if (bbsCommentsBean != null && bbsCommentsBean.code == 0 && bbsCommentsBean.data != null) {
					// A new adapter is built for every fetch instead of updating the old one.
					bbsCommentAdapter = new BbsCommentAdapter(
							bbsCommentsBean.data, BbsCommentActivity.this);
					lv_comments.setAdapter(bbsCommentAdapter);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void OnReceive(String requestname, String response) {
		msg = new Message();
		// Any other name leaves what at 0, which falls to the handler's default case.
		if (requestname.equals("bbs_comment"))
			msg.what = 1;
		else if (requestname.equals("get_bbs_comments"))
			msg.what = 2;
		msg.obj = response;
		handler.sendMessage(msg);
	}
}
