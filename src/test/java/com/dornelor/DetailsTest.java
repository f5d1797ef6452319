/*
 * Tests product details, the author page and the web page, against the per-test server. Details
 * open either from a click in the home feed or directly from an intent with a product_id extra.
 * Helpers wait until the title text is non-empty, which marks the details reply as shown. shown()
 * joins view texts with spaces so one assertion covers several fields. The local next(details)
 * only returns the next started intent, while the inherited next(from, cls) also builds the
 * activity.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.dornelor.activity.AuthorActivity;
import com.dornelor.activity.DetailsActivity;
import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.LoginActivity;
import com.dornelor.activity.R;
import com.dornelor.activity.WebActivity;
import com.dornelor.utils.Contact;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Product details, the author page and the web page they open. */
public class DetailsTest extends AppTest {

	/** From home, the details of the selected feed's product at the given row, once shown. */
	private DetailsActivity fromHome(int row) {
		HomeActivity home = home();
		ListView list = home.findViewById(R.id.lv_selected);
		// More than two rows means the feed reply has arrived.
		waitFor(() -> list.getCount() > 2);
		list.performItemClick(null, row, 0);
		DetailsActivity details = next(home, DetailsActivity.class);
		waitFor(() -> !shown(details, R.id.tv_dtitle).isEmpty());
		return details;
	}

	/** The details of the given product as the lists open them, once shown. */
	private DetailsActivity details(String id) {
		Intent intent = new Intent(context(), DetailsActivity.class).putExtra("product_id", id);
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		waitFor(() -> !shown(details, R.id.tv_dtitle).isEmpty());
		return details;
	}

	/** The texts of the given views, joined by spaces. */
	private String shown(Activity activity, int... ids) {
		// An empty text still adds its space, so every field keeps its position in the joined
		// string.
		return Arrays.stream(ids).mapToObj(id -> text(activity.getWindow().getDecorView(), id)).collect(Collectors.joining(" "));
	}

	private Intent next(DetailsActivity details) {
		return shadowOf(details).getNextStartedActivity();
	}

	@Test
	public void detailsShowTheProductAndItsRecoms() {
		DetailsActivity details = fromHome(1);
		GridView recoms = details.findViewById(R.id.gv_selected);
		// The four recommendations arrive in a reply of their own.
		waitFor(() -> recoms.getCount() == 4);
		assertEquals("店铺装修套装 ￥30 日期：2016-05-06 10:00:00 #PSD   #1页   #1920x1080   #RGB",
				shown(details, R.id.tv_dtitle, R.id.tv_price, R.id.tv_release_time, R.id.tv_content));
		assertEquals("321 12 5 8", shown(details, R.id.tv_browse, R.id.tv_down, R.id.tv_collect, R.id.tv_like));
		assertEquals("shop 淘宝商家 广州 分层源文件，可直接编辑",
				shown(details, R.id.tv_user_name, R.id.tv_type, R.id.tv_address, R.id.tv_product_describe));
		recoms.performItemClick(null, 0, 0);
		assertEquals("2", next(details).getStringExtra("product_id"));
	}

	@Test
	public void authorPageShowsTheHeaderAndPagesTheProducts() {
		DetailsActivity details = fromHome(2);
		details.findViewById(R.id.iv_avatar).performClick();
		AuthorActivity author = next(details, AuthorActivity.class);
		assertEquals("designer主页 designer 上海 个人认证 收入￥1280",
				shown(author, R.id.tv_title, R.id.tv_name, R.id.tv_address, R.id.tv_identification, R.id.tv_total));
		ListView list = author.findViewById(R.id.lv_author);
		// The header, a page of 20 and a footer.
		waitFor(() -> list.getCount() == 1 + 20 + 1);
		assertTrue(shown(author, R.id.tv_original).contains("35"));
		scrollToEnd(list, author);
		idleFor(150);
		// 1 + 35: the second page is in and the footer is gone.
		waitFor(() -> list.getCount() == 1 + 35);
		list.performItemClick(null, 1, 0);
		assertEquals("2", shadowOf(author).getNextStartedActivity().getStringExtra("product_id"));
	}

	@Test
	public void aShopProductOpensItsPageUnderItsTitleAndBackCloses() {
		login("test", "123456");
		DetailsActivity details = fromHome(1);
		details.findViewById(R.id.iv_down).performClick();
		// A shop product counts the download, raising 12 to 13, then opens the shop page in a web
		// view.
		waitToast("该商品请到店铺购买");
		assertEquals("13", shown(details, R.id.tv_down));
		WebActivity web = next(details, WebActivity.class);
		assertEquals("店铺装修套装", shown(web, R.id.tv_title));
		assertEquals(server.base() + "shop/1", shadowOf((WebView) web.findViewById(R.id.wv_treat)).getLastLoadedUrl());
		web.findViewById(R.id.ibtn_left).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void collectAndLikeNeedLoginAndGoOnceEach() {
		DetailsActivity details = details("4");
		// While logged out, each button toasts and starts login.
		for (int button : new int[] { R.id.iv_collect, R.id.iv_like, R.id.iv_down }) {
			details.findViewById(button).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), next(details).getComponent().getClassName());
		}
		login("test", "123456");
		details.findViewById(R.id.iv_collect).performClick();
		waitToast("收藏成功");
		details.findViewById(R.id.iv_like).performClick();
		waitToast("喜欢成功");
		assertEquals("1 1", shown(details, R.id.tv_collect, R.id.tv_like));
		// The cached user's counts rise by one each, from 1 to 2.
		assertEquals("2 2", Contact.userInfoBean.data.collection + " " + Contact.userInfoBean.data.like);
		// A repeat click is refused at once, without a wait, and the server keeps one new row in
		// each list.
		details.findViewById(R.id.iv_collect).performClick();
		assertEquals("已标记收藏", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.iv_like).performClick();
		assertEquals("已标记喜欢", ShadowToast.getTextOfLatestToast());
		assertEquals("3 2", server.db.getJSONArray("collects").size() + " " + server.db.getJSONArray("likes").size());
	}

	@Test
	public void authorCollectAndLikeWaitForTheDetails() {
		login("test", "123456");
		// With empty replies the details never load, though the progress dialog still closes.
		emptyReplies();
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(context(), DetailsActivity.class).putExtra("product_id", "4")).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		for (int button : new int[] { R.id.iv_avatar, R.id.iv_collect, R.id.iv_like }) {
			details.findViewById(button).performClick();
		}
		// Without details, none of the three buttons starts anything or toasts.
		assertNull(next(details));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadCodesPickRechargeOrTheSendToDialog() {
		login("test", "123456");
		DetailsActivity costly = details("4");
		costly.findViewById(R.id.iv_down).performClick();
		// The balance does not cover product 4, so recharge opens and the download count stays 2.
		waitToast("余额不足，请先充值");
		assertEquals("账号充值", next(costly).getStringExtra("name"));
		assertEquals("2", shown(costly, R.id.tv_down));

		DetailsActivity paid = details("3");
		// Bought for 20 (code 9), then downloaded again for free (code 0).
		for (String count : new String[] { "8", "9" }) {
			paid.findViewById(R.id.iv_down).performClick();
			waitFor(() -> count.equals(shown(paid, R.id.tv_down)));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("地址提取成功，请发送到电脑下载", shadowOf(dialog).getTitle());
			// Confirming the dialog starts a chooser whose wrapped intent sends the download link.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs what the click posted.
			idleFor(0);
			Intent send = next(paid).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(server.base() + "file/3.zip?id=3&source=Andriod", send.getStringExtra(Intent.EXTRA_TEXT));
		}
		// Only the first download was charged.
		assertEquals("30", server.db.getJSONArray("users").getJSONObject(0).getString("total"));
		// Product 2 has no price, so it shows as free.
		assertEquals("免费", shown(details("2"), R.id.tv_price));
	}
}
