/*
 * Tests the home screen's banner gallery and promotion block against the per-test server by
 * matching clicks on gallery positions to the intents they start. banners() waits for the adapter
 * and a selected view before any click, because both come from a server reply. The invite banner's
 * target depends on who is logged in, so that test builds home again after each login.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dornelor.activity.CertificationActivity;
import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.InviteActivity;
import com.dornelor.activity.LoginActivity;
import com.dornelor.activity.PromotionActivity;
import com.dornelor.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The banners and the promotion block of the selected feed. */
public class BannerTest extends AppTest {

	/** Home with its banners in: 0 INVITE, 1 CATEGORY 3, 2 PRODUCT 5, then again from 3. */
	private Gallery banners(HomeActivity home) {
		Gallery gallery = home.findViewById(R.id.gy_banner);
		waitFor(() -> gallery.getAdapter() != null && gallery.getSelectedView() != null);
		return gallery;
	}

	/** Taps the banner at the given gallery position and returns what it started. */
	private Intent click(HomeActivity home, int position) {
		Gallery gallery = banners(home);
		// The gallery repeats its banners, so position 5 maps onto 2 and opens product 5.
		gallery.performItemClick(gallery.getSelectedView(), position, position);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void bannersOpenTheProductTheCategoryAndThePromotion() {
		HomeActivity home = home();
		assertOpensDetails("5", click(home, 5));

		home.findViewById(R.id.fl_promotion).performClick();
		Intent promotion = shadowOf(home).getNextStartedActivity();
		assertEquals(PromotionActivity.class.getName(), promotion.getComponent().getClassName());
		assertEquals("1", promotion.getStringExtra("id"));

		// The category banner switches tabs in place rather than starting an activity, so its
		// return value is not used.
		click(home, 1);
		// The category tab, highlighted, shows category 3 with its job tab highlighted.
		waitFor(() -> home.findViewById(R.id.lv_products) != null
				&& ((ListView) home.findViewById(R.id.lv_products)).getCount() == 2);
		int red = home.getResources().getColor(R.color.red);
		assertEquals(red, ((TextView) home.findViewById(R.id.tv_job)).getCurrentTextColor());
		assertEquals(red, ((TextView) home.findViewById(R.id.tv_category)).getCurrentTextColor());
	}

	@Test
	public void noBannersShowNoDots() {
		// The seeded array is replaced before home starts, so the gallery gets nothing. The
		// visible promotion block shows that the reply was handled.
		server.db.put("banners", new JSONArray());
		HomeActivity home = home();
		waitFor(() -> home.findViewById(R.id.fl_promotion).getVisibility() == View.VISIBLE);
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_dot)).getChildCount());
	}

	@Test
	public void theInviteBannerDependsOnTheUser() {
		assertEquals(LoginActivity.class.getName(), click(home(), 0).getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		login("test", "123456");
		// Position 3 is the invite banner again. A logged-in user who is not certified is sent to
		// certification, and a certified one to the invite screen.
		assertEquals(CertificationActivity.class.getName(), click(home(), 3).getComponent().getClassName());
		login("designer", "123456");
		assertEquals(InviteActivity.class.getName(), click(home(), 0).getComponent().getClassName());
	}
}
