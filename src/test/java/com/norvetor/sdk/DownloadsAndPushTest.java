/*
 * Tests the SDK's APK downloads and its push polling against the local test server, in a
 * Robolectric environment. Downloads start through DownloadManager with a listener that records
 * "start" and then "done <name>" or "failed" into a shared event list. Progress is read back from
 * the active notifications, and install or resume intents are replayed into DownloadActivity. Push
 * tests take the intent from the alarm the poll schedules and run WMPushService on it directly.
 * They then inspect the posted notifications, what their taps open, and the user-centre badge.
 */
package com.norvetor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.norvetor.veldezo.download.DownloadActivity;
import com.norvetor.veldezo.download.DownloadManager;
import com.norvetor.veldezo.download.DownloadParams;
import com.norvetor.veldezo.download.DownloadType;
import com.norvetor.veldezo.utils.AlarmScheduler;
import com.norvetor.veldezo.utils.SdkConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Downloads (notification, resume from .tmp, install) and push polling (notifications, taps, badges). */
public class DownloadsAndPushTest extends SdkTestCase {
	/**
	 * Synchronized because the listener is called from the download's worker thread while the test
	 * thread reads the list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private NotificationManager notifications;

	@Before
	public void notifications() {
		// Taken from the game context once per test, so every test reads the same shadowed
		// notification list.
		notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts a download as the games tab does, recording the listener's calls. */
	private void download(String url) {
		// The file goes to WMManager.downloadDir, which is where the tests below place and look
		// for the .tmp and finished files.
		DownloadParams params = new DownloadParams(1, DownloadType.Normal, 0, url, "Star Runner", "com.example.starrunner",
				new File(WMManager.downloadDir), 0, null, null, 0, 0L, 8f, 3, "", 0, true);
		DownloadManager.getInstanse(game).download(game, params, new DownloadManager.IDownloadLinstener() {
			public void onStartDownload(String u) {
				events.add("start");
			}

			public void onDownloadCompleted(String u, File file) {
				// A null file marks a failed download. On success only the file name is kept, so
				// assertions do not depend on the directory.
				events.add(file == null ? "failed" : "done " + file.getName());
			}
		});
	}

	private static String text(Notification n) {
		// String.valueOf turns a missing text into "null" instead of throwing, so the loop below
		// can record any notification.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void downloadResumesFromItsTmpFileShowingProgressThenInstalls() throws Exception {
		byte[] apk = fetch("/files/starrunner.apk");
		File tmp = new File(WMManager.downloadDir, "starrunner.apk.tmp");
		tmp.getParentFile().mkdirs();
		// what an interrupted download left: its first bytes (marked, to tell them from a fresh copy)
		byte[] part = new byte[1000];
		Arrays.fill(part, (byte) 'x');
		// 1000 bytes of 'x' can only come from this file, so the check below shows the download
		// appended to the part instead of starting over.
		Files.write(tmp.toPath(), part);

		download(server.baseUrl() + "/action/advert/download?advertId=1");
		// the notification shows the progress, then goes once the file is complete
		List<String> shown = new ArrayList<String>();
		// Main-looper tasks are run one at a time so that each progress text is caught before the
		// next update replaces it.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		// Stops only when both listener events have arrived, at least one text was seen, and the
		// notification has been removed again. Gives up after 10 seconds.
		while (events.size() < 2 || shown.isEmpty() || notifications.getActiveNotifications().length > 0) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				// The download runs on another thread, so an idle looper means waiting for it to
				// post more work.
				Thread.sleep(10);
				continue;
			}
			looper.runOneTask();
			for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
				if (!shown.contains(text(n.getNotification()))) {
					shown.add(text(n.getNotification()));
				}
			}
		}
		assertEquals(Arrays.asList("start", "done starrunner.apk"), events);
		assertTrue(shown.toString(), shown.contains("大小:4.30 kB,已下载完成:100%"));

		byte[] expected = apk.clone();
		// The expected file is the served APK with its first 1000 bytes replaced by the 'x' part:
		// only the range after byte 1000 was fetched and appended.
		System.arraycopy(part, 0, expected, 0, part.length);
		File done = new File(WMManager.downloadDir, "starrunner.apk");
		assertArrayEquals(expected, Files.readAllBytes(done.toPath()));
		assertFalse(tmp.exists());
		// The first started activity is the install request for DownloadActivity. Creating that
		// activity then starts the system installer.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(DownloadActivity.class, install).create();
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(done.getPath(), installer.getData().getPath());
	}

	@Test
	public void interruptedDownloadOffersToResumeFromItsNotification() throws Exception {
		download(server.baseUrl() + "/files/missing.apk");
		// missing.apk is not served, so the listener reports "failed" and the notification
		// switches to the interrupted text at 0%.
		waitFor(() -> events.contains("failed"));
		waitFor(() -> notifications.getActiveNotifications().length == 1
				&& text(notifications.getActiveNotifications()[0].getNotification()).equals("下载中断,已下载:0%...点击续传"));
		Notification n = notifications.getActiveNotifications()[0].getNotification();
		// The notification's tap intent is what lets the player resume, and it carries mode
		// "redownload".
		Intent resume = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("redownload", resume.getStringExtra("mode"));

		ShadowToast.reset();
		Robolectric.buildActivity(DownloadActivity.class, resume).create();
		assertEquals("开始下载,请稍侯留意提示", ShadowToast.getTextOfLatestToast());
		// Waits for the restarted download to end, so no worker thread outlives the test.
		waitFor(() -> !DownloadManager.getInstanse(game).isDownloading("com.example.starrunner"));
	}

	private WMPushService poll() {
		// Reads the next scheduled alarm's PendingIntent to get the intent the system would
		// deliver to the push service.
		Intent alarm = shadowOf(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(WMPushService.class.getName(), alarm.getComponent().getClassName());
		WMPushService service = Robolectric.buildService(WMPushService.class, alarm).create().get();
		// onHandleIntent is called on the test thread, so the poll's own request has finished when
		// this returns. Icon loading may still post later, hence the waits in the callers.
		service.onHandleIntent(alarm);
		return service;
	}

	private Notification shown(int id) {
		for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
			if (n.getId() == id) {
				return n.getNotification();
			}
		}
		// Null when no active notification has that id, which lets callers poll with waitFor until
		// it appears.
		return null;
	}

	/** A logged-in game, with the push poll scheduled as a login schedules it. */
	private void loggedIn() {
		assertEquals(0, init(APP_ID));
		loginInBackground("demo01", "123456");
		// Scheduled by hand with the same call a login makes, so poll() finds exactly this alarm.
		AlarmScheduler.scheduleRepeatingService(game, WMPushService.class);
	}

	@Test
	public void pushPostsEachNewMessageOnceAndOpensItsNoticeOrLink() throws Exception {
		loggedIn();
		poll();
		// message 4 has an icon, shown once it has loaded; message 5 has a link
		waitFor(() -> notifications.getActiveNotifications().length == 2);
		Intent link = shadowOf(shown(5).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(server.baseUrl() + "/files/site.html", link.getDataString());
		Intent notice = shadowOf(shown(4).contentIntent).getSavedIntent();
		ActivityController<WMPushMsgActivity> screen = Robolectric.buildActivity(WMPushMsgActivity.class, notice).setup();
		assertEquals("Gift waiting", ((TextView) screen.get().findViewById(id("wm_top_title"))).getText()
				.toString());
		assertTrue(((TextView) screen.get().findViewById(id("note_content"))).getText().toString()
				.contains("daily gift"));
		screen.get().findViewById(id("wm_tv_close")).performClick();
		assertTrue(screen.get().isFinishing());
		// the unread notices become the user centre's badge
		assertEquals(3, sdk().getMsgTipByKey("user_center").getType());

		// the next login schedules the poll again: still one alarm, and old messages are not shown again
		notifications.cancelAll();
		AlarmScheduler.scheduleRepeatingService(game, WMPushService.class);
		// Scheduling a second time replaces the alarm instead of adding one, so repeated logins do
		// not multiply polls.
		assertEquals(1, shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		int added = server.addPushMessage("New season", "<p>Season 2 is here.</p>", "", "");
		poll();
		waitFor(() -> notifications.getActiveNotifications().length == 1);
		// Only the newly added message is posted, and its notification id is the id the server
		// gave it.
		assertEquals(added, notifications.getActiveNotifications()[0].getId());
	}

	@Test
	public void pushWithAnIconAlreadyCachedIsPostedToo() throws Exception {
		loggedIn();
		poll();
		waitFor(() -> notifications.getActiveNotifications().length == 2);
		// push_icon.png is the icon an earlier message already loaded, so this message takes the
		// cached-icon path.
		int added = server.addPushMessage("Second gift", "<p>Another gift.</p>", "", "push_icon.png");
		poll();
		waitFor(() -> shown(added) != null);
	}

	@Test
	public void pushInAFreshProcessAsksForTheAppAndAccountLastUsed() throws Exception {
		loggedIn();
		// the alarm fires hours later, after the game's process has ended
		setStatic(WMManager.class, "instance", null);
		SdkConfig.configLoaded = false;
		poll();
		waitFor(() -> notifications.getActiveNotifications().length == 2);
		Map<String, String> asked = server.lastParams("/action/user/sendMsgToClient");
		assertEquals(APP_ID, asked.get("appId"));
		// The app id, channel and user name the poll sends must be the ones stored at login, not
		// in-memory values.
		assertEquals("9900001", asked.get("channelId"));
		assertEquals("demo01", asked.get("user_name"));
	}

	@Test
	public void aSecondPollOfTheSameServicePostsItsIconMessage() throws Exception {
		loggedIn();
		WMPushService service = poll();
		waitFor(() -> notifications.getActiveNotifications().length == 2);
		int added = server.addPushMessage("Second gift", "<p>Another gift.</p>", "", "starrunner_icon.png");
		// A plain intent on the same service instance, to check that a second run still posts a
		// message with a not-yet-loaded icon.
		service.onHandleIntent(new Intent(game, WMPushService.class));
		waitFor(() -> shown(added) != null);
	}

	@Test
	public void resumeFromAServerThatIgnoresTheRangeKeepsTheFileWhole() throws Exception {
		byte[] apk = fetch("/files/starrunner.apk");
		// This server returns the whole APK whatever range is requested.
		HttpServer plain = InitTest.answering(apk);
		File tmp = new File(WMManager.downloadDir, "starrunner.apk.tmp");
		tmp.getParentFile().mkdirs();
		// 1000 zero bytes stand for a partial download that must be discarded, not kept in front
		// of the full body.
		Files.write(tmp.toPath(), new byte[1000]);
		download("http://127.0.0.1:" + plain.getAddress().getPort() + "/starrunner.apk");
		waitFor(() -> events.size() == 2);
		plain.stop(0);
		assertEquals("done starrunner.apk", events.get(1));
		// The result equals the served APK byte for byte, so the 1000 old bytes were neither kept
		// nor duplicated.
		assertArrayEquals(apk, Files.readAllBytes(new File(WMManager.downloadDir, "starrunner.apk").toPath()));
	}

	@Test
	public void downloadStartedByTheDownloadScreenInstallsTheFileItSaved() throws Exception {
		// No directory is passed in the params, so the download has to pick external storage.
		// Marking it mounted makes that choice available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadParams params = new DownloadParams(1, DownloadType.Normal, 0, server.baseUrl() + "/files/starrunner.apk",
				"Star Runner", "com.example.starrunner", null, 0, null, null, 0, 0L, 8f, 3, "", 0, true);
		Robolectric.buildActivity(DownloadActivity.class, new Intent(game, DownloadActivity.class)
				.putExtra("mode", "download").putExtra("DownloadParams", params)).create();
		Intent[] install = new Intent[1];
		// The array carries the intent out of the lambda, which can only capture effectively final
		// locals.
		waitFor(() -> (install[0] = nextStarted()) != null);
		Robolectric.buildActivity(DownloadActivity.class, install[0]).create();
		assertTrue(new File(nextStarted().getData().getPath()).isFile());
		// The notification goes away once the file is complete and the installer has been offered.
		waitFor(() -> notifications.getActiveNotifications().length == 0);
	}
}
