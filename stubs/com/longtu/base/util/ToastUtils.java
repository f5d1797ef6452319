package com.longtu.base.util;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the third-party base library's toast helper: a real short Toast. */
public class ToastUtils {
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
