/*
 * Downloads a file named by the "download_url" extra into the Download folder of external storage,
 * while a foreground notification shows its progress. onStartCommand builds the notification and
 * starts a worker thread that runs startDownload. startDownload streams the response to disk and
 * calls updateProgress for each chunk. The running flag is shared between the main thread and the
 * worker, and it stops a second start from launching another download until the current one ends.
 * On success, AUTO_INSTALL decides whether the file goes straight to the package installer or is
 * offered through a tap-to-install notification.
 */
package com.tellano.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.welrano.utils.PTDebug;
import com.tellano.utils.ResourcesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {
	/**
	 * Chooses what follows a finished download: true opens the installer and stops the service,
	 * false posts a completed notification and leaves the install to the user.
	 */
	protected static boolean AUTO_INSTALL = true;

	/**
	 * One id is shared by the progress notification and the completed notification, so each notify
	 * call updates the same entry.
	 */
	protected static final int NOTIFICATION_ID = 777;

	protected NotificationManager notificationManager;
	protected Notification notification;
	protected RemoteViews view;

	/**
	 * Time of the last progress redraw; because it starts at zero, the first updateProgress call
	 * always gets through.
	 */
	protected long lastUpdateTime;
	/**
	 * Set on a successful start and cleared on failure, on destroy and after the notification-only
	 * finish; while it is set, further start commands are ignored.
	 */
	protected boolean running;

	/**
	 * Converts bytes to megabytes cut, not rounded, to two decimals: 1000000 bytes is 0.9537 MB,
	 * times 100 is 95.37, the cast gives 95, and dividing by 100 gives "0.95".
	 */
	protected String byte2mb(int size) {
		return (((int) ((size / 1024f / 1024f) * 100)) / 100f) + "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Clearing the flag here also covers the auto-install path, whose stopSelf ends in this
		// callback.
		running = false;
		stopForeground(true);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (running) {
			PTDebug.log_operation("DownloadService is Running.");
			return super.onStartCommand(intent, flags, startId);
		}

		if (intent == null) {
			// a sticky restart after the process was killed brings no address
			stopSelf();
			return START_NOT_STICKY;
		}

		running = true;

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		String url = intent.getStringExtra("download_url");

		notification = new Notification(ResourcesUtil.getDrawableId(this, "tellano_icon_download"), "下载中...", System.currentTimeMillis());

		view = new RemoteViews(getPackageName(), ResourcesUtil.getLayoutId(this, "tellano_download_statusbar"));
		// The last path segment of the address becomes the title, so "a/b/game.apk" gives
		// "game.apk"; the same rule names the saved file.
		view.setTextViewText(ResourcesUtil.getId(this, "tellano_download_text"), url.substring(url.lastIndexOf("/") + 1));
		notification.contentView = view;

		// Foreground state keeps the service and its ongoing notification alive for the length of
		// the download.
		startForeground(NOTIFICATION_ID, notification);

		// The network read runs off the main thread, where Android refuses network access; any
		// exception lands here, clears running and stops the service.
		new Thread() {
			@Override
			public void run() {
				try {
					startDownload(intent.getStringExtra("download_url"));
				} catch (Exception e) {
					PTDebug.log_warning("Download throws Exception : ");
					PTDebug.log_warning(e);

					running = false;

					stopSelf();
				}
			}
		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	protected void startDownload(String downloadUrl) throws Exception {
		PTDebug.log_operation("DownloadService", "Download URL : " + downloadUrl);

		String sdcard = Environment.getExternalStorageDirectory() + "/Download/";

		File file = new File(sdcard);
		// mkdir creates only the last directory level, so this relies on the storage root already
		// existing.
		if (!file.exists()) {
			file.mkdir();
		}

		String localFilePath = sdcard + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

		File localFile = new File(localFilePath);
		// An older file with the same name is removed before writing starts.
		if (localFile.exists()) {
			localFile.delete();
		}

		URL url = new URL(downloadUrl);
		URLConnection connection = url.openConnection();
		// getContentLength returns -1 when the server sends no length, and that value is passed on
		// unchanged as the total.
		int size = connection.getContentLength();
		InputStream in = connection.getInputStream();
		OutputStream out = null;
		// Reads go through a 256 KB buffer; a read may fill it only partly, so only length bytes
		// are written each time.
		byte[] buffer = new byte[1024 * 256];

		int current = 0;
		int length = 0;

		try {
			out = new FileOutputStream(localFile);
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				current += length;

				updateProgress(current, size);
			}

			updateProgress(size, size);
		} catch (Exception e) {
			PTDebug.log_warning(e);
			// a cut download is no APK to install
			throw e;
		} finally {
			// Both streams are closed whether or not copying succeeded, and close errors are
			// dropped so they don't replace the copy's own exception.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		if (AUTO_INSTALL) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");

			// The service is not an Activity, so starting one from it needs a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);

			stopSelf();
		} else {
			PTDebug.log_operation("Download Success.");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");

			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

			// A fresh notification replaces the ongoing one, with sound, auto-cancel and a tap
			// that opens the installer; it reuses the progress view with its text and bar set to
			// complete.
			notification = new Notification(ResourcesUtil.getDrawableId(this, "tellano_icon_download"), "下载完成", System.currentTimeMillis());
			notification.contentView = view;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = pendingIntent;

			view.setTextViewText(ResourcesUtil.getId(this, "tellano_download_progress_text"), "下载完成,请点击安装.");

			view.setProgressBar(ResourcesUtil.getId(this, "tellano_download_progress"), 1, 1, false);

			stopForeground(true);

			notificationManager.notify(NOTIFICATION_ID, notification);

			running = false;
		}
	}

	/**
	 * Redraws the notification at most once per second, however many chunks arrive; skipped calls
	 * change nothing, so lastUpdateTime moves on only when a redraw happens.
	 */
	protected void updateProgress(int current, int total) {
		long timeMillis = System.currentTimeMillis();

		if (timeMillis - lastUpdateTime < 1000) {
			return;
		}

		view.setTextViewText(ResourcesUtil.getId(this, "tellano_download_progress_text"), byte2mb(current) + "MB / " + byte2mb(total) + "MB");

		view.setProgressBar(ResourcesUtil.getId(this, "tellano_download_progress"), total, current, false);

		notificationManager.notify(NOTIFICATION_ID, notification);

		lastUpdateTime = timeMillis;
	}
}
