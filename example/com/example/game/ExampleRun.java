/*
 * Runs the example game in a JVM test. A local PlatformServer answers the SDK's HTTP calls and the
 * game activity is created under Robolectric. The test then polls until the game starts
 * WMLoginActivity, builds that screen from the same intent and prints its title. The finally block
 * stops the server whether the test passes or fails.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvetor.sdk.WMLoginActivity;
import com.norvetor.veldezo.utils.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stub.server.PlatformServer;

/**
 * Starts the server stand-in on 127.0.0.1 and runs the example game under Robolectric until the SDK's login screen shows.
 * Run: mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output, such as the game's onInit line, to the console.
		ShadowLog.stream = System.out;
		PlatformServer server = PlatformServer.start(Integer.getInteger("port", 0));
		try {
			// The chained assignment points all four hosts at the local server, so every request
			// goes there whichever host the code picks.
			SdkConfig.sdkHost = SdkConfig.testHost = SdkConfig.advHost = SdkConfig.advHostBackup = server.baseUrl();
			System.out.println("server stand-in on " + server.baseUrl());
			Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
			Intent next = null;
			// Up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds in
			// all, give init time to answer and the login time to start.
			for (int i = 0; i < 500 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(game).getNextStartedActivity();
				Thread.sleep(20);
			}
			if (next == null || !WMLoginActivity.class.getName().equals(next.getComponent().getClassName())) {
				throw new AssertionError("the login screen did not open");
			}
			Activity login = Robolectric.buildActivity(WMLoginActivity.class, next).setup().get();
			// The view id is looked up by name at run time from the login activity's package
			// resources.
			TextView title = login.findViewById(login.getResources().getIdentifier("wm_top_title", "id", login.getPackageName()));
			System.out.println("login screen shown: " + title.getText());
		} finally {
			server.stop();
		}
	}
}
