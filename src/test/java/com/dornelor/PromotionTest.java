/*
 * Tests the promotion screen reached from the selected tab, the VideoActivity player, the vitamio
 * sample player running on Robolectric's ShadowMediaPlayer, and the QQ and WeChat share flow of
 * the promotion, product and post screens. host() must run before a player screen starts: it
 * registers the VideoPlayerService binder that the player binds to and the media that the shadow
 * player reports for an address. times() and loading() read the media controller's clock and
 * spinner. share() runs the same popup, QQ and WeChat sequence against any screen that has a share
 * button.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dornelor.activity.BbsDetailsActivity;
import com.dornelor.activity.DetailsActivity;
import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.PromotionActivity;
import com.dornelor.activity.R;
import com.dornelor.activity.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import io.vov.vitamio.VideoPlayerService;
import io.vov.vitamio.activity.MainActivity;

/** The promotion screen, the video player and sharing. */
public class PromotionTest extends AppTest {
	/**
	 * The player shows this toast both when an address cannot be opened and when playback fails
	 * partway through.
	 */
	private static final String OPEN_ERROR = "视频无法打开，请稍后重试";

	/** From the promotion block of the selected tab, loaded: header, 2 videos, 2 images. */
	private PromotionActivity promotion() {
		HomeActivity home = home();
		waitFor(() -> home.findViewById(R.id.fl_promotion).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.fl_promotion).performClick();
		PromotionActivity p = next(home, PromotionActivity.class);
		// 1 + 4 rows are the header and the four entries; the tests rely on the videos sitting at
		// positions 1 and 2 and the images at 3 and 4.
		waitFor(() -> ((ListView) p.findViewById(R.id.lv_promotion)).getCount() == 1 + 4);
		return p;
	}

	/** The list's row at position, scrolled into view (the header fills the screen). */
	private View row(Activity a, int position) {
		ListView list = a.findViewById(R.id.lv_promotion);
		// ListView keeps children only for visible rows, so the row is scrolled to first and then,
		// after a layout pass, found by its offset from the first visible position.
		list.setSelection(position);
		idleFor(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The host's part: the service bound by VideoPlayer, and the media behind an address. */
	private void host(String address, MediaInfo media) {
		// A created service's binder is registered for the VideoPlayerService intent, so the app's
		// bindService call receives it directly.
		VideoPlayerService service = Robolectric.buildService(VideoPlayerService.class).create().get();
		shadowOf((Application) context()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(context(), VideoPlayerService.class),
				new ComponentName(context(), VideoPlayerService.class), service.onBind(null));
		// A null media leaves the address unknown to the shadow player, which lets the caller
		// register an exception for it instead.
		if (media != null) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.parse(address)), media);
		}
	}

	private VideoActivity video(String address) {
		// Starts the player directly with the address extra, skipping the promotion list.
		return Robolectric.buildActivity(VideoActivity.class,
				new Intent(context(), VideoActivity.class).putExtra("video_address", address)).setup().get();
	}

	private String times(Activity a) {
		View v = a.getWindow().getDecorView();
		// Reads the controller's clock as current/total, e.g. 00:05/01:30.
		return text(v, R.id.mediacontroller_time_current) + "/" + text(v, R.id.mediacontroller_time_total);
	}

	private boolean loading(Activity a) {
		// The controller's spinner; the tests show it stays visible until preparation finishes.
		return a.findViewById(R.id.mediacontroller_progressbar).getVisibility() == View.VISIBLE;
	}

	@Test
	public void promotionShowsHeaderVideosThenImagesOpensAVideoAndBuysOnTaobao() {
		// Logging in first means the buy click below also records an order, with uid 1.
		login("test", "123456");
		PromotionActivity p = promotion();
		View root = p.getWindow().getDecorView();
		assertEquals("夏季海报套装|￥99|淘宝商家|shop|89", text(root, R.id.tv_dtitle) + "|" + text(root, R.id.tv_price)
				+ "|" + text(root, R.id.tv_type) + "|" + text(root, R.id.tv_user_name) + "|" + text(root, R.id.tv_browse));
		// Row 2 is read before row 1 so that the view kept from row() is row 1's live child when
		// its picture is clicked.
		assertEquals("细节展示(视频)", text(row(p, 2), R.id.tv_content));
		View video = row(p, 1);
		assertEquals("使用演示(视频)", text(video, R.id.tv_content));
		// Clicking a video entry's picture opens VideoActivity with the full address built from
		// the server base.
		video.findViewById(R.id.iv_images).performClick();
		Intent player = shadowOf(p).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(server.base() + "video/1.mp4", player.getStringExtra("video_address"));

		// Registering a Taobao launcher activity makes the package manager report the app as
		// installed; without it, the buy click only toasts, as the next test shows.
		ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.taobao.Main");
		shadowOf(p.getPackageManager()).addActivityIfNotPresent(taobao);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(p.getPackageManager()).addIntentFilterForActivity(taobao, launcher);
		// Buying opens the item's Taobao detail screen with the item id; the order reaches the
		// server asynchronously, so its count is waited for.
		p.findViewById(R.id.tv_buy).performClick();
		Intent page = shadowOf(p).getNextStartedActivity();
		assertEquals("com.taobao.tao.detail.activity.DetailActivity", page.getComponent().getClassName());
		assertEquals("520000000001", page.getStringExtra("id"));
		waitFor(() -> server.db.getJSONArray("orders").size() == 1);
		assertEquals("1", server.db.getJSONArray("orders").getJSONObject(0).getString("uid"));
	}

	@Test
	public void buyWithoutTaobaoOnlyToastsAndAnImageEntryOpensNothing() {
		PromotionActivity p = promotion();
		View image = row(p, 3);
		// Image entries hide the video mark, and clicking their picture starts nothing; the single
		// null check below covers both this click and the buy click.
		assertEquals(View.GONE, image.findViewById(R.id.iv_video).getVisibility());
		image.findViewById(R.id.iv_images).performClick();
		p.findViewById(R.id.tv_buy).performClick();
		assertEquals("淘宝商品，请到安装手机淘宝。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void videoLoadsPlaysPausesSeeksAndGoesBack() {
		PromotionActivity p = promotion();
		row(p, 1).findViewById(R.id.iv_images).performClick();
		// MediaInfo(90000, 500) is a 90 s video that takes 500 ms to prepare, so the spinner shows
		// until 500 ms have passed and the clock then reads 00:00/01:30.
		host(server.base() + "video/1.mp4", new MediaInfo(90000, 500));
		VideoActivity v = next(p, VideoActivity.class);
		assertTrue(loading(v));
		idleFor(500);
		assertFalse(loading(v));
		assertEquals("00:00/01:30", times(v));
		// Playback starts by itself once the video is prepared, and 5.5 s later the clock reads
		// 00:05.
		idleFor(5500);
		assertEquals("00:05/01:30", times(v));
		SeekBar bar = v.findViewById(R.id.mediacontroller_seekbar);
		// The bar has 1000 steps, since 500 maps to 00:45 of 01:30 below, so 55 steps is about 5 s
		// of the 90.
		assertEquals(55, bar.getProgress());

		// Pausing freezes the clock for the next 3 s.
		v.findViewById(R.id.mediacontroller_play_pause).performClick();
		idleFor(3000);
		assertEquals("00:05/01:30", times(v));
		SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
		// A drag is replayed through the listener in its real order: start, a change made by the
		// user, then stop.
		finger.onStartTrackingTouch(bar);
		bar.setProgress(500);
		finger.onProgressChanged(bar, 500, true);
		finger.onStopTrackingTouch(bar);
		idleFor(100);
		// 500 of 1000 steps is half of 90 s, so the clock reads 00:45 even though playback is
		// still paused.
		assertEquals("00:45/01:30", times(v));
		// Resuming plays from the seek point, so 2.5 s later the clock reads 00:47.
		v.findViewById(R.id.mediacontroller_play_pause).performClick();
		idleFor(2500);
		assertEquals("00:47/01:30", times(v));

		// The back icon finishes the player.
		v.findViewById(R.id.iv_back).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void samplePlayerWaitsForPlayAndFitsTheVideosRatio() {
		// 3725000 ms is 62 min 5 s, so the clock shows an hour field: 1:02:05.
		host("http://video.example/1.mp4", new MediaInfo(3725000, 0));
		// A 16:9 video: Robolectric's player reports no size of its own.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 1600);
			ReflectionHelpers.setField(shadow, "videoHeight", 900);
		});
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The sample player does not start by itself: after 3 s the clock is still at zero, and
		// only the play click moves it.
		idleFor(3000);
		assertEquals("00:00/1:02:05", times(m));
		m.findViewById(R.id.mediacontroller_play_pause).performClick();
		idleFor(2500);
		assertEquals("00:02/1:02:05", times(m));
		View video = m.findViewById(R.id.video), frame = m.findViewById(R.id.fl_video);
		// The video view fills the frame's width and takes its height from the 1600:900 ratio,
		// using integer maths: width * 9 / 16.
		assertEquals(frame.getWidth(), video.getWidth());
		assertEquals(frame.getWidth() * 9 / 16, video.getHeight());
	}

	@Test
	public void badAddressOrPlaybackErrorShowsTheErrorAndCompletionReplaysWithTheBarShown() {
		String bad = server.base() + "video/9.mp4";
		host(bad, null);
		// The exception registered for the address makes opening fail, and the player reports this
		// with OPEN_ERROR and hides the spinner.
		ShadowMediaPlayer.addException(DataSource.toDataSource(context(), Uri.parse(bad)), new java.io.IOException("404"));
		VideoActivity v = video(bad);
		idleFor(100);
		assertEquals(OPEN_ERROR, ShadowToast.getTextOfLatestToast());
		assertFalse(loading(v));

		MediaInfo broken = new MediaInfo(60000, 0);
		// The error (what 1, extra -1004) is scheduled 3 s into playback, so there is no toast at
		// 2 s and the toast appears by 4 s.
		broken.scheduleErrorAtOffset(3000, 1, -1004);
		host(server.base() + "video/2.mp4", broken);
		// Cleared so that the earlier toast cannot spoil the null check at 2 s.
		ShadowToast.reset();
		v = video(server.base() + "video/2.mp4");
		idleFor(2000);
		assertNull(ShadowToast.getTextOfLatestToast());
		idleFor(2000);
		assertEquals(OPEN_ERROR, ShadowToast.getTextOfLatestToast());

		// A 10 s video: the controller bar hides while playing (gone at 5 s), then shows again at
		// completion, with the clock at the end.
		host(server.base() + "video/1.mp4", new MediaInfo(10000, 0));
		v = video(server.base() + "video/1.mp4");
		View bar = v.findViewById(R.id.mc_progess);
		idleFor(5000);
		assertEquals(View.GONE, bar.getVisibility());
		idleFor(8000);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("00:10/00:10", times(v));
		// Play after completion starts over with the bar kept shown.
		v.findViewById(R.id.mediacontroller_play_pause).performClick();
		// 4.5 s after play the clock reads 00:04, so playback restarted from zero.
		idleFor(4500);
		assertEquals("00:04/00:10", times(v));
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/** Share button → popup → QQ (result → toast) → popup → WeChat, each to the share chooser. */
	private void share(Activity a, View button, int result, String toast, String title, String link) {
		// Works for any screen whose button opens the share popup; result is what the QQ screen
		// returns, toast is the text expected for that result, and title and link are what the
		// shared text must start and end with.
		button.performClick();
		PopupWindow popup = shadowOf((Application) context()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.iv_qq).performClick();
		// Choosing QQ closes the popup and starts the QQ screen for a result, whose request code
		// is checked as 10103.
		assertFalse(popup.isShowing());
		IntentForResult qq = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(10103, qq.requestCode);
		shared(qq.intent, title, link);
		// Feeding the result back to the screen is what raises the toast.
		shadowOf(a).receiveResult(qq.intent, result, null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());

		// The popup is opened again because the QQ choice closed it.
		button.performClick();
		// WeChat's thumbnail is fetched from the server first, on a worker thread.
		popup.getContentView().findViewById(R.id.iv_weixin).performClick();
		// peek rather than get, so the wait does not consume the intent it is checking for.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		shared(shadowOf(a).getNextStartedActivity(), title, link);
	}

	private static void shared(Intent chooser, String title, String link) {
		// The chooser wraps the send intent as EXTRA_INTENT; only the start of the subject and the
		// end of the text are fixed, whatever sits between them.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(title));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
	}

	@Test
	public void promotionSharesToQqAndWeChat() {
		PromotionActivity p = promotion();
		// The promotion's shared link names the app's package.
		share(p, p.findViewById(R.id.tv_share), Activity.RESULT_OK, "分享成功！", "夏季海报套装", "apkName=com.dornelor.activity");
	}

	@Test
	public void qqShareBeforeTheDetailsArriveSharesNothing() {
		emptyReplies();
		// Both screens are built directly with their id extras after emptyReplies(); the loop
		// pairs each screen with its own share button id.
		Activity[] screens = {
				Robolectric.buildActivity(PromotionActivity.class, new Intent(context(), PromotionActivity.class).putExtra("id", "1")).setup().get(),
				Robolectric.buildActivity(DetailsActivity.class, new Intent(context(), DetailsActivity.class).putExtra("product_id", "1")).setup().get() };
		// Waiting for the loading dialog to close lets both screens settle before their share
		// buttons are tried.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		int[] buttons = { R.id.tv_share, R.id.iv_share };
		for (int i = 0; i < screens.length; i++) {
			screens[i].findViewById(buttons[i]).performClick();
			PopupWindow popup = shadowOf((Application) context()).getLatestPopupWindow();
			popup.getContentView().findViewById(R.id.iv_qq).performClick();
			assertFalse(popup.isShowing());
			// QQ still closes the popup, but no screen is started for a result.
			assertNull(shadowOf(screens[i]).getNextStartedActivityForResult());
		}
	}

	@Test
	public void productAndPostShareAndACancelledQqShareSaysSo() {
		HomeActivity home = home();
		ListView products = home.findViewById(R.id.lv_selected);
		waitFor(() -> products.getCount() > 2);
		// Position 1 is the first product, after the header at 0.
		products.performItemClick(null, 1, 0);
		DetailsActivity d = next(home, DetailsActivity.class);
		// Sharing is tried only once the title is bound, because the shared subject starts with
		// it.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_dtitle).length() > 0);
		// A cancelled QQ share gets its own toast, and the product link carries source=Qzone.
		share(d, d.findViewById(R.id.iv_share), Activity.RESULT_CANCELED, "取消分享！", "店铺装修套装", "details?source=Qzone&id=1");

		home.findViewById(R.id.ll_bbs).performClick();
		waitFor(() -> home.findViewById(R.id.lv_bbss) != null && ((ListView) home.findViewById(R.id.lv_bbss)).getCount() > 1);
		((ListView) home.findViewById(R.id.lv_bbss)).performItemClick(null, 0, 0);
		BbsDetailsActivity b = next(home, BbsDetailsActivity.class);
		// On the post screen, the share button is the title bar's right button.
		share(b, b.findViewById(R.id.ibtn_right), Activity.RESULT_OK, "分享成功！", "配色技巧分享", "bbs_id=1");
	}
}
