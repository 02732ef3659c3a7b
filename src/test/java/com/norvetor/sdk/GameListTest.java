/*
 * Tests the more-games tab of the user centre, opened through the float menu, against the local
 * test server. Each test starts logged in with no cached game list and no stored list version. The
 * tests cover fetching and caching the list, reusing the cache when the version is unchanged, and
 * leaving out installed packages. They also cover falling back to the backup host after a failure,
 * downloading and installing from a row, and a list that arrives after the screen has closed.
 */
package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetor.veldezo.download.DownloadManager;
import com.norvetor.veldezo.entity.AdvertInfo;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMTools;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 6, the list part: the more-games tab of the user centre, fed by AdvertDownloadTask. */
public class GameListTest extends SdkTestCase {
	/**
	 * The cached list file, deleted together with the stored version before each test, so every
	 * test starts with a fetch.
	 */
	private File cache;

	@Before
	public void loggedInWithNoCache() throws Exception {
		assertEquals(0, init(APP_ID));
		login("demo01", "123456");
		cache = new File(WMManager.baseDir + game.getPackageName(), "game.json");
		cache.delete();
		new File(WMManager.baseDir + game.getPackageName(), "game_ver").delete();
	}

	/** The games tab, opened from the float menu; waits for the list to have the given number of rows. */
	private ListView gamesTab(int rows) {
		WMMainActivity centre = FloatWindowTest.openUserCentre("wm_float_game");
		assertEquals("game", ((android.widget.TabHost) centre.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		ListView list = (ListView) centre.findViewById(WMUtils.getResourceId(centre, "wm_listview", "id"));
		// Waits until the adapter holds the rows and the ListView has laid them out as children,
		// so findViewWithTag finds the rows.
		waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	private static TextView text(View row, String id) {
		return (TextView) row.findViewById(WMUtils.getResourceId(row.getContext(), id, "id"));
	}

	@Test
	public void listIsFetchedCachedAndShown() throws Exception {
		ListView list = gamesTab(2);
		JSONObject cached = new JSONObject(WMTools.readTxtFile(cache));
		assertEquals(1, cached.getInt("version"));
		assertEquals(2, cached.getJSONArray("r").length());
		// The list's version, 1, is stored separately, and it is what decides whether a later
		// fetch rewrites the cache.
		assertEquals(1, sdk().getVerFromSD("game_ver"));
		assertEquals(APP_ID, server.lastParams("/action/advert/gameList").get("app_id"));

		// Each row is tagged with its game's package name.
		View row = list.findViewWithTag("com.example.starrunner");
		AdvertInfo star = (AdvertInfo) list.getItemAtPosition(0);
		assertEquals("Star Runner", text(row, "wm_game_title").getText().toString());
		assertEquals(WMTools.getGameCategory(1), text(row, "wm_style_tv").getText().toString());
		assertEquals(star.getSize(), text(row, "wm_size_tv").getText().toString());
		ImageView stars = (ImageView) row.findViewById(WMUtils.getResourceId(game, "wm_star_iv", "id"));
		// The rating picks the star drawable, so a game rated 8 shows wm_star_8.
		assertEquals(WMUtils.getResourceId(game, "wm_star_8", "drawable"), shadowOf(stars.getDrawable()).getCreatedFromResId());
		assertEquals("下载", text(row, "wm_download_tv").getText().toString());

		list.performItemClick(row, 0, 0);
		Intent detail = nextStarted();
		assertEquals(WMApkDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Star Runner", ((AdvertInfo) detail.getSerializableExtra("apk_data")).getTitle());
	}

	@Test
	public void unchangedListVersionKeepsTheCachedFile() throws Exception {
		// A cached list of version 1 holding only the second game.
		JSONObject served = new JSONObject(WMTools.readTxtFile(writeServedList()));
		// Keeps only the second game, so the displayed list can only have come from this cache.
		JSONArray one = new JSONArray().put(served.getJSONArray("r").get(1));
		String kept = served.put("r", one).toString();
		WMTools.writeTxtFile(cache, kept);
		// Stored version 1 equals the served version, so the SDK must use the cache and not
		// replace it.
		sdk().setVerToSD("game_ver", 1);

		ListView list = gamesTab(1);
		assertEquals("Block Tower", ((AdvertInfo) list.getItemAtPosition(0)).getTitle());
		// The cache file is left byte for byte as written.
		assertEquals(kept, WMTools.readTxtFile(cache));
	}

	/** The server's list, fetched as the SDK would, into the cache file. */
	private File writeServedList() throws Exception {
		WMTools.writeTxtFile(cache, new String(fetch("/action/advert/gameList?app_id=" + APP_ID), "utf-8"));
		return cache;
	}

	@Test
	public void installedGamesAreNotListed() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.starrunner";
		// With Star Runner installed, only Block Tower remains, in the one row.
		shadowOf(game.getPackageManager()).installPackage(installed);
		ListView list = gamesTab(1);
		assertEquals("com.example.blocktower", ((AdvertInfo) list.getItemAtPosition(0)).getPackageName());
	}

	@Test
	public void failedListOffersRetryAndTheBackupHostServes() {
		String base = server.baseUrl();
		// Both hosts point away from the test server, so the first load fails and the error view
		// appears.
		SdkConfig.advHost = SdkConfig.advHostBackup = "http://127.0.0.1:1";
		WMMainActivity centre = FloatWindowTest.openUserCentre("wm_float_game");
		View error = centre.findViewById(WMUtils.getResourceId(centre, "wm_loading_error", "id"));
		waitFor(() -> error.getVisibility() == View.VISIBLE);

		// Only the backup is restored. The list that follows must therefore come from the backup
		// host.
		SdkConfig.advHostBackup = base;
		centre.findViewById(WMUtils.getResourceId(centre, "wm_loading_error_refresh", "id")).performClick();
		ListView list = (ListView) centre.findViewById(WMUtils.getResourceId(centre, "wm_listview", "id"));
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void rowDownloadsThenInstalls() throws Exception {
		File apk = UpdateAndDetailTest.downloaded("blocktower.apk", "com.example.blocktower", null);
		ListView list = gamesTab(2);
		// Drains the activities started so far, so the next one seen is the download's install
		// request.
		while (nextStarted() != null) {
			// the login's notice screen
		}
		View row = list.findViewWithTag("com.example.blocktower");
		row.findViewWithTag("wm_ll_download").performClick();
		// Waits for the row's button text to change to the value it shows for a finished file. The
		// row is looked up again each time, because the list may rebind its views.
		waitFor(() -> "安装".equals(text(list.findViewWithTag("com.example.blocktower"), "wm_download_tv").getText().toString()));
		assertTrue(apk.length() > 0);
		// The finished download offers the installer at once (DownloadManager); the row's button offers it again.
		Intent[] offered = new Intent[1];
		waitFor(() -> (offered[0] = nextStarted()) != null);
		assertEquals("install", offered[0].getStringExtra("mode"));

		// With the file already present, the row's button starts the system installer directly.
		list.findViewWithTag("com.example.blocktower").findViewWithTag("wm_ll_download").performClick();
		Intent installer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());
	}

	@Test
	public void listArrivingAfterTheScreenClosedIsDropped() {
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTask background work is held until runAll, so the activity can be destroyed before
		// the list arrives.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent games = new Intent(game, WMMainActivity.class).putExtra("showTabId", 1);
		Robolectric.buildActivity(WMMainActivity.class, games).setup().pause().stop().destroy();
		background.runAll();
		// Lets the delivered result run on the main thread after the screen has been destroyed.
		// The test passes if nothing throws.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
