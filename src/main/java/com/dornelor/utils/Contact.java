/*
 * A static holder whose values live for the whole process and are shared by every screen. baseUrl
 * is read on every request, so a system property can point the app at another server without
 * rebuilding it.
 */
package com.dornelor.utils;

import android.content.Context;

import com.dornelor.bean.UserInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Values shared across the app: the stored user's preference keys, the logged-in user, and the
 * API server's address.
 */
public class Contact {

	/** Preferences file and keys that keep the logged-in user's id and appkey. */
	public static final String USERINFO = "USERINFO";
	public static final String USERID = "USERID";
	public static final String APPKEY = "APPKEY";

	/** Push channel id sent as atoken; empty while no push service registers one. */
	public static String channelId = "";
	/**
	 * The logged-in user; BaseActivity.send adds its id and appkey to requests only while it and
	 * its data are set.
	 */
	public static UserInfoBean userInfoBean;
	/** The app's versionName, set at start. */
	public static String version;
	/** The area list of assets/address.txt, cached once read. */
	public static String adressjson;
	/** A category handed from a banner to the category tab. */
	public static String Category_id;

	/**
	 * The API server's base address, ending in "/": the system property dornelor.api, by default
	 * the app's own API host.
	 */
	public static String baseUrl() {
		return System.getProperty("dornelor.api", "http://www.imageboard.example/api/");
	}

	/**
	 * Reads a whole asset as UTF-8; any read error yields an empty string instead of an exception.
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isEmailNO(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	public static boolean isMobileNO(String mobile) {
		// Eleven digits: a 1, then 3 to 9, then nine more; e.g. "13000000000" matches and
		// "12000000000" does not.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}
}
