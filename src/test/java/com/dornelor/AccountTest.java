/*
 * Robolectric tests of the account screens, run against the per-test server: login, registration,
 * settings, profile editing, the area picker, password change, feedback, the personal tab and
 * certification. Each test drives real activities by clicking views, then checks toasts, the
 * shared preferences under Contact.USERINFO, Contact.userInfoBean and the server's db. Screens are
 * chained: a click records a started intent, and next() or open() builds the activity from it, so
 * the click must come first. The home and list fields are set by helpers and read later by tests
 * and by waitFor conditions.
 */
package com.dornelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.dornelor.activity.*;
import com.dornelor.fragment.PersonalFragment;
import com.dornelor.utils.Contact;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens, from the home screen. */
public class AccountTest extends AppTest {
	/**
	 * Set by settings() and personal(); a waitFor lambda reads it, so it must be assigned before
	 * the wait starts.
	 */
	private HomeActivity home;
	/**
	 * Set by picker() and personal(); row() builds views from its adapter.
	 */
	private ListView list;

	/** The settings screen, from the selected tab's settings button. */
	private SettingActivity settings() {
		home = home();
		// ibtn_left starts the settings screen, and next() fails unless the last started intent
		// targets SettingActivity.
		home.findViewById(R.id.ibtn_left).performClick();
		return next(home, SettingActivity.class);
	}

	/** Opens what the row starts. */
	private <T extends Activity> T open(Activity from, int row, Class<T> cls) {
		from.findViewById(row).performClick();
		return next(from, cls);
	}

	/** Fills the fields (id, text, ...), clicks the button and waits for the toast, if any. */
	private void submit(Activity a, int button, String toast, Object... fields) {
		// fields alternates view id and text, so the index steps by two. An odd length throws on
		// the missing text.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		a.findViewById(button).performClick();
		// With a null toast this returns after one looper pass. Otherwise it waits up to waitFor's
		// limit for the latest toast to match, so a toast repeated from an earlier submit passes
		// at once.
		waitFor(() -> toast == null || toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, the same file that AppTest.login writes.
		return context().getSharedPreferences(Contact.USERINFO, 0);
	}

	private JSONObject user(int index) {
		// Rows are read by position: index 0 is user test in these tests, and a newly registered
		// user lands at 3.
		return server.db.getJSONArray("users").getJSONObject(index);
	}

	private String started(Activity from) {
		// This consumes the next started intent, so each call sees the activity started after the
		// previous one.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loginStoresTheUserAndThenPersonalOpens() {
		home = home();
		LoginActivity login = open(home, R.id.ll_personal, LoginActivity.class);
		submit(login, R.id.btn_login, null, R.id.et_name, "test", R.id.et_pwd, "123456");
		// Login finishes only on success; the stored id and appkey are those of the server's user
		// test.
		waitFor(login::isFinishing);
		assertEquals("1", prefs().getString(Contact.USERID, null));
		assertEquals("appkey-test", prefs().getString(Contact.APPKEY, null));
		// With a stored user, the personal tab shows in place instead of starting login, so
		// nothing is started.
		home.findViewById(R.id.ll_personal).performClick();
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.rl_content) instanceof PersonalFragment);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void loginChecksItsFieldsAndRefusesAWrongPassword() {
		LoginActivity login = start(LoginActivity.class);
		// Each submit adds one field to those already typed, so the toasts show the order of
		// checks: name, then password, then the credentials on the server.
		submit(login, R.id.btn_login, "用户名不能为空");
		submit(login, R.id.btn_login, "密码不能为空", R.id.et_name, "test");
		submit(login, R.id.btn_login, "用户名或密码有误", R.id.et_pwd, "654321");
		assertFalse(login.isFinishing());
		assertNull(prefs().getString(Contact.USERID, null));
	}

	@Test
	public void registerFromLoginStoresTheNewUser() {
		RegisterActivity register = open(start(LoginActivity.class), R.id.btn_register, RegisterActivity.class);
		submit(register, R.id.btn_register, "注册成功", R.id.et_name, "newbie", R.id.et_pwd, "abc123",
				R.id.et_email, "new@example.com", R.id.et_phone, "13912345678");
		waitFor(register::isFinishing);
		// The phone number proves that the server's row at index 3 is the one just created. The
		// stored id and appkey must match it.
		assertEquals("13912345678", user(3).getString("phone"));
		assertEquals(user(3).getString("id"), prefs().getString(Contact.USERID, null));
		assertEquals(user(3).getString("appkey"), prefs().getString(Contact.APPKEY, null));
	}

	@Test
	public void registerChecksFieldsInOrderAndShowsTheServersRefusal() {
		RegisterActivity register = start(RegisterActivity.class);
		// Fields are filled one at a time, and each toast is the first check still failing. The
		// email without @ and the ten-digit phone number are corrected one after the other, which
		// reaches the server's duplicate-name refusal.
		submit(register, R.id.btn_register, "请输入用户名");
		submit(register, R.id.btn_register, "请设置密码", R.id.et_name, "test");
		submit(register, R.id.btn_register, "请输入邮箱", R.id.et_pwd, "abc123");
		submit(register, R.id.btn_register, "请输入手机号", R.id.et_email, "test.example.com");
		submit(register, R.id.btn_register, "邮箱无效", R.id.et_phone, "1391234567");
		submit(register, R.id.btn_register, "手机号无效", R.id.et_email, "t@example.com");
		submit(register, R.id.btn_register, "用户名已存在", R.id.et_phone, "13912345678");
		// From here every reply is empty and parses to nothing, so the screen shows its generic
		// failure toast and stays open.
		emptyReplies();
		submit(register, R.id.btn_register, "注册失败");
		assertFalse(register.isFinishing());
	}

	@Test
	public void settingsRowsOpenTheirScreensAndLogoutEndsTheSession() {
		login("test", "123456");
		SettingActivity settings = settings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_alertpwd).getVisibility());
		assertEquals("退出登录", ((TextView) settings.findViewById(R.id.tv_quit_login)).getText().toString());
		// rows and opens are parallel arrays: clicking rows[i] must start opens[i].
		int[] rows = {R.id.rl_alert_user, R.id.rl_identification, R.id.rl_alertpwd, R.id.rl_feedback};
		Class<?>[] opens = {AlertUserActivity.class, CertificationActivity.class, AlterPwdActivity.class, FeedbackActivity.class};
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), started(settings));
		}
		settings.findViewById(R.id.rl_quit_login).performClick();
		waitToast("退出成功");
		// Logout clears the in-memory user and the stored appkey, and the screen switches to its
		// logged-out label and hides the password row.
		assertNull(Contact.userInfoBean);
		assertNull(prefs().getString(Contact.APPKEY, null));
		assertEquals("登录", ((TextView) settings.findViewById(R.id.tv_quit_login)).getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.rl_alertpwd).getVisibility());
		// The old appkey restores nobody.
		prefs().edit().putString(Contact.USERID, "1").putString(Contact.APPKEY, "appkey-test").commit();
		// idleFor(200) runs the work the welcome screen posted with a delay. Then waitFor lets the
		// user reply arrive, which carries no data for the old appkey.
		launch();
		idleFor(200);
		waitFor(() -> Contact.userInfoBean != null);
		assertNull(Contact.userInfoBean.data);
	}

	@Test
	public void settingsAskForLoginWhenLoggedOutAndHideCertificationFromCertifiedUsers() {
		SettingActivity settings = settings();
		assertEquals(View.GONE, settings.findViewById(R.id.rl_alertpwd).getVisibility());
		// While logged out, these three rows start login instead of their own screens.
		for (int row : new int[] {R.id.rl_alert_user, R.id.rl_identification, R.id.rl_quit_login}) {
			settings.findViewById(row).performClick();
			assertEquals(LoginActivity.class.getName(), started(settings));
		}
		login("designer", "123456");
		// designer is already certified, so its certification row is hidden. settings() goes
		// through home again so that the new login is read.
		assertEquals(View.GONE, settings().findViewById(R.id.rl_identification).getVisibility());
	}

	/** The profile screen of user test, from settings. */
	private AlertUserActivity profile() {
		login("test", "123456");
		return open(settings(), R.id.rl_alert_user, AlertUserActivity.class);
	}

	/**
	 * Confirms whichever AlertDialog opened last.
	 */
	private void ok() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void profileShowsTheUserAndEachRowChangesItsField() throws Exception {
		AlertUserActivity profile = profile();
		View root = profile.getWindow().getDecorView();
		assertEquals("13800000001", text(root, R.id.tv_phone));
		assertEquals("浙江杭州", text(root, R.id.tv_address));
		assertEquals("1990-01-01", text(root, R.id.tv_brith));
		assertTrue(((RadioButton) profile.findViewById(R.id.rbtn_male)).isChecked());

		profile.findViewById(R.id.rl_email).performClick();
		// Each profile row opens a dialog whose info_text field starts at the current value.
		EditText info = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.info_text);
		assertEquals("test@example.com", info.getText().toString());
		info.setText("me@example.com");
		ok();
		// The change must reach the cached user, the server's row and the screen label.
		waitFor(() -> "me@example.com".equals(Contact.userInfoBean.data.email));
		assertEquals("me@example.com", user(0).getString("email"));
		assertEquals("me@example.com", text(root, R.id.tv_email));

		profile.findViewById(R.id.rbtn_female).performClick();
		waitFor(() -> "F".equals(Contact.userInfoBean.data.sex));
		assertEquals("F", user(0).getString("sex"));

		profile.findViewById(R.id.rl_brith).performClick();
		((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datepicker)).updateDate(1995, 5, 7);
		ok();
		waitFor(() -> "1995-06-07".equals(Contact.userInfoBean.data.brith));
		assertEquals("1995-06-07", user(0).getString("brith"));

		// A picked image goes up as a file and is served where the reply says.
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
		// The bytes are written to app storage and returned to the profile screen as a file Uri,
		// as a gallery pick would be.
		File picked = new File(profile.getFilesDir(), "picked.png");
		Files.write(picked.toPath(), png);
		String old = Contact.userInfoBean.data.avatar;
		profile.findViewById(R.id.rl_avatar).performClick();
		// The avatar row asks for content with a result, and receiveResult answers that request.
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The upload is done once the avatar URL changes. Its bytes, fetched back from the server,
		// must equal those written.
		waitFor(() -> !old.equals(Contact.userInfoBean.data.avatar));
		assertTrue(Contact.userInfoBean.data.avatar.startsWith(server.base()));
		assertArrayEquals(png, new URL(Contact.userInfoBean.data.avatar).openStream().readAllBytes());
	}

	/** Opens the area picker from the profile screen. */
	private SelectAreaActivity picker(AlertUserActivity profile) {
		profile.findViewById(R.id.rl_address).performClick();
		IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
		// The picker is built from the request's own intent so that it can later hand back a
		// result.
		SelectAreaActivity picker = Robolectric.buildActivity(SelectAreaActivity.class, open.intent).setup().get();
		list = picker.findViewById(R.id.lv_area);
		return picker;
	}

	/** The picker has closed with code 2; the profile screen receives its answer. */
	private void answer(AlertUserActivity profile, SelectAreaActivity picker) {
		// 2 is the result code the picker sets. The profile receives it together with the picker's
		// result intent.
		assertEquals(2, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());
		shadowOf(profile).receiveResult(new Intent(profile, SelectAreaActivity.class), 2, shadowOf(picker).getResultIntent());
	}

	@Test
	public void areaPickerListsTwoLevelsGoesBackAndReturnsTheChoice() {
		AlertUserActivity profile = profile();
		SelectAreaActivity picker = picker(profile);
		// The top level lists 8 areas, and row 0 opens 3 sub-areas. Both the title back button and
		// the back key return to the top level without closing the picker.
		assertEquals(8, list.getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(3, list.getCount());
		picker.findViewById(R.id.ibtn_left).performClick();
		assertEquals(8, list.getCount());
		list.performItemClick(null, 1, 0);
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(8, list.getCount());
		assertFalse(picker.isFinishing());
		// Row 2, then its row 1, give the combined address checked below.
		list.performItemClick(null, 2, 0);
		list.performItemClick(null, 1, 0);
		answer(profile, picker);
		waitFor(() -> "广东深圳".equals(Contact.userInfoBean.data.address));
		assertEquals("广东深圳", user(0).getString("address"));
		assertEquals("广东深圳", text(profile.getWindow().getDecorView(), R.id.tv_address));

		// A leaf at level 1 returns at once, without a city.
		picker = picker(profile);
		// Row 6 has no second level, so one click closes the picker.
		list.performItemClick(null, 6, 0);
		answer(profile, picker);
		waitFor(() -> "香港".equals(Contact.userInfoBean.data.address));
	}

	@Test
	public void alterPasswordChangesWhichPasswordLogsIn() {
		login("test", "123456");
		AlterPwdActivity alter = open(settings(), R.id.rl_alertpwd, AlterPwdActivity.class);
		submit(alter, R.id.btn_alter, "密码不能为空");
		// An empty password is refused locally; a filled one is saved and closes the screen.
		submit(alter, R.id.btn_alter, "密码修改成功", R.id.et_pwd, "654321");
		assertTrue(alter.isFinishing());
		// The cached user is cleared so that the login screen starts logged out. Then only the new
		// password finishes login.
		Contact.userInfoBean = null;
		LoginActivity login = start(LoginActivity.class);
		submit(login, R.id.btn_login, "用户名或密码有误", R.id.et_name, "test", R.id.et_pwd, "123456");
		submit(login, R.id.btn_login, null, R.id.et_pwd, "654321");
		waitFor(login::isFinishing);
	}

	@Test
	public void feedbackIsCheckedAndStored() {
		FeedbackActivity feedback = open(settings(), R.id.rl_feedback, FeedbackActivity.class);
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.ibtn_right).getVisibility());
		// A contact alone is not enough: the content check still fails.
		submit(feedback, R.id.ibtn_right, "反馈内容不能为空", R.id.et_contact, "13912345678");
		submit(feedback, R.id.ibtn_right, "感谢您的反馈", R.id.et_content, "希望增加更多模板");
		// The feedback just sent must be row 0 of the server's feedbacks.
		JSONObject stored = server.db.getJSONArray("feedbacks").getJSONObject(0);
		assertEquals("13912345678", stored.getString("contact"));
		assertEquals("希望增加更多模板", stored.getString("content"));
	}

	/** The personal tab of the user, once its first page shows; returns the list's header. */
	private View personal(String name, int rows) {
		login(name, "123456");
		home = home();
		home.findViewById(R.id.ll_personal).performClick();
		// The list view exists only after the personal fragment is shown, so both the view and its
		// count are polled.
		waitFor(() -> home.findViewById(R.id.lv_personal) != null
				&& ((ListView) home.findViewById(R.id.lv_personal)).getCount() == rows);
		list = home.findViewById(R.id.lv_personal);
		return row(0);
	}

	/** The row at the position, header included, as the list draws it. */
	private View row(int position) {
		// A fresh view is built from the adapter rather than read from on-screen children, so rows
		// beyond the visible ones can be checked.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void personalShowsTheUserAndPagesTheirLists() {
		// designer owns products 2-39: the header, a page of 20 and the footer.
		View header = personal("designer", 1 + 20 + 1);
		assertEquals("designer", text(header, R.id.tv_name));
		// Index 2 is the right-hand compound drawable, and its resource id identifies the sex
		// icon.
		assertEquals(R.drawable.icon_sex_female, shadowOf(((TextView) header.findViewById(R.id.tv_name))
				.getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals("上海", text(header, R.id.tv_address));
		assertEquals("￥100", text(header, R.id.tv_total));
		assertEquals("个人认证", text(header, R.id.tv_identification));
		// The count of originals arrives in its own reply, hence the wait. 38 matches products 2
		// to 39.
		waitFor(() -> "38".equals(text(header, R.id.tv_original)));
		// Newest first: 7 waits, 8 failed, 2 passed, 9 was deleted.
		assertEquals("等待审核", text(row(1), R.id.tv_status));
		assertEquals("发布日期：2016-05-08", text(row(1), R.id.tv_content));
		assertEquals("审核不通过", text(row(2), R.id.tv_status));
		assertEquals("审核通过", text(row(3), R.id.tv_status));
		assertEquals("商品删除", text(row(8), R.id.tv_status));
		// Scrolling to the end loads the second page. 1 + 38 rows means every product is in and
		// the footer is gone.
		scrollToEnd(list, (PersonalFragment) home.getSupportFragmentManager().findFragmentById(R.id.rl_content));
		idleFor(150);
		waitFor(() -> list.getCount() == 1 + 38);

		// The collect button replaces the rows with one collected item after the header, shown
		// without a status.
		header.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> list.getCount() == 1 + 1);
		assertEquals("收藏日期：2016-05-06", text(row(1), R.id.tv_content));
		assertEquals(View.GONE, row(1).findViewById(R.id.tv_status).getVisibility());
		list.performItemClick(null, 1, 0);
		assertOpensDetails("5", shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void certificationFromPersonalChecksFourFieldsAndMakesTheUserPerson() {
		// A common user has no original list: the collect list shows.
		View header = personal("test", 1 + 1);
		// The original section is hidden for this user.
		assertEquals(View.GONE, header.findViewById(R.id.ll_original).getVisibility());
		header.findViewById(R.id.tv_identification).performClick();
		CertificationActivity cert = next(home, CertificationActivity.class);
		// Each submit adds the next field, and the toast names the first one still empty.
		submit(cert, R.id.btn_certification, "请输入用户名");
		submit(cert, R.id.btn_certification, "请输入身份证", R.id.et_name, "张三");
		submit(cert, R.id.btn_certification, "请输入支付宝", R.id.et_id_card, "330100199001010011");
		submit(cert, R.id.btn_certification, "请输入地址", R.id.et_alipay, "test@example.com");
		submit(cert, R.id.btn_certification, "认证成功", R.id.et_address, "浙江杭州");
		assertTrue(cert.isFinishing());
		assertEquals("PERSON", user(0).getString("user_type"));
		assertEquals("PERSON", Contact.userInfoBean.data.user_type);
		// A successful certification closes its screen and starts the invite screen.
		InviteActivity invite = next(cert, InviteActivity.class);
		assertEquals("模板发布地址", text(invite.getWindow().getDecorView(), R.id.tv_title));
		invite.findViewById(R.id.ibtn_left).performClick();
		assertTrue(invite.isFinishing());
	}
}
