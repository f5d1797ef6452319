/*
 * Shows one forum post in a WebView, with its comment count and a grid of recommended items that
 * come from a separate "bbsbrief" request. The post arrives as a serialized BbsBean extra.
 * initDatas reads it and starts the page load, and ResumeDatas posts the brief request. Its reply
 * comes back through OnReceive, which hands it to the handler so the parsing and view updates run
 * on the main thread. The share button opens a bottom popup whose QQ and WeChat icons build a
 * share payload from the same bean; QQ results return through onActivityResult into the
 * IUiListener callbacks.
 */
package com.dornelor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.longtu.base.view.ScrollGridView;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dornelor.adapter.RecomAdapter;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.bean.BbsBean;
import com.dornelor.bean.BbsbriefBean;
import com.dornelor.utils.Contact;
import com.dornelor.utils.ImageUtils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

public class BbsDetailsActivity extends BaseActivity implements IUiListener,AdapterView.OnItemClickListener {
	private TextView tv_title;
	private TextView tv_assess;
	private ImageButton ibtn_left;
	private ImageButton ibtn_right;
	private ScrollGridView gv_bbs;
	private WebView wv_bbs;

	private TextView tv_go_assess;
	private ImageView iv_qq;
	private ImageView iv_weixin;

	private BbsBean bbsBean;
	private Message msg;
	private PopupWindow sharewindow;

	private BbsbriefBean bbsbriefBean;
	private RecomAdapter recomAdapter;
	private LinearLayout ll_selecteds;

	/**
	 * OnReceive sets what to 1 only for "bbsbrief" replies; every other reply falls to default and
	 * is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				bbsbriefBean = JSONObject.parseObject(msg.obj.toString(),
						BbsbriefBean.class);
				// Only a code of 0 counts as success. A null parse result or any other code leaves
				// the count and the grid unchanged.
				if (bbsbriefBean != null && bbsbriefBean.code == 0) {
					if (bbsbriefBean.data != null) {
						if (!StringUtils.isEmpty(bbsbriefBean.data.assess_number)) {
							tv_assess.setText(bbsbriefBean.data.assess_number+"人评论");
						}
					}
					// A new adapter is built on each reply, so a later reply replaces the grid's
					// items rather than adding to them; onItemClick indexes this same recom list.
					if (bbsbriefBean.recom != null) {
						recomAdapter = new RecomAdapter(bbsbriefBean.recom, BbsDetailsActivity.this);
						gv_bbs.setAdapter(recomAdapter);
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
		// bbsBean must already have been set by initDatas, because its id is read here.
		params = new RequestParams();
		params.put("bbs_id", bbsBean.id);
		pullpost("bbsbrief", params);
	}

	@Override
	public void initDatas() {
		// The loading indicator started here is closed by disMiss in onPageFinished, which is also
		// where ll_selecteds, hidden on the next line, becomes visible again.
		show();
		ll_selecteds.setVisibility(View.GONE);
		// The caller must put the post under the "bbs" key; without it, the page load at the end
		// of this method is skipped.
		bbsBean = (BbsBean) this.getIntent().getSerializableExtra("bbs");
		ibtn_left.setImageResource(R.drawable.back);
		ibtn_right.setVisibility(View.VISIBLE);
		ibtn_right.setImageResource(R.drawable.share_title);
		tv_title.setText("论坛正文");

		// iv_qq and iv_weixin are assigned only inside initShareWindow, so it has to run before
		// setListener registers clicks on them.
		initShareWindow();

		wv_bbs.getSettings().setJavaScriptEnabled(true); // 启用支持 javascript
		wv_bbs.getSettings().setSupportZoom(true);  
		wv_bbs.getSettings().setBuiltInZoomControls(true);  

		// A wide viewport together with overview mode makes the page open scaled to the screen
		// width.
		wv_bbs.getSettings().setUseWideViewPort(true);  
		wv_bbs.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
		wv_bbs.getSettings().setLoadWithOverviewMode(true);


		wv_bbs.setWebChromeClient(new WebChromeClient() { // 辅助webview处理javascript对话框,网站图标,网站标题等等
			public void onProgressChanged(WebView view, int progress) {

			}

			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				result.confirm(); // 当webview中弹出对话框后,让窗口继续运行.
				return super.onJsAlert(view, url, message, result);
			}

			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			public boolean onJsBeforeUnload(WebView view, String url,
					String message, JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			}

			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		});
		wv_bbs.setWebViewClient(new WebViewClient() { //辅助webview处理各种通知和数据查询,比如:页面开始,结束,异常等等的处理
			public boolean shouldOverrideUrlLoading(WebView view, String url) { //覆盖默认处理方式,自己控制
				boolean ret = false;
				// Any scheme other than http or https is handed to the system as a browsable VIEW
				// intent. Returning true stops the WebView from loading that link itself, while
				// web links return false and load in place.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing the component and the selector means the intent resolves only by
					// action, category and data, so a page link cannot pick a specific component
					// to start.
					intent.setComponent(null);
					intent.setSelector(null);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app takes this link: the page stays as it is.
					}
					ret = true;
				}
				return ret;
			}

			// This runs for every page that finishes, including links followed inside the WebView,
			// so these two steps can repeat.
			public void onPageFinished(WebView view, String url) {
				disMiss();
				ll_selecteds.setVisibility(View.VISIBLE);
			}

		});

		if (bbsBean != null) {
			// For example, an id of 42 loads baseUrl() followed by
			// "bbsdetails?source=Android&bbs_id=42".
			wv_bbs.loadUrl(Contact.baseUrl() + "bbsdetails?source=Android&bbs_id="+bbsBean.id);
		}
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_assess = (TextView) findViewById(R.id.tv_assess);
		tv_go_assess = (TextView) findViewById(R.id.tv_go_assess);
		wv_bbs = (WebView) findViewById(R.id.wv_bbs);
		gv_bbs = (ScrollGridView) findViewById(R.id.gv_bbs);
		ll_selecteds = (LinearLayout) findViewById(R.id.ll_selecteds);
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_bbsdetails);
	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		// The activity itself handles all these clicks, and onClick tells them apart by view id.
		ibtn_left.setOnClickListener(this);
		tv_go_assess.setOnClickListener(this);
		ibtn_right.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		gv_bbs.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_go_assess:
			intent = new Intent(this, BbsCommentActivity.class);
			intent.putExtra("bbs", bbsBean);
			Jump(intent);
			break;
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.ibtn_right:
			// Shows the popup built in initShareWindow at the bottom of the window.
			sharewindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_qq://分享到QQ
			// Because this activity is passed as the listener, the share outcome arrives in
			// onComplete, onCancel or onError.
			param = new Bundle();
			param.putString("title", bbsBean.title);
			param.putString("targetUrl", "http://www.imageboard.example/index/bbsdetails?soucre=Android&bbs_id="+bbsBean.id);
			param.putString("summary",bbsBean.description);
			param.putString("imageUrl", bbsBean.image_url);
			param.putString("appName", "示例图网");
			param.putInt("req_type", 1);
			param.putInt("cflag", 1);
			// A Tencent instance is created only when none exists yet, and is kept for later
			// shares.
			if(tencent!=null){
				tencent.shareToQQ(this, param, this);
			}else{
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()); 
				tencent.shareToQQ(this, param, this);
			}
			dismissShareWindow();
			break;
		case R.id.iv_weixin://分享到微信

			// Opening the image URL is network access, which Android does not allow on the main
			// thread, so the download and the send run on a new thread. Any exception, such as a
			// bad image_url or an image that cannot be decoded, ends in a toast posted back to the
			// UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl    = "http://www.imageboard.example/index/bbsdetails?soucre=Android&bbs_id="+bbsBean.id;
						WXMediaMessage msg    = new WXMediaMessage(webpage);
						msg.title             = bbsBean.title;
						msg.description       = bbsBean.description;

						InputStream in        = new URL(bbsBean.image_url).openStream();
						Bitmap bmp            = BitmapFactory.decodeStream(in);
						in.close();
						// The thumbnail is always 150 by 150 whatever the source's aspect ratio,
						// and the full-size bitmap is recycled once the copy exists.
						Bitmap thumbBmp       = Bitmap.createScaledBitmap(bmp, 150, 150, true);
						bmp.recycle();
						msg.thumbData         = ImageUtils.bmpToByteArray(thumbBmp, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The tag is the type followed by the current time in milliseconds, so
						// each request gets its own tag.
						req.transaction       = buildTransaction("webpage");
						req.message           = msg;
						// WXSceneTimeline sends the share to the timeline instead of a single
						// chat.
						req.scene             = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(BbsDetailsActivity.this, "分享失败！");
							}
						});
					}
				}
			}).start();
			// The popup closes right away, while the share thread may still be running.
			dismissShareWindow();
			break;
		default:
			break;
		}
	}

	/**初始化分享菜单*/
	private void initShareWindow() {
		View moreView = getLayoutInflater().inflate(R.layout.share_window,
				null, false);
		sharewindow = new PopupWindow(moreView);
		sharewindow.setWidth(LayoutParams.MATCH_PARENT);
		sharewindow.setHeight(LayoutParams.WRAP_CONTENT);
		sharewindow.setFocusable(true);
		// Any touch on the popup's content closes it; returning false leaves the event unconsumed
		// so the touched view still receives it.
		moreView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismissShareWindow();
				return false;
			}
		});
		iv_qq = (ImageView) moreView.findViewById(R.id.iv_qq);
		iv_weixin = (ImageView) moreView.findViewById(R.id.iv_weixin);
	}
	/**关闭分享菜单*/
	private void dismissShareWindow(){
		// Checking both conditions makes repeat calls do nothing once the popup is closed.
		if(sharewindow!=null&&sharewindow.isShowing()){
			sharewindow.dismiss();
		}
	}

	@Override
	public void OnReceive(String requestname, String response) {
		// A new Message is created for every reply; replies under any other name keep what 0 and
		// reach the handler's default case.
		msg = new Message();
		if (requestname.equals("bbsbrief")) {
			msg.what = 1;
			
		}
		msg.obj = response;
		handler.sendMessage(msg);
	}
	private static String buildTransaction(final String type) {
		// A null type gives the timestamp digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The QQ share result comes back as an activity result, and passing it to
		// onActivityResultData routes it to this listener's onComplete, onCancel or onError.
		if (requestCode == Tencent.REQUEST_QQ_SHARE) {  
			Tencent.onActivityResultData(requestCode, resultCode, data, this);  
		}  
	}  

	@Override
	public void onCancel() {
		ToastUtils.show(BbsDetailsActivity.this, "取消分享！");
	}

	@Override
	public void onComplete(Object values) {
		if (values == null) {
			ToastUtils.show(BbsDetailsActivity.this, "分享失败！");
			return;
		} else {
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(values.toString());
				// A "ret" of "0" counts as success and any other value as failure. A reply without
				// "ret" shows no toast, and a reply that is not valid JSON is only printed.
				if (jsonObject.has("ret")) {
					if (jsonObject.getString("ret").equals("0")) {
						ToastUtils.show(BbsDetailsActivity.this, "分享成功！");
					} else {
						ToastUtils.show(BbsDetailsActivity.this, "分享失败！");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(UiError error) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent(this, DetailsActivity.class);
		// The position indexes the recom list the adapter was built from, and that item's id goes
		// to DetailsActivity under "product_id".
		intent.putExtra("product_id", bbsbriefBean.recom.get(position).id);
		Jump(intent);
	}

}
