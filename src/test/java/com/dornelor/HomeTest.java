/*
 * Walks the home tabs in one test. Each tab click swaps the fragment in rl_content and recolours
 * the tab labels: red for the chosen tab and tar for the others. Each step waits for the tab's
 * list to fill before checking, because its data arrives asynchronously. Opened while logged out,
 * the personal tab only starts the login screen.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.LoginActivity;
import com.dornelor.activity.R;
import com.dornelor.fragment.BbsFragment;
import com.dornelor.fragment.CategoryFragment;

import org.junit.Test;

/** The home tabs. */
public class HomeTest extends AppTest {

	@Test
	public void tabsShowTheirFirstPageHighlightedAndPersonalAsksForLogin() {
		HomeActivity home = home();
		// Home shows the selected tab first; waiting for its rows means the home screen has loaded
		// before the tabs are switched.
		waitFor(() -> ((ListView) home.findViewById(R.id.lv_selected)).getCount() > 2);
		// Both label colours are read from resources, so the checks follow the app's colour values
		// instead of fixed numbers.
		int red = home.getResources().getColor(R.color.red);
		int tar = home.getResources().getColor(R.color.tar);

		home.findViewById(R.id.ll_category).performClick();
		waitFor(() -> home.findViewById(R.id.lv_products) != null
				&& ((ListView) home.findViewById(R.id.lv_products)).getCount() > 1);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rl_content) instanceof CategoryFragment);
		assertEquals(red, ((TextView) home.findViewById(R.id.tv_category)).getCurrentTextColor());
		assertEquals(tar, ((TextView) home.findViewById(R.id.tv_selected)).getCurrentTextColor());

		home.findViewById(R.id.ll_bbs).performClick();
		waitFor(() -> home.findViewById(R.id.lv_bbss) != null
				&& ((ListView) home.findViewById(R.id.lv_bbss)).getCount() > 1);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rl_content) instanceof BbsFragment);
		assertEquals(red, ((TextView) home.findViewById(R.id.tv_bbs)).getCurrentTextColor());
		assertEquals(tar, ((TextView) home.findViewById(R.id.tv_category)).getCurrentTextColor());

		// Logged out, the personal tab starts the login screen instead of switching, so the
		// highlight stays on the forum label.
		home.findViewById(R.id.ll_personal).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(red, ((TextView) home.findViewById(R.id.tv_bbs)).getCurrentTextColor());
	}
}
