/*
 * Base class for the app's Robolectric tests. Each test gets its own local HTTP server, whose
 * address goes into the system property dornelor.api. Before each test the server starts and
 * Contact's static state is cleared; after it, the server and any empty-reply server stop. Replies
 * reach the app on its main looper, so tests call waitFor, which idles that looper and polls a
 * condition. Other helpers build each activity from the intent the previous one started, chaining
 * screens as the system would.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.dornelor.activity.DetailsActivity;
import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.WelcomeActivity;
import com.dornelor.bean.UserInfoBean;
import com.dornelor.utils.Contact;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Base of the app's tests: a fresh API server stand-in on this machine for each test, the app
 * pointed at it through Contact's setting, and helpers that wait for replies as the app's looper
 * receives them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Null when -Dserver names an external server; stopServer then skips it.
	 */
	protected ApiServer server;
	/**
	 * Created only by emptyReplies; stopServer stops it.
	 */
	private HttpServer empty;

	/**
	 * A fresh server for each test; -Dserver=ADDRESS points a run at a server already started
	 * instead (README's start command).
	 */
	@Before
	public void startServer() {
		String external = System.getProperty("server");
		if (external == null) {
			// Port 0 lets the system pick a free port.
			server = ApiServer.start(0);
		}
		System.setProperty("dornelor.api", external != null ? external : server.base());
		// Static fields outlive a test in the same JVM, so they are cleared for each test to start
		// logged out and with nothing cached.
		Contact.userInfoBean = null;
		Contact.Category_id = null;
		Contact.adressjson = null;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		if (empty != null) {
			empty.stop(0);
		}
	}

	/** Points the app at a server whose replies come back empty, so that they parse to nothing. */
	protected void emptyReplies() {
		try {
			empty = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		empty.createContext("/", x -> {
			// A length of -1 sends the headers with no body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		empty.start();
		// Replaces the address set in startServer for the rest of the test.
		System.setProperty("dornelor.api", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, letting replies from the server arrive. */
	protected void waitFor(BooleanSupplier condition) {
		// The wait gives up after 15 s. The 10 ms sleep lets the server threads deliver replies
		// between idles.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling comes first, so a condition that holds after queued work runs returns without
			// sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Advances the app's clock, running what was posted with a delay. */
	protected void idleFor(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Logs in through the server as LoginActivity does, storing the user as it does. */
	protected UserInfoBean login(String name, String password) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Contact.baseUrl() + "login").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("username=" + name + "&password=" + password).getBytes(StandardCharsets.UTF_8));
			// The reply is parsed straight into the shared user. Its id and appkey are stored
			// under the keys that AccountTest reads back.
			Contact.userInfoBean = JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), UserInfoBean.class);
			context().getSharedPreferences(Contact.USERINFO, Context.MODE_PRIVATE).edit()
					.putString(Contact.USERID, Contact.userInfoBean.data.id)
					.putString(Contact.APPKEY, Contact.userInfoBean.data.appkey).commit();
			return Contact.userInfoBean;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app from the launcher, as the phone does, and returns its first screen. */
	protected WelcomeActivity launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	/** From the launcher to the home screen: the welcome screen opens home after 3 s. */
	protected HomeActivity home() {
		WelcomeActivity welcome = launch();
		// Advances the paused clock past the welcome delay so that the home intent is started.
		idleFor(3000);
		return next(welcome, HomeActivity.class);
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Opens the activity that the given activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// This consumes the intent, so a second call for the same start finds none and fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The started intent opens the given product's details. */
	protected static void assertOpensDetails(String productId, Intent intent) {
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(productId, intent.getStringExtra("product_id"));
	}

	/** Pulls the list down, as a finger does, starting its refresh. */
	protected void pullToRefresh(SwipeRefreshLayout layout) {
		try {
			// The listener is a private field of the widget, so it is reached by reflection.
			// Calling onRefresh starts the refresh without any touch events.
			java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Scrolls the list to its end and lets it rest there, as a finger does. */
	protected void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
		// Selecting the last row scrolls there. The listener is then told the scroll has stopped,
		// and that is the state in which the lists load their next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	protected void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
