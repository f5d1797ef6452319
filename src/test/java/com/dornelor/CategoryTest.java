/*
 * Tests search and the tabs of the category tab. Each tab click or keyword sends a query, and
 * shows() polls until the list has the expected row count and first title. Counts include one
 * footer row when a full page of 20 came back.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.R;
import com.dornelor.fragment.CategoryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Product search on the category tab. */
public class CategoryTest extends AppTest {
	private HomeActivity home;
	private ListView list;

	private void categoryTab() {
		home = home();
		home.findViewById(R.id.ll_category).performClick();
		// The assignment inside the condition sets list as soon as the tab's view exists.
		waitFor(() -> (list = home.findViewById(R.id.lv_products)) != null);
		shows(20 + 1, "店铺装修套装");
	}

	/** Waits for the list to show the given number of rows, the first one titled as given. */
	private void shows(int rows, String first) {
		// The first child may not be laid out yet, so it is checked for null before its title is
		// read.
		waitFor(() -> list.getCount() == rows && list.getChildAt(0) != null && first.equals(text(list.getChildAt(0), R.id.tv_title)));
	}

	private void tab(int id, int rows, String first) {
		home.findViewById(id).performClick();
		shows(rows, first);
	}

	private void search(String keyword) {
		EditText box = home.findViewById(R.id.et_search);
		box.setText(keyword);
		// Fires the IME search action as the keyboard's search key does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void keywordAndTabsSendTheirQueriesAndAnItemOpensDetails() {
		categoryTab();
		search("商务");
		shows(1, "商务PPT模板");
		tab(R.id.tv_recom, 6, "店铺装修套装");
		tab(R.id.tv_down, 6, "简约求职简历");
		tab(R.id.tv_job, 2, "简约求职简历");
		tab(R.id.tv_chart, 1, "年度数据图表");
		tab(R.id.tv_currency, 1, "商务PPT模板");
		tab(R.id.tv_new, 21, "店铺装修套装");

		// Row 2 of the newest list is product 3.
		list.performItemClick(null, 2, 2);
		assertOpensDetails("3", shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aSearchSentAgainBeforeItsReplyShowsOneFooter() {
		categoryTab();
		CategoryFragment fragment = (CategoryFragment) home.getSupportFragmentManager().findFragmentById(R.id.rl_content);
		// Wraps the fragment's own Receive to count the replies it gets.
		int[] replies = { 0 };
		home.setReceiveListener((name, response) -> {
			replies[0]++;
			fragment.Receive(name, response);
		});
		home.findViewById(R.id.tv_new).performClick();
		home.findViewById(R.id.tv_new).performClick();
		// Two clicks before either reply still end with one page and a single footer.
		waitFor(() -> replies[0] == 2);
		shows(20 + 1, "店铺装修套装");
	}

	@Test
	public void pagingEndsOnAShortPageRefreshRepeatsTheQueryAndAnEmptyKeywordToasts() {
		categoryTab();
		CategoryFragment fragment = (CategoryFragment) home.getSupportFragmentManager().findFragmentById(R.id.rl_content);
		scrollToEnd(list, fragment);
		idleFor(150);
		// The second page brings the total to 36, short of a full page, so paging stops and a
		// further scroll adds nothing.
		waitFor(() -> list.getCount() == 36);
		scrollToEnd(list, fragment);
		idleFor(150);
		assertEquals(36, list.getCount());

		tab(R.id.tv_job, 2, "简约求职简历");
		// Moving the server's product row 3 into category 3 makes the refresh show one more row.
		server.db.getJSONArray("products").getJSONObject(3).put("_cat", "3");
		pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.srl_products));
		// The refresh completes through delayed work, hence the 2 s advance.
		idleFor(2000);
		shows(3, "简约求职简历");

		search("");
		assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
		// An empty keyword is refused locally, and the list keeps its rows.
		assertEquals(3, list.getCount());
	}
}
