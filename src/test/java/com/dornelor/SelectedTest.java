/*
 * Checks the selected tab's feed: the header with its banner dots and promotion block, paging by
 * twelve when scrolled to the end, a short last page ending paging, and pull-to-refresh returning
 * to page one. rows() turns a product count into the list's expected row count, header and footer
 * included.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.R;
import com.dornelor.fragment.SelectedFragment;

import org.junit.Test;

/** The selected feed. */
public class SelectedTest extends AppTest {

	/** Header, products and the loading footer. */
	private static int rows(int products) {
		// E.g. 12 products give 14 rows; once the footer is removed, the count is 1 + products
		// instead.
		return 1 + products + 1;
	}

	@Test
	public void feedShowsBannersPromotionAndPagesOfTwelve() {
		HomeActivity home = home();
		ListView list = home.findViewById(R.id.lv_selected);
		LinearLayout dots = home.findViewById(R.id.ll_dot);
		// Banners and products come in separate replies.
		waitFor(() -> list.getCount() == rows(12) && dots.getChildCount() > 0);
		// Three banners give three dots.
		assertEquals(3, dots.getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.fl_promotion).getVisibility());
		assertEquals("夏季海报套装", text(home.getWindow().getDecorView(), R.id.tv_selectttitle));

		SelectedFragment fragment = (SelectedFragment) home.getSupportFragmentManager().findFragmentById(R.id.rl_content);
		// Reaching the end loads the next twelve and appends them, for 24 products.
		scrollToEnd(list, fragment);
		idleFor(150);
		waitFor(() -> list.getCount() == rows(24));

		// Refreshing drops the later pages and shows page one only.
		pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.srl_selected));
		idleFor(2000);
		waitFor(() -> list.getCount() == rows(12));

		// Position 1 is the first product, after the header at 0.
		list.performItemClick(null, 1, 0);
		assertOpensDetails("1", shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aShortPageEndsPaging() {
		HomeActivity home = home();
		ListView list = home.findViewById(R.id.lv_selected);
		SelectedFragment fragment = (SelectedFragment) home.getSupportFragmentManager().findFragmentById(R.id.rl_content);
		waitFor(() -> list.getCount() == rows(12));
		scrollToEnd(list, fragment);
		idleFor(150);
		waitFor(() -> list.getCount() == rows(24));
		scrollToEnd(list, fragment);
		idleFor(150);
		// 34 products: the third page holds 10 and the footer goes.
		waitFor(() -> list.getCount() == 1 + 34);
		// Another scroll after the short page adds nothing, and the count stays at 35.
		scrollToEnd(list, fragment);
		idleFor(150);
		assertEquals(1 + 34, list.getCount());
		// A refresh starts paging again.
		pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.srl_selected));
		idleFor(2000);
		waitFor(() -> list.getCount() == rows(12));
		// The footer is shown again after the refresh, so paging is back on.
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_footer).getVisibility());
	}
}
