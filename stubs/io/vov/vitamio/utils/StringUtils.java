package io.vov.vitamio.utils;

import java.util.Locale;

/** Stand-in for the video library's time formatter. */
public class StringUtils {
	/** Milliseconds as mm:ss, or h:mm:ss from one hour on; e.g. 65000 gives "01:05", 3725000 "1:02:05". */
	public static String generateTime(long ms) {
		long s = Math.max(ms, 0) / 1000, h = s / 3600, m = s / 60 % 60, sec = s % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, sec)
				: String.format(Locale.US, "%02d:%02d", m, sec);
	}
}
