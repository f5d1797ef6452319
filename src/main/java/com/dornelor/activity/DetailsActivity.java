/*
 * Shows one product's details and lets a logged-in user collect, like, download or share it.
 * initDatas posts a "getdetails" request with the product id from the launching intent, and
 * OnReceive tags each reply by its request name and hands it to the handler. The handler fills the
 * views through setDetails and, for collect, like and download replies, updates counters, icons
 * and the shared user totals. detailsBean is shared state: click actions and later replies read
 * it, so several of them rely on a successful details reply arriving first. Sharing goes through a
 * bottom popup with QQ and WeChat targets.
 */
package com.dornelor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.longtu.base.view.ScrollGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dornelor.adapter.RecomAdapter;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.base.activity.DornelorApplication;
import com.dornelor.bean.DetailsBean;
import com.dornelor.bean.DownBean;
import com.dornelor.bean.DornelorBean;
import com.dornelor.utils.Contact;
import com.dornelor.utils.ImageUtils;
import com.dornelor.utils.OptionsUtils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

/**
 * Implements the item-click listener for the recommendation grid and IUiListener so the QQ SDK can
 * report share results back to this activity.
 */
public class DetailsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, IUiListener {
	private ImageButton ibtn_left;
	private ImageButton ibtn_right;
	private TextView tv_title;
	private ImageView iv_pic;
	private TextView tv_dtitle;
	private TextView tv_price;
	private TextView tv_release_time;
	private TextView tv_content;
	private TextView tv_browse;
	private TextView tv_down;
	private TextView tv_collect;
	private TextView tv_like;
	private TextView tv_user_name;
	private TextView tv_type;
	private TextView tv_address;
	private ImageView iv_avatar;
	private ImageView iv_product_pic;
	private TextView tv_product_describe;
	private ScrollGridView gv_selected;
	private RecomAdapter recomAdapter;
	/**
	 * Holds the last parsed details reply. It is assigned whatever its code is, so a non-null
	 * value does not mean setDetails has filled the views.
	 */
	private DetailsBean detailsBean;
	/**
	 * Read from the launching intent. It is sent with every request and embedded in the share
	 * links.
	 */
	private String product_id;
	private ScrollView sv_details;
	/**
	 * Kept as a field because the confirm button of Clipdialog reads its address after the dialog
	 * has been shown.
	 */
	private DownBean downBean;
	private DornelorBean dornelorBean;

	/**
	 * Message codes 1, 3, 4 and 5 come from OnReceive, one per request name. Code 2 is posted
	 * internally by setDetails. Created with the default constructor, the handler runs on the
	 * activity's main thread, so every view update here is made on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 详情
				detailsBean = JSONObject.parseObject(msg.obj.toString(),
						DetailsBean.class);
				if (detailsBean != null && detailsBean.code == 0) {
					setDetails();
					Log.e("is==>", detailsBean.data.iscollect + "---"
							+ detailsBean.data.islike);
				}
				break;
			case 2:
				// Arrives 200 ms after setDetails attaches the recommendation adapter. It puts the
				// scroll view back at the top once the new content is in place.
				sv_details.scrollTo(0, 0);
				break;
			case 3:
				// 收藏
				dornelorBean = JSONObject.parseObject(msg.obj.toString(),
						DornelorBean.class);
				if (dornelorBean != null && dornelorBean.code == 0) {
					ToastUtils.show(DetailsActivity.this, "收藏成功");
					detailsBean.data.iscollect = true;
					// User totals are stored as strings, so the value is parsed, incremented and
					// stored back, for example "12" becomes "13". Non-numeric text would throw
					// NumberFormatException. The click handler only sends "collect" when
					// Contact.userInfoBean is set.
					Contact.userInfoBean.data.collection = String
							.valueOf(Integer
									.valueOf(Contact.userInfoBean.data.collection) + 1);
					iv_collect.setImageResource(R.drawable.collect_ico_t);
					// The displayed count is read back from the TextView itself, for example "7"
					// becomes "8", so that text must be plain digits.
					tv_collect.setText(String.valueOf(Integer
							.valueOf(tv_collect.getText().toString()) + 1));
				} else {
					ToastUtils.show(DetailsActivity.this, "收藏失败");
				}
				break;
			case 4:
				// 喜欢
				dornelorBean = JSONObject.parseObject(msg.obj.toString(),
						DornelorBean.class);
				if (dornelorBean != null && dornelorBean.code == 0) {
					ToastUtils.show(DetailsActivity.this, "喜欢成功");
					detailsBean.data.islike = true;
					Contact.userInfoBean.data.like = String.valueOf(Integer
							.valueOf(Contact.userInfoBean.data.like) + 1);
					iv_like.setImageResource(R.drawable.like_ico_t);
					tv_like.setText(String.valueOf(Integer.valueOf(tv_like
							.getText().toString()) + 1));
				} else {
					ToastUtils.show(DetailsActivity.this, "喜欢失败");
				}
				break;
			case 5:
				// 下载
				downBean = JSONObject.parseObject(msg.obj.toString(),
						DownBean.class);
				if (downBean == null)
					break;
				// Branches for a download reply. With an address and code 8, the address opens in
				// WebActivity under the product title. With an address and any other code, the
				// user is offered to send the address to another app. With no address, only code 5
				// acts, opening the recharge page.
				if (!StringUtils.isEmpty(downBean.address)) {
					if (downBean.code == 8) {
						intent = new Intent(DetailsActivity.this,
								WebActivity.class);
						intent.putExtra("url", downBean.address);
						intent.putExtra("name", detailsBean.data.title);
						Jump(intent);
					} else {
						Clipdialog();
					}
				} else {
					if (downBean.code == 5) {
						intent = new Intent(DetailsActivity.this,
								WebActivity.class);
						intent.putExtra("url", "http://www.shop.example/index/pay");
						intent.putExtra("name", "账号充值");
						Jump(intent);
					}
				}
				// The server message is shown only for codes 8 and 5, and only when it is
				// non-empty.
				if (!StringUtils.isEmpty(downBean.msg)
						&& (downBean.code == 8 || downBean.code == 5))
					ToastUtils.show(DetailsActivity.this, downBean.msg);
				// Only codes 8, 9 and 0 count as a download and bump the visible counter. Note
				// that a code-9 reply with no address still increments it.
				if (downBean.code == 8 || downBean.code == 9
						|| downBean.code == 0)
					tv_down.setText(String.valueOf(Integer
							.valueOf(tv_down.getText().toString()) + 1));
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Confirming builds an ACTION_SEND plain-text intent carrying the download address and opens
	 * the system chooser, so the user picks the app that delivers it. Cancel only closes the
	 * dialog.
	 */
	protected void Clipdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("地址提取成功，请发送到电脑下载");
		builder.setPositiveButton("确认发送",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						// The suffix is joined with '&', so the address is expected to already
						// contain a query string.
						sendIntent.putExtra(Intent.EXTRA_TEXT, downBean.address+"&source=Andriod");
						sendIntent.setType("text/plain");
						startActivity(Intent.createChooser(sendIntent,
								getResources().getText(R.string.send_to)));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Each field is written only when the reply has a non-empty value; otherwise the view keeps
	 * its current text or image. Called from the handler only after a details reply with code 0.
	 */
	private void setDetails() {
		if (!StringUtils.isEmpty(detailsBean.data.pic_address)) {
			ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
			// The width is the app-wide screen width minus 45, and the height keeps a 16:9 ratio
			// using integer division. For example, a width of 1080 gives 1035 and then 1035*9/16 =
			// 582.
			params.width = DornelorApplication.width - 45;
			params.height = params.width * 9 / 16;
			ImageLoader.getInstance().displayImage(
					detailsBean.data.pic_address.trim(), iv_pic);
		}
		if (!StringUtils.isEmpty(detailsBean.data.title))
			tv_dtitle.setText(detailsBean.data.title);
		if (!StringUtils.isEmpty(detailsBean.data.price)) {
			// The price is parsed as a float. A positive value is shown with the currency sign,
			// while zero or a negative value shows the free label. Non-numeric text throws
			// NumberFormatException.
			tv_price.setText(Float.valueOf(detailsBean.data.price) > 0f ? "￥"
					+ detailsBean.data.price : "免费");
		}
		if (!StringUtils.isEmpty(detailsBean.data.release_time))
			tv_release_time.setText("日期：" + detailsBean.data.release_time);
		// product_type starts the tag line with setText, and the later fields are appended. If
		// product_type is empty, the appends go after whatever text the view already held.
		if (!StringUtils.isEmpty(detailsBean.data.product_type))
			tv_content.setText("#" + detailsBean.data.product_type + "   ");
		if (!StringUtils.isEmpty(detailsBean.data.pagenumber))
			tv_content.append("#" + detailsBean.data.pagenumber + "页   ");
		if (!StringUtils.isEmpty(detailsBean.data.product_scale))
			tv_content.append("#" + detailsBean.data.product_scale + "   ");
		if (!StringUtils.isEmpty(detailsBean.data.product_color))
			tv_content.append("#" + detailsBean.data.product_color);
		if (!StringUtils.isEmpty(detailsBean.data.browse_number))
			tv_browse.setText(detailsBean.data.browse_number);
		if (!StringUtils.isEmpty(detailsBean.data.down_number))
			tv_down.setText(detailsBean.data.down_number);
		if (!StringUtils.isEmpty(detailsBean.data.collect_number))
			tv_collect.setText(detailsBean.data.collect_number);
		if (!StringUtils.isEmpty(detailsBean.data.like_number))
			tv_like.setText(detailsBean.data.like_number);
		if (!StringUtils.isEmpty(detailsBean.data.user_avatar))
			ImageLoader.getInstance().displayImage(
					detailsBean.data.user_avatar.trim(), iv_avatar,
					OptionsUtils.getSimpleOptions(90));
		else
			iv_avatar.setImageResource(R.drawable.avatar);
		if (!StringUtils.isEmpty(detailsBean.data.user_name))
			tv_user_name.setText(detailsBean.data.user_name);
		// Maps the three known user types to labels. Any other non-empty value leaves the label
		// blank.
		if (!StringUtils.isEmpty(detailsBean.data.user_type)) {
			String type = "";
			if (detailsBean.data.user_type.trim().equals("PERSON")) {
				type = "个人认证" ;
			}
			if (detailsBean.data.user_type.trim().equals("FRIM")) {
				type = "企业认证" ;
			}
			if (detailsBean.data.user_type.trim().equals("TAOBAO")) {
				type = "淘宝商家" ;
			}
			tv_type.setText(type);
		}
		if (!StringUtils.isEmpty(detailsBean.data.user_address))
			tv_address.setText(detailsBean.data.user_address);
		if (!StringUtils.isEmpty(detailsBean.data.product_pic)) {
			final ViewGroup.LayoutParams params = iv_product_pic
					.getLayoutParams();
			// The view starts square. Once loading completes, the listener resizes the height to
			// the bitmap's aspect ratio; for example, width 1035 and an 800x1200 bitmap give
			// 1035*1200/800 = 1552.
			params.width = DornelorApplication.width - 45;
			params.height = params.width;
			ImageLoader.getInstance().displayImage(
					detailsBean.data.product_pic.trim(), iv_product_pic,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bitmap) {

							Log.e("W--H-->", bitmap.getWidth() + "--"
									+ bitmap.getHeight());
							if (bitmap != null) {
								// params is the same LayoutParams object taken from the view, and
								// it is updated in place when the bitmap arrives.
								params.height = (params.width
										* bitmap.getHeight() / bitmap.getWidth())
										;
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

		}
		if (!StringUtils.isEmpty(detailsBean.data.product_describe))
			tv_product_describe.setText(detailsBean.data.product_describe);
		// Switches the icons to their filled state so the user sees items already collected or
		// liked. The click handler then uses the same flags to skip repeat requests.
		if (detailsBean.data.iscollect) { // 已经收藏过
			iv_collect.setImageResource(R.drawable.collect_ico_t);

		}
		if (detailsBean.data.islike) { // 已经赞过
			iv_like.setImageResource(R.drawable.like_ico_t);
		}
		// The grid is built from detailsBean.recom, and onItemClick indexes the same list by
		// position.
		recomAdapter = new RecomAdapter(detailsBean.recom, this);
		gv_selected.setAdapter(recomAdapter);
		handler.sendEmptyMessageDelayed(2, 200);

	}

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void initDatas() {
		// getStringExtra returns null when the extra is absent, and that null is then sent as the
		// product id.
		product_id = getIntent().getStringExtra("product_id");
		tv_title.setText("商品详情");
		ibtn_left.setImageResource(R.drawable.back);
		params = new RequestParams();
		params.put("product_id", product_id);
		// The reply reaches OnReceive under the name "getdetails" and becomes handler message 1.
		post("getdetails", params);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_dtitle = (TextView) findViewById(R.id.tv_dtitle);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_release_time = (TextView) findViewById(R.id.tv_release_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_browse = (TextView) findViewById(R.id.tv_browse);
		tv_down = (TextView) findViewById(R.id.tv_down);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		iv_product_pic = (ImageView) findViewById(R.id.iv_product_pic);
		tv_product_describe = (TextView) findViewById(R.id.tv_product_describe);
		gv_selected = (ScrollGridView) findViewById(R.id.gv_selected);
		sv_details = (ScrollView) findViewById(R.id.sv_details);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		// setListener attaches clicks to iv_qq and iv_weixin, which are assigned only when the
		// popup is inflated here, so this must run before setListener.
		initShareWindow();

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_details);

	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		// Every tappable view, including the two popup icons, routes to onClick, which switches on
		// the view id.
		ibtn_left.setOnClickListener(this);
		gv_selected.setOnItemClickListener(this);
		iv_like.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		iv_down.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			// 作者页
			// Before the details arrive there is no author to open.
			if (detailsBean == null || detailsBean.data == null)
				break;
			intent = new Intent(DetailsActivity.this, AuthorActivity.class);
			intent.putExtra("user_id", detailsBean.data.user_id);
			intent.putExtra("user_avatar", detailsBean.data.user_avatar);
			intent.putExtra("user_address", detailsBean.data.user_address);
			intent.putExtra("user_name", detailsBean.data.user_name);
      		intent.putExtra("user_type", detailsBean.data.user_type);
      		intent.putExtra("total_amount", detailsBean.data.total_amount);
			Jump(intent);
			break;
		case R.id.iv_down:
			// 下载
			if (Contact.userInfoBean != null && Contact.userInfoBean.data != null) {
				params = new RequestParams();
				params.put("product_id", product_id);
				post("down", params);
			} else {
				ToastUtils.show(DetailsActivity.this, "请先登录");
				Jump(LoginActivity.class);
			}
			break;
		case R.id.iv_share:
			// 分享
			sharewindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_collect:
			// 收藏
			if (Contact.userInfoBean != null && Contact.userInfoBean.data != null) {
				// This flag comes from the details response or a successful collect, so an item
				// already collected sends no second request; before the details arrive the tap
				// does nothing.
				if (detailsBean == null || detailsBean.data == null)
					break;
				if (detailsBean.data.iscollect) {
					ToastUtils.show(this, "已标记收藏");
				} else {
					params = new RequestParams();
					params.put("product_id", product_id);
					post("collect", params);
				}
			} else {
				ToastUtils.show(DetailsActivity.this, "请先登录");
				Jump(LoginActivity.class);
			}
			break;
		case R.id.iv_like:
			// 喜欢
			if (Contact.userInfoBean != null && Contact.userInfoBean.data != null) {
				if (detailsBean == null || detailsBean.data == null)
					break;
				if (detailsBean.data.islike) {
					ToastUtils.show(this, "已标记喜欢");
				} else {
					params = new RequestParams();
					params.put("product_id", product_id);
					post("like", params);
				}
			} else {
				ToastUtils.show(DetailsActivity.this, "请先登录");
				Jump(LoginActivity.class);
			}
			break;
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.iv_qq:
			// 分享qq
			if (detailsBean == null || detailsBean.data == null) {
				dismissShareWindow();
				break;
			}
			// Builds the bundle for a QQ share: a title, a link to the product page, a summary
			// made of the tag fields and description, and the cover image URL.
			param = new Bundle();
			param.putString("title",
					detailsBean.data.title);
			param.putString(
					"targetUrl",
					"http://www.shop.example/index/details?source=Qzone&id="
							+ product_id);
			param.putString(
					"summary",
					"#" + detailsBean.data.pagenumber + "页  #"
							+ detailsBean.data.product_scale + "  #"
							+ detailsBean.data.product_color + "  #"
							+ detailsBean.data.product_describe);
			param.putString("imageUrl",
					detailsBean.data.pic_address);
			param.putString("appName", "示例应用");
			param.putInt("req_type", 1);
			param.putInt("cflag", 1);
			// The Tencent instance is created on first use and reused for later shares.
			if (tencent != null) {
				tencent.shareToQQ(this, param, this);
			} else {
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
						getApplicationContext());
				tencent.shareToQQ(this, param, this);
			}
			dismissShareWindow();
			break;
		case R.id.iv_weixin:
			// 分享微信
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://www.shop.example/index/details?source=Qzone&id="
								+ product_id;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = detailsBean.data.title;
						msg.description = "#" + detailsBean.data.pagenumber
								+ "页  #" + detailsBean.data.product_scale
								+ "  #" + detailsBean.data.product_color
								+ "  #" + detailsBean.data.product_describe;
						InputStream in = new URL(detailsBean.data.pic_address)
								.openStream();
						Bitmap bmp = BitmapFactory.decodeStream(in);
						in.close();
						// The image is scaled to a 150x150 thumbnail for the message. The full
						// bitmap is recycled once the copy exists.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
								150, true);
						bmp.recycle();
						msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp,
								true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						// Posts to the WeChat timeline rather than to a single chat.
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					} catch (Exception e) {
						e.printStackTrace();
						// Toasts must be shown on the UI thread, so any failure in the download or
						// send is reported back through runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(DetailsActivity.this, "分享失败！");
							}
						});
					}
				}
			}).start();
			// The popup is dismissed at once, without waiting for the worker thread to finish.
			dismissShareWindow();
			break;

		default:
			break;
		}
	}

	/**
	 * Tags the WeChat request with the type followed by the current millisecond clock, for example
	 * "webpage" plus the time. A null type yields just the clock value.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void OnReceive(String requestname, String response) {
		// A fresh Message is needed for each reply. An unknown request name leaves what at 0,
		// which the handler ignores.
		msg = new Message();
		if (requestname.equals("getdetails")) {
			msg.what = 1;
		} else if (requestname.equals("collect")) {
			msg.what = 3;
		} else if (requestname.equals("like")) {
			msg.what = 4;
		} else if (requestname.equals("down")) {
			msg.what = 5;
		}
		msg.obj = response;
		handler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens a new instance of this activity for the tapped recommendation.
		intent = new Intent(DetailsActivity.this, DetailsActivity.class);
		intent.putExtra("product_id", detailsBean.recom.get(position).id);
		Jump(intent);
	}

	private PopupWindow sharewindow;
	private ImageView iv_qq;
	private ImageView iv_weixin;
	private ImageView iv_down;
	private ImageView iv_share;
	private ImageView iv_collect;
	private ImageView iv_like;
	private Message msg;

	private void initShareWindow() {
		View moreView = getLayoutInflater().inflate(R.layout.share_window,
				null, false);

		// Being focusable lets the popup receive touches and key events while it is shown.
		sharewindow = new PopupWindow(moreView);
		sharewindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		sharewindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		sharewindow.setFocusable(true);
		moreView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup's background dismisses it. Returning false leaves the
				// event unconsumed.
				dismissShareWindow();
				return false;
			}
		});
		iv_qq = (ImageView) moreView.findViewById(R.id.iv_qq);
		iv_weixin = (ImageView) moreView.findViewById(R.id.iv_weixin);
	}

	private void dismissShareWindow() {
		if (sharewindow != null && sharewindow.isShowing())
			sharewindow.dismiss();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the QQ share result to the SDK, which then calls onComplete, onCancel or
		// onError on this activity.
		if (requestCode == Tencent.REQUEST_QQ_SHARE) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
	}

	@Override
	public void onCancel() {
		ToastUtils.show(this, "取消分享！");
	}

	@Override
	public void onComplete(Object values) {
		if (values == null) {
			ToastUtils.show(this, "分享失败！");
		} else {
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(values.toString());
				if (jsonObject.has("ret")) {
					if (jsonObject.getString("ret").equals("0")) {
						ToastUtils.show(this, "分享成功！");
					} else {
						ToastUtils.show(this, "分享失败！");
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
}
