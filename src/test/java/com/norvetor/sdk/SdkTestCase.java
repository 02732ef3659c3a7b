package com.norvetor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norvetor.veldezo.utils.SdkConfig;
import com.veldezo.entity.CallbackInfo;
import com.veldezo.entity.SDKInitInfo;
import com.veldezo.listener.OnSDKListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.PlatformServer;

/**
 * Shared base of the SDK tests: the server stand-in on a free port of 127.0.0.1, SdkConfig pointed at it,
 * the SDK's static state reset, and a game activity that calls the SDK as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	public static final String APP_ID = "10001";

	protected PlatformServer server;
	protected Activity game;
	protected final Recorder listener = new Recorder();

	/** The game's OnSDKListener: records every callback. */
	public static class Recorder implements OnSDKListener {
		public final List<Integer> inits = new ArrayList<Integer>();
		public final List<Integer> logins = new ArrayList<Integer>();
		public final List<CallbackInfo> loginInfos = new ArrayList<CallbackInfo>();
		public final List<Integer> logouts = new ArrayList<Integer>();
		public final List<Integer> pays = new ArrayList<Integer>();

		public void onInit(int code) { inits.add(code); }
		public void onLogin(CallbackInfo info, int code) { loginInfos.add(info); logins.add(code); }
		public void onLogout(int code) { logouts.add(code); }
		public void onPay(int code) { pays.add(code); }
	}

	@Before
	public void startSdkHost() throws Exception {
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
		File[] downloaded = new File(WMManager.downloadDir).listFiles();
		for (int i = 0; downloaded != null && i < downloaded.length; i++) {
			downloaded[i].delete();
		}
		server = PlatformServer.start(0);
		SdkConfig.configLoaded = false;
		SdkConfig.sdkHost = SdkConfig.testHost = SdkConfig.advHost = SdkConfig.advHostBackup = server.baseUrl();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopSdkHost() {
		server.stop();
	}

	protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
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
		waitFor(() -> !listener.inits.isEmpty());
		return listener.inits.get(0);
	}

	/** Runs the main looper (and so the AsyncTasks' results) until the condition holds, for at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
