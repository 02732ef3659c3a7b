package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMUtils;
import com.veldezo.entity.CallbackInfo;
import com.veldezo.entity.SDKInitInfo;
import com.veldezo.entity.SDKLoginInfo;
import com.veldezo.listener.OnSDKListener;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.PlatformServer;

/**
 * Shared base of the SDK tests: the server stand-in on a free port of 127.0.0.1, SdkConfig pointed at it,
 * the SDK's static state reset, and a game activity that calls the SDK as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	/**
	 * App id passed to sdkInit and to the server calls that take one, such as the forced update
	 * and the game list.
	 */
	public static final String APP_ID = "10001";

	protected PlatformServer server;
	protected Activity game;
	/**
	 * JUnit builds a new test object for every test, so each test starts with empty callback
	 * lists.
	 */
	protected final Recorder listener = new Recorder();

	/** The game's OnSDKListener: records every callback. */
	public static class Recorder implements OnSDKListener {
		/**
		 * Codes are kept in arrival order; the helpers below check only index 0, the first
		 * callback of its kind.
		 */
		public final List<Integer> inits = new ArrayList<Integer>();
		public final List<Integer> logins = new ArrayList<Integer>();
		public final List<CallbackInfo> loginInfos = new ArrayList<CallbackInfo>();
		public final List<Integer> logouts = new ArrayList<Integer>();
		public final List<Integer> pays = new ArrayList<Integer>();

		public void onInit(int code) { inits.add(code); }
		/**
		 * Both lists grow together, so the same index pairs a login's info with its code.
		 */
		public void onLogin(CallbackInfo info, int code) { loginInfos.add(info); logins.add(code); }
		public void onLogout(int code) { logouts.add(code); }
		public void onPay(int code) { pays.add(code); }
	}

	@Before
	public void startSdkHost() throws Exception {
		// Statics survive from one test to the next in the same class loader; clearing them makes
		// every test rebuild the SDK's singletons against its own activity and server.
		for (String name : new String[] { "instance", "appContext" }) {
			setStatic(WMManager.class, name, null);
		}
		setStatic(WMLoginActivity.class, "instance", null);
		setStatic(com.norvetor.veldezo.utils.WMUtils.class, "toast", null);
		setStatic(com.norvetor.veldezo.utils.ShakeListener.class, "instance", null);
		for (String name : new String[] { "smallWindow", "bigWindow", "bottomWindow", "layoutParams", "windowManager" }) {
			setStatic(com.norvetor.veldezo.widget.FloatWindowMgr.class, name, null);
		}
		setStatic(com.norvetor.veldezo.download.DownloadManager.class, "instance", null);
		com.norvetor.veldezo.download.DownloadManager.notificationManager = null;
		// Files left by an earlier test would send a download test down the already-downloaded
		// path. listFiles gives null while the directory does not exist yet, hence the null check
		// in the loop condition.
		File[] downloaded = new File(WMManager.downloadDir).listFiles();
		for (int i = 0; downloaded != null && i < downloaded.length; i++) {
			downloaded[i].delete();
		}
		// Port 0 lets the system pick a free port; baseUrl reports the one actually bound.
		server = PlatformServer.start(0);
		SdkConfig.configLoaded = false;
		// Every host the SDK may call, backups included, points at the same server, so no request
		// leaves 127.0.0.1.
		SdkConfig.sdkHost = SdkConfig.testHost = SdkConfig.advHost = SdkConfig.advHostBackup = server.baseUrl();
		// setup() runs create, start and resume, so the game is a resumed activity when the SDK is
		// first handed it.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopSdkHost() {
		server.stop();
	}

	/**
	 * A renamed field fails the test setup with the reflection exception instead of leaving stale
	 * state.
	 */
	protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Reads a field that the SDK keeps to itself; target is null for a static one. */
	protected static Object read(Class<?> owner, Object target, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			// Unchecked, so read can be used inside waitFor's lambdas without a throws clause.
			throw new AssertionError(e);
		}
	}

	protected WMManager sdk() {
		return WMManager.getInstance(game);
	}

	/** sdkInit as a game calls it, waiting for the first onInit. */
	protected int init(String appId) {
		SDKInitInfo info = new SDKInitInfo();
		info.setContext(game);
		info.setAppid(appId);
		info.setSdkListener(listener);
		sdk().sdkInit(info);
		// Only the first onInit is returned; later ones are ignored.
		waitFor(() -> !listener.inits.isEmpty());
		return listener.inits.get(0);
	}

	/** sdkLogin as the game calls it; the screen it starts. */
	protected WMLoginActivity openLogin() {
		SDKLoginInfo info = new SDKLoginInfo();
		info.setActivity(game);
		sdk().sdkLogin(info);
		return open(WMLoginActivity.class);
	}

	/** sdkLogin, then the player types the account and taps login; it succeeds. */
	protected void login(String account, String password) {
		WMLoginActivity screen = openLogin();
		((EditText) view(screen, "wm_account_ed")).setText(account);
		((EditText) view(screen, "wm_pwd_ed")).setText(password);
		view(screen, "wm_btn_login").performClick();
		waitFor(() -> !listener.logins.isEmpty());
		// onLogin reports success as 0.
		assertEquals(Integer.valueOf(0), listener.logins.get(0));
	}

	/** doLoginInBackgroud as a game calls it; it succeeds. */
	protected void loginInBackground(String account, String password) {
		List<Integer> codes = new ArrayList<Integer>();
		sdk().doLoginInBackgroud(game, account, password, (what, obj) -> codes.add(what));
		waitFor(() -> !codes.isEmpty());
		// This callback reports success as 100, not 0 as onLogin does; only the first code is
		// checked.
		assertEquals(Integer.valueOf(100), codes.get(0));
	}

	/** The server stand-in's answer to a GET of the given path. */
	protected byte[] fetch(String path) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A view id by the name the SDK looks it up with. */
	protected static int id(String name) {
		return WMUtils.getResourceId(RuntimeEnvironment.getApplication(), name, "id");
	}

	protected static View view(Activity a, String name) {
		return a.findViewById(id(name));
	}

	protected static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	/** The activity started last (Robolectric keeps one record for the whole app). */
	protected static Intent nextStarted() {
		// The intent is removed as it is returned: a second call gives the one started before it,
		// or null once none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the activity started last, after checking its class. */
	protected static <T extends Activity> T open(Class<T> type) {
		Intent intent = nextStarted();
		// A null intent, when nothing was started, fails here with a NullPointerException rather
		// than an assertion message.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper (and so the AsyncTasks' results) until the condition holds, for at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// Wall-clock deadline: the server answers on real threads, which Robolectric's clock does
		// not drive.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs posted main-thread work, such as AsyncTask results, which would otherwise never
			// be delivered.
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is tested only after an idle, so even one true on entry gets the
			// looper run once first.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// A short sleep lets the server and background threads make progress between
				// looper runs.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
