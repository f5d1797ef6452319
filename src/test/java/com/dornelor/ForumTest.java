/*
 * Drives the forum through the app's screens against the test server's data. forum() opens the
 * forum tab and keeps its list in fields, and post() builds on it to reach a post's screen, which
 * the detail and comment tests start from. Rows are read by asking the adapter for fresh views, so
 * the checks cover how each position is bound rather than what happens to be on screen. Some tests
 * edit server.db before or during a run to set up a case, such as the hottest post or a session
 * key the server no longer matches.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dornelor.activity.BbsCommentActivity;
import com.dornelor.activity.BbsDetailsActivity;
import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.LoginActivity;
import com.dornelor.activity.R;
import com.dornelor.bean.BbsBean;
import com.dornelor.fragment.BbsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum list, a post and its comments. */
public class ForumTest extends AppTest {

	/**
	 * Set by forum(); every helper below reads these fields, so forum() must run before them.
	 */
	private HomeActivity home;
	private ListView list;

	/** Home, then the forum tab with its first page: 20 posts and the footer. */
	private void forum() {
		home = home();
		home.findViewById(R.id.ll_bbs).performClick();
		// 21 rows is the whole first page plus the footer, so waiting for exactly that count means
		// the first reply has been bound, not just that the tab's view exists.
		waitFor(() -> home.findViewById(R.id.lv_bbss) != null
				&& ((ListView) home.findViewById(R.id.lv_bbss)).getCount() == 21);
		list = home.findViewById(R.id.lv_bbss);
	}

	/**
	 * Builds a new row view for the position instead of reading a visible child, so it also works
	 * for rows scrolled off screen.
	 */
	private String title(int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.tv_title);
	}

	@Test
	public void listShowsHotOrNewPagesRefreshesAndOpensAPost() {
		// The hottest post has a second picture alone.
		server.db.getJSONArray("bbs").getJSONObject(2).fluentPut("browse_number", "900").fluentPut("image_url", "")
				.fluentPut("image_url_backup", "img/b10b.png");
		forum();
		// Row 0 is the post edited above, so the hot order ranks it first by its raised browse
		// count.
		assertEquals("设计交流帖10", title(0));
		// Rows 1 and 2 show the two layouts: row 1 shows its pictures without the description
		// block, and row 2 shows its description.
		View one = list.getAdapter().getView(1, null, list), three = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, one.findViewById(R.id.ll_image).getVisibility());
		assertEquals(View.GONE, one.findViewById(R.id.ll_desc).getVisibility());
		assertEquals(View.VISIBLE, three.findViewById(R.id.ll_desc).getVisibility());
		// Its row, reused for the post with only the second picture, keeps none of the others.
		ImageView first = three.findViewById(R.id.iv_image_url), third = three.findViewById(R.id.iv_images_url_three);
		// Pictures load asynchronously, so the test waits until row 2's first and third pictures
		// are both set before reusing its view.
		waitFor(() -> first.getDrawable() != null && third.getDrawable() != null);
		// Passing row 2's view as the convertView rebinds it to row 0's post; because that post
		// has only the backup picture, the binder has to clear the first and third slots, or the
		// old images would remain.
		list.getAdapter().getView(0, three, list);
		assertNull(first.getDrawable());
		assertNull(third.getDrawable());

		BbsFragment fragment = (BbsFragment) home.getSupportFragmentManager().findFragmentById(R.id.rl_content);
		// Scrolling to the end asks for the second page; the count reaching 27 shows that the page
		// was appended to the first.
		scrollToEnd(list, fragment);
		idleFor(150);
		waitFor(() -> list.getCount() == 27);

		// Switching to the newest order replaces the list with a fresh first page rather than
		// appending: the count returns to 21 and a different post leads.
		home.findViewById(R.id.tv_new).performClick();
		waitFor(() -> list.getCount() == 21 && title(0).equals("配色技巧分享"));
		// A pull-to-refresh reloads page one; the idle lets the refresh run, and the unchanged top
		// post shows that the newest order survives the refresh.
		pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.srl_bbss));
		idleFor(2000);
		waitFor(() -> list.getCount() == 21);
		assertEquals("配色技巧分享", title(0));

		// In the newest order, position 1 holds the post with id 2; the whole bean goes to the
		// details screen as a serializable extra.
		list.performItemClick(null, 1, 1);
		Intent post = shadowOf(home).getNextStartedActivity();
		assertEquals(BbsDetailsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("2", ((BbsBean) post.getSerializableExtra("bbs")).id);
	}

	@Test
	public void keywordSearchesFromTheSearchKeyAndEnterAndAnEmptyOneToasts() {
		forum();
		EditText search = home.findViewById(R.id.et_search);
		// With nothing typed, the search action only raises the toast.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitToast("搜索关键字不能为空！");
		search.setText("配色");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Search results replace the list; the single match gives exactly one row, so no footer is
		// counted.
		waitFor(() -> list.getCount() == 1);
		assertEquals("配色技巧分享", title(0));
		search.setText("交流帖3");
		// Enter from a key event starts the search too, not just the IME action.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> list.getCount() == 5);
	}

	/** From the list to post 1's screen. */
	private BbsDetailsActivity post() {
		forum();
		// Position 0 of the first hot page is post 1, which the URL and ids asserted in the tests
		// below rely on.
		list.performItemClick(null, 0, 0);
		return next(home, BbsDetailsActivity.class);
	}

	@Test
	public void postLoadsItsPageShowsCountAndRecomsAndOpensDetailsAndComments() {
		BbsDetailsActivity post = post();
		WebView page = post.findViewById(R.id.wv_bbs);
		// The page body is the server's bbsdetails page for this post's id, loaded into the
		// WebView instead of being built from the list's data.
		assertEquals(server.base() + "bbsdetails?source=Android&bbs_id=1", shadowOf(page).getLastLoadedUrl());
		// The comment count arrives separately, so it is waited for; 2 matches the two comments
		// that the comment screen lists.
		waitFor(() -> text(post.getWindow().getDecorView(), R.id.tv_assess).equals("2人评论"));
		GridView recom = post.findViewById(R.id.gv_bbs);
		assertEquals(4, recom.getCount());
		// The recommendation block stays hidden until the WebView reports the page finished;
		// calling onPageFinished by hand then closes the loading dialog and shows the block.
		assertEquals(View.GONE, post.findViewById(R.id.ll_selecteds).getVisibility());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, post.findViewById(R.id.ll_selecteds).getVisibility());
		// A link that no installed app opens stays on the page.
		shadowOf((Application) context()).checkActivities(true);
		// With activity checking on, starting an intent that no app resolves would throw; a true
		// return means the client consumed the weixin link instead of letting the WebView load it,
		// and nothing crashed.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/chat"));

		// Recommendation position 1 opens the details for id 2.
		recom.performItemClick(null, 1, 1);
		assertOpensDetails("2", shadowOf(post).getNextStartedActivity());
		// The comment button passes the same post bean, id 1, on to the comment screen.
		post.findViewById(R.id.tv_go_assess).performClick();
		Intent comments = shadowOf(post).getNextStartedActivity();
		assertEquals(BbsCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", ((BbsBean) comments.getSerializableExtra("bbs")).id);
	}

	/**
	 * Like title(), builds a fresh row from the adapter and reads one text view from it.
	 */
	private String comment(ListView rows, int position, int id) {
		return text(rows.getAdapter().getView(position, null, rows), id);
	}

	@Test
	public void commentsListNeedLoginRefuseEmptyAndReloadWithTheSentOne() {
		BbsDetailsActivity post = post();
		post.findViewById(R.id.tv_go_assess).performClick();
		BbsCommentActivity comments = next(post, BbsCommentActivity.class);
		ListView rows = comments.findViewById(R.id.lv_comments);
		// The adapter is set only when the reply arrives, so both the null check and the count are
		// waited on.
		waitFor(() -> rows.getAdapter() != null && rows.getCount() == 2);
		// Row 0 is the first comment the server returns, shown with its author's name.
		assertEquals("配色讲得清楚", comment(rows, 0, R.id.tv_comment));
		assertEquals("shop", comment(rows, 0, R.id.tv_username));

		EditText box = comments.findViewById(R.id.et_comment);
		box.setText("学到了");
		// The done action is the send key; while logged out it opens the login screen and toasts
		// instead of sending.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		login("test", "123456");
		box.setText("");
		// Logged in, an empty box is refused with the same toast text that the forum's empty
		// search shows.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
		// A session the server no longer knows: refused, nothing stored, the text stays.
		server.db.getJSONArray("users").getJSONObject(0).put("appkey", "renewed");
		// The key held by the app from the last login no longer matches the server's, so the send
		// is refused and the text is kept for a retry.
		box.setText("学到了");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitToast("评论失败");
		assertEquals("学到了", box.getText().toString());

		// Logging in again picks up the renewed key; the box still holds the text from the failed
		// try, so done sends it unchanged.
		login("test", "123456");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// After a successful send, the list grows to three with the new comment first, and the box
		// is cleared.
		waitFor(() -> rows.getCount() == 3);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", box.getText().toString());
		assertEquals("学到了", comment(rows, 0, R.id.tv_comment));
		assertEquals("test", comment(rows, 0, R.id.tv_username));
		// The server raised post 1's comment count from 2 to 3, matching the count read on the
		// post screen earlier.
		assertEquals("3", server.db.getJSONArray("bbs").getJSONObject(0).getString("assess_number"));
	}
}
