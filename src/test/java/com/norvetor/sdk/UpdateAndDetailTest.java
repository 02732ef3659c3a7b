/*
 * Drives the forced update, the game detail screen and its screenshot viewer, orientation and
 * sdkDestroy through a Robolectric activity and the local server set up by SdkTestCase.
 * updateDialog makes the server ask for an update before sdkInit, so the tests can act on the
 * dialog the SDK leaves. firstGame decodes the first entry of the server's game list, and detail
 * opens WMApkDetailActivity with it. downloaded sets what the package manager reports for an APK
 * path and can also write the file. Started activities are taken one at a time from the
 * application's record, and download progress comes from the bar's private count.
 */
package com.norvetor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetor.veldezo.download.DownloadActivity;
import com.norvetor.veldezo.download.DownloadManager;
import com.norvetor.veldezo.entity.AdvertInfo;
import com.norvetor.veldezo.utils.WMOrientation;
import com.norvetor.veldezo.widget.FloatWindowMgr;
import com.norvetor.veldezo.widget.WMProgressBar;
import com.veldezo.entity.SDKInitInfo;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Forced update, the game detail screen and its screenshot viewer, sdkDestroy and setOrientation. */
public class UpdateAndDetailTest extends SdkTestCase {

	/** The update dialog once initApp has answered isUpdate=1 (the game gets no onInit). */
	private Dialog updateDialog() {
		// The flag is set before sdkInit, so the initApp answer already asks for the update.
		server.setForcedUpdate(APP_ID, true);
		SDKInitInfo info = new SDKInitInfo();
		info.setContext(game);
		info.setAppid(APP_ID);
		info.setSdkListener(listener);
		sdk().sdkInit(info);
		// ShadowDialog reports the latest dialog of any kind, so the wait is on the update
		// dialog's own version view rather than on any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(id("wm_update_version")) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void forcedUpdateDownloadsWithProgressAndOpensTheInstaller() throws Exception {
		Dialog dialog = updateDialog();
		// Version, a size ending in M and the change text all come from the server's update
		// answer.
		assertEquals("2.0", ((TextView) dialog.findViewById(id("wm_update_version"))).getText().toString());
		assertTrue(((TextView) dialog.findViewById(id("wm_update_size"))).getText().toString().endsWith("M"));
		assertTrue(((TextView) dialog.findViewById(id("wm_update_cpntent"))).getText().toString().contains("New levels"));

		// Tapping update closes this dialog and shows the progress dialog, which then becomes the
		// latest dialog.
		dialog.findViewById(id("wm_dialog_update")).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(dialog.isShowing());
		WMProgressBar bar = (WMProgressBar) progress.findViewById(id("wm_dialog_progress_bar"));
		// A one-element array lets the lambda keep the intent it polled. nextStarted consumes each
		// record, so a second call would not return the same intent.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = nextStarted()) != null);
		// The comparison with 100f is exact, so the bar must end on its full count and not merely
		// near it.
		waitFor(() -> progressOf(bar) == 100f);
		assertEquals(DownloadActivity.class.getName(), install[0].getComponent().getClassName());
		assertEquals("install", install[0].getStringExtra("mode"));

		// Only create() is run: that is enough for the install-mode DownloadActivity to record the
		// installer intent that is read next.
		Robolectric.buildActivity(DownloadActivity.class, install[0]).create();
		Intent installer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		assertEquals(new File(WMManager.downloadDir, "update.apk"), apk);
		// The saved APK must match, byte for byte, what the server serves for the same path.
		assertArrayEquals(fetch("/files/update.apk"), Files.readAllBytes(apk.toPath()));
		assertTrue(listener.inits.isEmpty());
	}

	@Test
	public void forcedUpdateOfAnApkAlreadyDownloadedOpensTheInstallerAtOnce() throws Exception {
		// The file is written under the name the update uses before the dialog opens, so the SDK
		// finds the APK already there.
		File apk = new File(WMManager.downloadDir, "update.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), fetch("/files/update.apk"));
		updateDialog().findViewById(id("wm_dialog_update")).performClick();
		WMProgressBar bar = (WMProgressBar) ShadowDialog.getLatestDialog().findViewById(id("wm_dialog_progress_bar"));
		Intent[] installer = new Intent[1];
		waitFor(() -> (installer[0] = nextStarted()) != null);
		// The bar is expected to reach 100 even though nothing is downloaded.
		waitFor(() -> progressOf(bar) == 100f);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals(apk.getPath(), installer[0].getData().getPath());
	}

	@Test
	public void cancellingTheUpdateClosesTheGame() {
		// Declining the forced update finishes the game's activity, and onInit is still never
		// called.
		updateDialog().findViewById(id("wm_dialog_cancle")).performClick();
		assertTrue(game.isFinishing());
		assertTrue(listener.inits.isEmpty());
	}

	/** The first game of the ad list, as the more-games tab hands it to the detail screen. */
	private AdvertInfo firstGame() throws Exception {
		// The array under "r" holds the games, and AdvertInfo.fromJson builds the first of them.
		String list = new String(fetch("/action/advert/gameList?app_id=" + APP_ID), "utf-8");
		return AdvertInfo.fromJson(new JSONObject(list).getJSONArray("r").getJSONObject(0));
	}

	private Activity detail(AdvertInfo game) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WMApkDetailActivity.class);
		// apk_data is the extra the detail screen takes its game from.
		intent.putExtra("apk_data", game);
		return Robolectric.buildActivity(WMApkDetailActivity.class, intent).setup().get();
	}

	@Test
	public void detailScreenShowsTheGameAndTheViewerEveryScreenshot() throws Exception {
		AdvertInfo info = firstGame();
		Activity screen = detail(info);
		assertEquals(info.getTitle(), ((TextView) screen.findViewById(id("wm_game_title"))).getText().toString());
		assertEquals(info.getIntro(), ((TextView) screen.findViewById(id("wm_intro_tv"))).getText().toString());
		assertEquals(info.getSize(), ((TextView) screen.findViewById(id("wm_size_tv"))).getText().toString());
		assertEquals("免费下载", ((TextView) screen.findViewById(id("wm_install_btn"))).getText().toString());
		Gallery gallery = (Gallery) screen.findViewById(id("wm_show_ic"));
		// Screenshots arrive asynchronously, so the adapter is polled until it holds one item per
		// picture URL.
		waitFor(() -> gallery.getAdapter().getCount() == info.getPicUrls().size());

		// Position 1 is the second screenshot; clicking it should start the viewer.
		gallery.performItemClick(null, 1, 1);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(WMApkImageShowActivity.class.getName(), intent.getComponent().getClassName());
		// the viewer loads them again: each page must appear once its image has loaded
		sdk().getImageManager().release();
		ActivityController<WMApkImageShowActivity> viewer = Robolectric.buildActivity(WMApkImageShowActivity.class, intent)
				.setup();
		ViewPager pager = (ViewPager) viewer.get().findViewById(id("wm_show"));
		waitFor(() -> pager.getChildCount() == info.getPicUrls().size());
		LinearLayout dots = (LinearLayout) viewer.get().findViewById(id("wm_show_point"));
		// With N pictures, dot N-1 is visible and dot N is gone, so the dot row holds at least N+1
		// children. For example, with 3 URLs dot 2 shows and dot 3 is hidden.
		assertEquals(View.VISIBLE, dots.getChildAt(info.getPicUrls().size() - 1).getVisibility());
		assertEquals(View.GONE, dots.getChildAt(info.getPicUrls().size()).getVisibility());
		// Tapping a page closes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(viewer.get().isFinishing());
	}

	/** What the package manager reads from an APK file on disk. */
	static File downloaded(String file, String packageName, byte[] content) throws Exception {
		File apk = new File(WMManager.downloadDir, file);
		PackageInfo archive = new PackageInfo();
		archive.applicationInfo = new ApplicationInfo();
		archive.applicationInfo.packageName = packageName;
		// Robolectric answers getPackageArchiveInfo for this path with the given package, whether
		// or not a file exists there.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		// With null content only the package info is registered and no file is written, so the APK
		// still has to be downloaded.
		if (content != null) {
			apk.getParentFile().mkdirs();
			Files.write(apk.toPath(), content);
		}
		return apk;
	}

	@Test
	public void detailButtonDownloadsThenInstalls() throws Exception {
		AdvertInfo info = firstGame();
		// Another game's APK, with a different package, sits in the same folder and must not be
		// taken for the game shown.
		downloaded("blocktower.apk", "com.example.blocktower", fetch("/files/blocktower.apk"));
		// The target path gets package info but no file, so the button starts with the download
		// label.
		File apk = downloaded("starrunner.apk", info.getPackageName(), null);
		Activity screen = detail(info);
		TextView button = (TextView) screen.findViewById(id("wm_install_btn"));
		assertEquals("免费下载", button.getText().toString());
		button.performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = nextStarted()) != null);
		assertEquals("install", install[0].getStringExtra("mode"));
		assertArrayEquals(fetch("/files/starrunner.apk"), Files.readAllBytes(apk.toPath()));
		// No file with a .tmp suffix may be left next to the finished APK.
		assertFalse(new File(WMManager.downloadDir, "starrunner.apk.tmp").exists());
		// After the download the label changes to the install label, and a second tap starts the
		// installer straight away.
		waitFor(() -> "安装".equals(button.getText().toString()));
		button.performClick();
		Intent installer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());
	}

	@Test
	public void apkAlreadyDownloadedIsOfferedForInstallInsteadOfDownloading() throws Exception {
		AdvertInfo info = firstGame();
		File apk = new File(WMManager.downloadDir, "starrunner.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), fetch("/files/starrunner.apk"));
		// A fixed old modification time shows whether the file is rewritten. The value read back
		// is the one compared, since setLastModified may round it.
		apk.setLastModified(1000000000000L);
		long written = apk.lastModified();
		Activity screen = detail(info);
		screen.findViewById(id("wm_install_btn")).performClick();
		Intent[] installer = new Intent[1];
		waitFor(() -> (installer[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals(apk.getPath(), installer[0].getData().getPath());
		assertEquals(written, apk.lastModified());
		// After the tap, no download of this package is running.
		assertFalse(DownloadManager.getInstanse(screen).isDownloading(info.getPackageName()));
	}

	@Test
	public void sdkScreensFollowTheOrientation() throws Exception {
		// Each detail screen is built afresh, so its requested orientation reflects the latest
		// setOrientation call.
		sdk().setOrientation(WMOrientation.LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail(firstGame()).getRequestedOrientation());
		sdk().setOrientation(WMOrientation.PORTRAIT);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail(firstGame()).getRequestedOrientation());
	}

	@Test
	public void destroyRemovesTheFloatIconStopsItsServiceAndEndsTheProcess() {
		assertEquals(0, init(APP_ID));
		// The background login comes before sdkFloat(true); after that call the small float window
		// is showing.
		loginInBackground("demo01", "123456");
		sdk().sdkFloat(true);
		assertTrue(FloatWindowMgr.isSmallWindowShowing());
		// sdkDestroy should hide every float window, clear the account, stop WMFloatService and
		// kill the process. Robolectric only records the kill, so the test keeps running.
		sdk().sdkDestroy();
		assertFalse(FloatWindowMgr.isWindowShowing());
		assertNull(sdk().getCurUserInfo().getAccount());
		assertEquals(WMFloatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** What the bar draws: its current count. */
	private static float progressOf(WMProgressBar bar) {
		// currentCount is a private field of the bar; read returns it boxed and the cast unboxes
		// it for the exact comparison.
		return (Float) read(WMProgressBar.class, bar, "currentCount");
	}
}
