/*
 * Downloads an APK through the system DownloadManager and opens the saved file with the package
 * installer once a download finishes. onStartCommand registers a completion receiver only once and
 * enqueues the download. When a download-complete broadcast arrives, the receiver starts the
 * install view, shows a toast and calls stopSelf. onDestroy then unregisters that receiver.
 */
package com.dornelor.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.longtu.base.util.ToastUtils;

import java.io.File;

public class DownloadService extends Service {
	private DownloadManager dm;
	private long enqueue;
	private BroadcastReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is offered.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started again while its download runs: that download and its receiver go on.
		if (receiver != null)
			return START_STICKY;
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				// A new task is required because the activity is started from a service, not from
				// an activity.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.setDataAndType(
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory()
								+ "/download/dornelor.apk")),
						"application/vnd.android.package-archive");
				startActivity(intent2);
				ToastUtils.show(context, "下载完成");
				// Stopping the service leads to onDestroy, which unregisters this receiver.
				stopSelf();
			}
		};
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// A sticky restart comes without an intent; its download was enqueued before.
		if (intent != null)
			startDownload();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void startDownload() {
		dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://downloads.example/app/update.apk"));
		request.setMimeType("application/vnd.android.package-archive");
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "dornelor.apk");
		enqueue = dm.enqueue(request);
	}
}
