package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the WeChat SDK's factory: its IWXAPI sends to the platform's ACTION_SEND chooser. */
public class WXAPIFactory {
	/**
	 * appId and req.scene are ignored, unlike the WeChat SDK, which hands the request to the
	 * WeChat app.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return req -> {
			if (req == null || req.message == null)
				return false;
			WXMediaMessage msg = req.message;
			String url = msg.mediaObject == null ? null : msg.mediaObject.webpageUrl;
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, msg.title)
					.putExtra(Intent.EXTRA_TEXT, (msg.description == null ? "" : msg.description + "\n") + url);
			final Intent chooser = Intent.createChooser(send, msg.title);
			if (!(context instanceof Activity))
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Callers send from a worker thread; the activity is started on the main thread.
			new Handler(Looper.getMainLooper()).post(() -> context.startActivity(chooser));
			return true;
		};
	}
}
