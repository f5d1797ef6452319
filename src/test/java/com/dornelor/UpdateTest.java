/*
 * Checks the app's update flow under Robolectric. Raising the server's stored version makes the
 * home screen show a popup. Its confirm button starts DownloadService, which queues one APK
 * request with DownloadManager; on the completion broadcast the service toasts, opens the
 * installer and stops itself. Its cancel button closes the popup and starts nothing. Both tests go
 * through home(version), which sets the version before the screen is built and waits for the
 * popup.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.R;
import com.dornelor.fragment.SelectedFragment;
import com.dornelor.service.DownloadService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The update popup and the download service. */
public class UpdateTest extends AppTest {

	/**
	 * This is the latest popup the application has shown. After a dismissal it still returns that
	 * same, now hidden, window, and the isShowing checks rely on that.
	 */
	private PopupWindow popup() {
		return shadowOf((Application) context()).getLatestPopupWindow();
	}

	/** Home after the version reply, with the server's version raised to the given one. */
	private HomeActivity home(double version) {
		// The version is written before home() builds the activity, so the reply the new screen
		// receives already carries it.
		server.db.getJSONObject("version").put("version", version);
		HomeActivity home = home();
		// The reply arrives asynchronously, so the popup is polled for rather than read right
		// after the activity starts.
		waitFor(() -> popup() != null && popup().isShowing());
		assertEquals("版本：" + version, text(popup().getContentView(), R.id.tv_version));
		return home;
	}

	@Test
	public void aNewerVersionOffersTheUpdateWhichDownloadsAndOpensTheInstaller() {
		HomeActivity home = home(1.1);
		assertEquals("修复已知问题", text(popup().getContentView(), R.id.tv_prompt));
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		assertFalse(popup().isShowing());
		assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
		// Clicking OK only records the service start on the activity's shadow; DownloadService has
		// not run at this point.
		Intent start = shadowOf(home).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());

		// The service is built by hand from the captured intent and given one start command. This
		// puts its download request into the shadow DownloadManager that is checked below.
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
		ShadowDownloadManager dm = shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		assertEquals("application/vnd.android.package-archive", shadowOf(dm.getRequest(0)).getMimeType());
		assertTrue(shadowOf(dm.getRequest(0)).getDestination().getPath().endsWith("/Download/dornelor.apk"));

		// The broadcast is sent bare, with no download ID extra. That is enough here for the
		// service to toast, start the installer and stop itself, as asserted below.
		context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		waitToast("下载完成");
		Intent install = shadowOf((Application) context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/dornelor.apk"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void cancelClosesThePopupAndAnEqualVersionShowsNone() throws Exception {
		HomeActivity home = home(1.1);
		popup().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup().isShowing());
		// A null here shows that cancel started no DownloadService.
		assertNull(shadowOf(home).getNextStartedService());

		// Per this test's name, 1.0 equals the installed version, so this reply should raise no
		// new popup.
		server.db.getJSONObject("version").put("version", 1.0);
		// tv_version is private in SelectedFragment. Reflection reads it from the fragment in
		// rl_content of a second HomeActivity, built after the version change.
		Field field = SelectedFragment.class.getDeclaredField("tv_version");
		field.setAccessible(true);
		TextView version = (TextView) field.get(home().getSupportFragmentManager().findFragmentById(R.id.rl_content));
		// The reply's version is written into the popup whether it shows or not; the latest
		// popup shown stays the cancelled one.
		waitFor(() -> "版本：1.0".equals(version.getText().toString()));
		assertFalse(popup().isShowing());
	}
}
