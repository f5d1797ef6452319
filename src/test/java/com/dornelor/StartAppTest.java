/*
 * Runs the launch path from WelcomeActivity to HomeActivity. The first test logs in, clears the
 * user held in Contact, checks that the start restores the same user and reaches home, then draws
 * home to a PNG. The second starts with no stored user. The NATIVE graphics mode makes drawing
 * produce real pixels for the screenshot.
 */
package com.dornelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.dornelor.activity.HomeActivity;
import com.dornelor.activity.R;
import com.dornelor.activity.WelcomeActivity;
import com.dornelor.utils.Contact;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start, as README's start command runs it; it also draws the screen it reaches. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

	@Test
	public void startRestoresTheStoredUserAndOpensHome() throws Exception {
		// Logging in keeps the user, and clearing Contact.userInfoBean afterwards means only the
		// start can set it again.
		String id = login("test", "123456").data.id;
		Contact.userInfoBean = null;
		WelcomeActivity welcome = launch();
		// The start sets the version and the address data in Contact's statics before the user is
		// checked.
		assertEquals("1.0", Contact.version);
		assertNotNull(Contact.adressjson);
		idleFor(200);
		waitFor(() -> Contact.userInfoBean != null);
		assertEquals(id, Contact.userInfoBean.data.id);
		// About 3 s after launch, the welcome screen moves on to home.
		idleFor(2800);
		HomeActivity home = next(welcome, HomeActivity.class);
		waitFor(() -> ((android.widget.ListView) home.findViewById(R.id.lv_selected)).getCount() > 2);
		screenshot(home);
	}

	@Test
	public void startWithoutStoredUserStaysLoggedOut() {
		WelcomeActivity welcome = launch();
		idleFor(3000);
		// Even with no stored user, the start sets userInfoBean, but with null data, which is the
		// logged-out state the test checks for.
		waitFor(() -> Contact.userInfoBean != null);
		assertNull(Contact.userInfoBean.data);
		next(welcome, HomeActivity.class);
	}

	/** Says which screen the app reached and writes a PNG of it to target/. */
	private void screenshot(Activity activity) throws Exception {
		// Idles first so that pending work finishes before drawing.
		idleFor(1000);
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size, and drawing the decor onto it renders the
		// whole window.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		// Written under target/ and named after the screen class, e.g. target/HomeActivity.png.
		File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + activity.getClass().getName() + ", drawn to " + png);
	}
}
