/*
 * Shows the detail of one promotion item: it reads an id from the launching intent, posts a
 * "promotiondetails" request, and OnReceive passes the JSON reply to a main-thread Handler. The
 * Handler parses the reply into a PromotionDetalisBean and fills a list header plus a list of
 * video and image entries. A bottom popup offers sharing through the Tencent QQ SDK or a WeChat
 * timeline request. The buy button opens an external shopping app's detail screen and reports the
 * purchase with a "buy" post. initDatas reads views bound in initViews, and setListener needs the
 * popup icons created by initShareWindow inside initDatas, so that order matters;
 * promotionDetalisBean stays null until the reply is parsed.
 */
package com.dornelor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dornelor.adapter.PromotionAdapter;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.base.activity.DornelorApplication;
import com.dornelor.bean.PromotionDetalisBean;
import com.dornelor.utils.ImageUtils;
import com.dornelor.utils.OptionsUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements IUiListener so that QQ share results, forwarded from onActivityResult through
 * Tencent.onActivityResultData, arrive at onCancel, onComplete and onError.
 */
public class PromotionActivity extends BaseActivity implements IUiListener {

    // 用户传递过来的id
    private String id;
    /**
     * Stays null until the detail reply is parsed; the buy and QQ branches of onClick check it
     * before reading data.
     */
    private PromotionDetalisBean promotionDetalisBean;

    // 返回信息
    private ImageButton ibtn_left;
    private ImageButton ibtn_right;
    private TextView tv_title;
    // 购买与分享
    private TextView tv_buy;
    private TextView tv_share;
    // 商品详情
    private View headView;
    private ListView lv_promotion;

    // 头部UI
    private TextView tv_dtitle;
    private TextView tv_price;
    private TextView tv_release_time;
    private TextView tv_content;
    private TextView tv_browse;
    private TextView tv_down;
    private TextView tv_total_amount;
    private TextView tv_user_name;
    private TextView tv_type;
    private TextView tv_address;
    private ImageView iv_avatar;
    private ImageView iv_pic;
    private TextView tv_desc; // 描述


    // 图片列表
    private PromotionAdapter promotionAdapter;
    /**
     * Created in initDatas; initpromotion appends the video entries first and then the images,
     * which is the order PromotionAdapter receives them in after the header.
     */
    private List<PromotionDetalisBean.VideoImages> listvideoimages;

    private Message msg;
    /**
     * Built with no Looper argument during activity construction, so it binds to the main thread's
     * Looper and handleMessage may touch views safely regardless of which thread called OnReceive.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 1 marks the "promotiondetails" reply; msg.obj holds the raw JSON text,
                // which fastjson maps onto PromotionDetalisBean.
                case 1:
                    promotionDetalisBean = JSONObject.parseObject(msg.obj.toString(), PromotionDetalisBean.class);
                    if (promotionDetalisBean != null) {
                        initpromotion();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Fills each header widget only when its field is non-empty, so a missing field leaves
     * whatever the layout shows by default.
     */
    private void initpromotion() {

        if (!StringUtils.isEmpty(promotionDetalisBean.data.pic_address)) {
            // 初始化界面的大小
            ViewGroup.LayoutParams lparams = iv_pic.getLayoutParams();
            // Picture width is the stored screen width minus 45 px, with height at 16:9 using
            // integer division: a width of 1080 gives 1035 and 1035 * 9 / 16 = 582.
            lparams.width = DornelorApplication.width - 45;
            lparams.height = (lparams.width * 9) / 16;
            ImageLoader.getInstance().displayImage(promotionDetalisBean.data.pic_address.trim(), iv_pic);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.title)) {
            tv_dtitle.setText(promotionDetalisBean.data.title);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.price)) {
            // The price text is parsed as a float: "12.5" shows as "￥12.5", while "0" or any
            // negative value shows "免费" (free).
            tv_price.setText(Float.valueOf(promotionDetalisBean.data.price) > 0 ? ("￥" + promotionDetalisBean.data.price) : "免费");
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.release_time)) {
            tv_release_time.setText("日期：" + promotionDetalisBean.data.release_time);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.tag)) {

            tv_content.setText(promotionDetalisBean.data.tag);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.browse_number)) {
            tv_browse.setText(promotionDetalisBean.data.browse_number);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.down_number)) {
            tv_down.setText(promotionDetalisBean.data.down_number);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.total_amount)) {
            tv_total_amount.setText("总收入:￥" + promotionDetalisBean.data.total_amount);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.useravatar)) {
            // A non-empty avatar URL is loaded with OptionsUtils.getSimpleOptions(90); otherwise
            // the local default avatar drawable is set.
            ImageLoader.getInstance().displayImage(promotionDetalisBean.data.useravatar.trim(), iv_avatar, OptionsUtils.getSimpleOptions(90));
        }else {
            iv_avatar.setImageResource(R.drawable.avatar);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.username)) {
            tv_user_name.setText(promotionDetalisBean.data.username);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.user_type)) {
            // Maps the three known user_type codes to labels after trimming; any other code leaves
            // type empty, which clears tv_type.
            String type = "";
            if (promotionDetalisBean.data.user_type.trim().equals("PERSON"))
                type = "个人认证";
            if (promotionDetalisBean.data.user_type.trim().equals("FRIM"))
                type = "企业认证";
            if (promotionDetalisBean.data.user_type.trim().equals("TAOBAO"))
                type = "淘宝商家";

            tv_type.setText(type);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.address)) {
            tv_address.setText(promotionDetalisBean.data.address);
        }

        if (!StringUtils.isEmpty(promotionDetalisBean.data.des)) {
            tv_desc.setText(promotionDetalisBean.data.des);
        }


        // Video entries are appended before images so they appear first in the list.
        if (promotionDetalisBean.video != null) {
            listvideoimages.addAll(promotionDetalisBean.video);
        }

        if (promotionDetalisBean.images != null) {
            listvideoimages.addAll(promotionDetalisBean.images);
        }


        // A new adapter is built over the filled list each time a detail reply is handled.
        promotionAdapter = new PromotionAdapter(this, listvideoimages);
        lv_promotion.setAdapter(promotionAdapter);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void initDatas() {

        // getStringExtra returns null when the launcher did not supply "id"; the value is sent as
        // the request parameter and reused by the buy request.
        id = getIntent().getStringExtra("id");

        tv_title.setText("促销商品详情");

        ibtn_left.setImageResource(R.drawable.back);
        // params and post come from BaseActivity; the reply comes back through OnReceive under the
        // request name "promotiondetails".
        params = new RequestParams();
        params.put("id", id);
        post("promotiondetails", params);


        listvideoimages = new ArrayList<PromotionDetalisBean.VideoImages>();


        // Creates the share popup and binds iv_qq and iv_weixin, which setListener attaches click
        // handlers to.
        initShareWindow();
    }

    @Override
    public void initViews() {

        // 返回
        ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
        ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // 分享与购买按钮
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        lv_promotion = (ListView) findViewById(R.id.lv_promotion);
        // 内容大概的UI
        headView = LayoutInflater.from(this).inflate(R.layout.promotion_header, null);
        tv_dtitle = (TextView) headView.findViewById(R.id.tv_dtitle);
        tv_price = (TextView) headView.findViewById(R.id.tv_price);
        tv_release_time = (TextView) headView.findViewById(R.id.tv_release_time);
        tv_content = (TextView) headView.findViewById(R.id.tv_content);
        tv_browse = (TextView) headView.findViewById(R.id.tv_browse);
        tv_down = (TextView) headView.findViewById(R.id.tv_down);
        tv_total_amount = (TextView) headView.findViewById(R.id.tv_total_amount);
        tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
        tv_type = (TextView) headView.findViewById(R.id.tv_type);
        tv_address = (TextView) headView.findViewById(R.id.tv_address);
        iv_avatar = (ImageView) headView.findViewById(R.id.iv_avatar);
        iv_pic = (ImageView) headView.findViewById(R.id.iv_pic);

        tv_desc = (TextView) headView.findViewById(R.id.tv_desc);

        lv_promotion.addHeaderView(headView);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_promotion);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        // Every click, including the two share icons inside the popup, is routed to onClick by
        // view id.
        ibtn_left.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
    }

    /**
     * 涉及淘宝的跳转  先判断 给出提示
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:

                // 支持分享

                sharewindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_buy:
                if (promotionDetalisBean != null) {
                    // The buy button acts only when select_type equals the single value checked
                    // here; for any other type, or before the detail has loaded, the tap does
                    // nothing.
                    if (!StringUtils.isEmpty(promotionDetalisBean.data.select_type) && promotionDetalisBean.data.select_type.equals("TAOBAO")) {
                        PackageManager packageManager = this.getPackageManager();
                        // getLaunchIntentForPackage returns null when that package is not
                        // installed, which triggers the hint toast instead of a launch.
                        Intent taobaointent = packageManager.getLaunchIntentForPackage("com.taobao.taobao");
                        if (taobaointent == null) {
                            ToastUtils.show(this,"淘宝商品，请到安装手机淘宝。");
                        }else {
                            // Targets the shopping app's detail activity by explicit component,
                            // passing the item's out_id as the "id" extra.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                            intent.setComponent(cn);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", promotionDetalisBean.data.out_id);
                            intent.putExtras(bundle);

                            // Replaces the shared params field and reports the purchase with type
                            // SELECT before the external app is started.
                            params = new RequestParams();
                            params.put("id", id);
                            params.put("type", "SELECT");
                            Log.e("params==>",params.toString());
                            post("buy", params);

                            startActivity(intent);
                            ToastUtils.show(this,"跳转手机淘宝中...");

                            show();

                        }
                    }
                }

                break;
            case R.id.ibtn_left:
                finish();
                break;

            case R.id.iv_qq:
                // 分享qq
                // Nothing to share before the detail has loaded.
                if (promotionDetalisBean == null) {
                    dismissShareWindow();
                    break;
                }
                // Builds the QQ share bundle from the loaded detail: title with a site suffix,
                // fixed store link, description as summary, main picture and app name.
                param = new Bundle();
                param.putString("title", promotionDetalisBean.data.title + "(来自唯图网)");// 标题
                param.putString("targetUrl", "http://android.myapp.com/myapp/detail.htm?apkName=com.dornelor.activity");// 分享链接
                param.putString("summary", promotionDetalisBean.data.des);// 摘要
                param.putString("imageUrl", promotionDetalisBean.data.pic_address);// 图片
                param.putString("appName", "唯图网");// 应用名称
                param.putInt("req_type", 1);
                param.putInt("cflag", 1);// 分享的时候 自动打开QQ空间

                // The Tencent instance is created lazily with the application context on the first
                // QQ share and reused for later ones.
                if (tencent != null) {
                    tencent.shareToQQ(this, param, this);
                } else {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    tencent.shareToQQ(this, param, this);
                }
                // The popup is closed right after the share call so it is not left over the
                // activity.
                dismissShareWindow();
                break;
            case R.id.iv_weixin:
                // 分享微信
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = "http://android.myapp.com/myapp/detail.htm?apkName=com.dornelor.activity";
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = promotionDetalisBean.data.title + "(来自唯图网)";
                            msg.description = promotionDetalisBean.data.des;
                            // 下载商品图片并生成缩略图
                            InputStream in = new URL(promotionDetalisBean.data.pic_address).openStream();
                            Bitmap bmp = BitmapFactory.decodeStream(in);
                            in.close();
                            // The downloaded picture is scaled to a 150 x 150 thumbnail and the
                            // full-size bitmap recycled before the thumbnail is turned into bytes
                            // for thumbData.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                            bmp.recycle();
                            msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("webpage");
                            req.message = msg;
                            // WXSceneTimeline sends the web page to the timeline rather than to a
                            // single chat.
                            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 朋友圈
                            api.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(PromotionActivity.this, "分享失败！");
                                }
                            });
                        }
                    }
                }).start();
                // Dismissed immediately while the share thread keeps running in the background.
                dismissShareWindow();
                break;
        }
    }

    /**
     * Makes a transaction tag by appending the current time in milliseconds to the type, such as
     * "webpage" followed by the millis value; a null type yields the millis alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // QQ分享的回调
        if (requestCode == Tencent.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }

    }

    @Override
    public void onCancel() {
        ToastUtils.show(this,"取消分享！");
    }

    @Override
    public void onComplete(Object values) {
        // A null result counts as failure; otherwise a "ret" of "0" shows success and any other
        // "ret" shows failure, no toast appears when "ret" is absent, and unparsable text is only
        // logged.
        if (values == null) {
            ToastUtils.show(this,"分享失败！");
        } else {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(values.toString());
                if (jsonObject.has("ret")) {
                    if (jsonObject.getString("ret").equals("0")) {
                        ToastUtils.show(this,"分享成功！");
                    } else {
                        ToastUtils.show(this,"分享失败！");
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
    protected void onPause() {
        // Calls the base class disMiss() before the framework's own pause handling.
        disMiss();
        super.onPause();
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // A fresh Message is built for each reply, since one already in the queue cannot be sent
        // again; replies under other names, such as "buy", keep what at 0 and the handler ignores
        // them.
        msg = new Message();
        if (requestname.equals("promotiondetails")) {
            msg.what = 1;
        }
        msg.obj = response;
        handler.sendMessage(msg);

    }

    private View view;
    private PopupWindow sharewindow;
    private ImageView iv_qq, iv_weixin;

    private void initShareWindow() {
        // 分享的UI
        LayoutInflater inflater = getLayoutInflater();
        // The popup spans the full width with height wrapped to its content, and focusable lets it
        // take focus while shown.
        view = inflater.inflate(R.layout.share_window, null, false);
        sharewindow = new PopupWindow(view);
        sharewindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        sharewindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sharewindow.setFocusable(true);
        // 触摸弹窗内容时关闭弹窗
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissShareWindow();
                return false;
            }
        });

        iv_qq = (ImageView) view.findViewById(R.id.iv_qq);
        iv_weixin = (ImageView) view.findViewById(R.id.iv_weixin);
    }

    /**
     * Checks both null and isShowing, so the share branches can call it whether or not the popup
     * is open.
     */
    private void dismissShareWindow() {
        if (sharewindow != null && sharewindow.isShowing()) {
            sharewindow.dismiss();
        }

    }

}
