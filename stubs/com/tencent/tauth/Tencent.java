package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's entry point: shareToQQ hands the title, summary and link to the
 * platform's share chooser with request code 10103, and onActivityResultData reports its result.
 */
public class Tencent {
	public static final int REQUEST_QQ_SHARE = 10103;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Reads "title", "summary" and "targetUrl" from params. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// This opens the platform's share chooser and never uses listener, unlike the QQ SDK,
		// which shares through QQ itself.
		String title = params.getString("title"), summary = params.getString("summary"), url = params.getString("targetUrl");
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, (summary == null ? "" : summary + "\n") + url);
		activity.startActivityForResult(Intent.createChooser(send, title), REQUEST_QQ_SHARE);
	}

	/** RESULT_OK reports {"ret":0} to onComplete, anything else onCancel. Only 10103 is handled. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE || listener == null)
			return false;
		if (resultCode == Activity.RESULT_OK) {
			try {
				listener.onComplete(new JSONObject().put("ret", 0));
			} catch (JSONException e) {
				listener.onError(new UiError(-1, e.getMessage(), null));
			}
		} else {
			listener.onCancel();
		}
		return true;
	}
}
