package com.tellano.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellano.SdkTestCase;
import com.tellano.utils.ResourcesUtil;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** DownloadService against a local file server. */
public class DownloadServiceTest extends SdkTestCase {
	private static final byte[] APK = "PK\u0003\u0004 not really an apk".getBytes();

	private final CountDownLatch release = new CountDownLatch(1);
	private final AtomicInteger requests = new AtomicInteger();
	private final String base = serve(exchange -> {
		requests.incrementAndGet();
		try {
			if (exchange.getRequestURI().getPath().startsWith("/slow/")) {
				release.await(10, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
		}
		if (exchange.getRequestURI().getPath().startsWith("/cut/")) {
			// a part, then the connection drops
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(APK);
			exchange.getResponseBody().flush();
			throw new java.io.IOException("cut");
		}
		exchange.sendResponseHeaders(200, APK.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(APK);
		}
	});

	@After
	public void tearDown() {
		release.countDown();
		DownloadService.AUTO_INSTALL = true;
	}

	private DownloadService start(String url) {
		Intent intent = new Intent(app, DownloadService.class).putExtra("download_url", url);
		return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(777);
	}

	private String shownText(String id) {
		View view = notification().contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(ResourcesUtil.getId(app, id))).getText().toString();
	}

	@Test
	public void downloadsTheApkThenOpensItsInstallAndStops() throws Exception {
		DownloadService service = start(base + "/game-1.2.apk");
		assertEquals("game-1.2.apk", shownText("tellano_download_text"));
		waitFor(() -> shadowOf(service).isStoppedBySelf());

		File file = new File(Environment.getExternalStorageDirectory(), "Download/game-1.2.apk");
		assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(file), install.getData());
	}

	@Test
	public void withoutAutoInstallPostsTheFinishedNotification() throws Exception {
		DownloadService.AUTO_INSTALL = false;
		DownloadService service = start(base + "/game.apk");
		waitFor(() -> !service.running);

		assertEquals("下载完成", notification().tickerText);
		assertEquals("下载完成,请点击安装.", shownText("tellano_download_progress_text"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aSecondStartWhileRunningIsIgnoredABadUrlOrACutDownloadStops() throws Exception {
		DownloadService service = start(base + "/slow/first.apk");
		service.onStartCommand(new Intent().putExtra("download_url", base + "/second.apk"), 0, 2);
		assertEquals("first.apk", shownText("tellano_download_text"));
		release.countDown();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(1, requests.get());
		assertNotNull(shadowOf(app).getNextStartedActivity());

		for (String url : new String[] { "no-scheme/broken.apk", base + "/cut/game.apk" }) {
			DownloadService bad = start(url);
			waitFor(() -> shadowOf(bad).isStoppedBySelf());
			assertFalse(bad.running);
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		// a sticky restart brings no intent
		DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}
}
