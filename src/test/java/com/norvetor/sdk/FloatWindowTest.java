/*
 * Tests the floating icon that the SDK lays over the game after login, as held in FloatWindowMgr's
 * static small and big windows. A single shadowed running-task entry decides which activity counts
 * as on top. WMFloatService, run here from the intent the login started, checks that entry to
 * remove or restore the icon. Touches are sent to the icon at screen positions shifted into its
 * window, and accelerometer readings simulate turning the phone over. Assertions read the icon's
 * views, its drawables and the SDK's stored float state, such as position, exit flag and dialog
 * tip.
 */
package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.utils.WMUtils;
import com.norvetor.veldezo.widget.FloatWindowMgr;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Issue 5: the float icon over the game, its exit target, menu, flip and badges, and sdkFloat. */
public class FloatWindowTest extends SdkTestCase {
	/**
	 * Set only by tests that start the service, and destroyed after each test so its timer does
	 * not run into the next one.
	 */
	private ServiceController<WMFloatService> service;
	private int width;
	/**
	 * One shared task object: onTop only changes its top activity, so the service thread always
	 * sees the same list.
	 */
	private final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();

	@Before
	public void loggedIn() {
		shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		onTop(game.getClass());
		assertEquals(0, init(APP_ID));
		login("demo01", "123456");
		// Screen width in pixels, used to aim drags at the right edge and at the exit target at
		// the top centre.
		width = game.getResources().getDisplayMetrics().widthPixels;
		// Lets the main-thread work posted by the login, such as creating the icon, run before the
		// test starts.
		idle();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/** The host's task list, as ActivityManager reports it: the given activity of this app on top. */
	private void onTop(Class<?> activity) {
		// One task whose top changes: the service's timer thread reads the list while the test runs.
		if (task.topActivity == null) {
			// The task list is installed on the first call only. Later calls just move the top
			// activity.
			shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		}
		task.topActivity = new ComponentName(game, activity);
	}

	/** The service that the login started (Robolectric only records the intent), run for real. */
	private void startFloatService() {
		Intent started = shadowOf(game.getApplication()).getNextStartedService();
		assertEquals(WMFloatService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1, which runs the service's start logic
		// just as the system would.
		service = Robolectric.buildService(WMFloatService.class, started).create().startCommand(0, 1);
	}

	private static void idle() {
		// Advances the main looper clock by 50 ms so that posted runnables and short delays run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static View small() {
		// Reads FloatWindowMgr's static field by reflection. Null means the icon is not on screen.
		return (View) read(FloatWindowMgr.class, null, "smallWindow");
	}

	static View big() {
		return (View) read(FloatWindowMgr.class, null, "bigWindow");
	}

	private static View byId(View root, String id) {
		return root.findViewById(id(id));
	}

	/** A touch at (rawX, rawY) on the screen, delivered to the icon in its own coordinates. */
	private static void touch(View icon, int action, float rawX, float rawY) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
		Spot p = new Spot(icon);
		// Shifts the event by the window's position, so the view gets coordinates relative to its
		// own window. For example, an icon at (100, 200) touched at (110, 210) receives (10, 10).
		event.offsetLocation(-p.x, -p.y);
		icon.dispatchTouchEvent(event);
		idle();
	}

	/** Where the icon's window sits on the screen. */
	private static final class Spot {
		final int x, y;

		Spot(View icon) {
			// Floating windows are placed by the x and y of their WindowManager layout params, not
			// by the view's own position.
			android.view.WindowManager.LayoutParams p = (android.view.WindowManager.LayoutParams) icon.getLayoutParams();
			x = p.x;
			y = p.y;
		}
	}

	/** The player drags the icon from where it sits to (x, y) and lets go. */
	private void drag(float x, float y) {
		View icon = small();
		Spot p = new Spot(icon);
		// The press starts 10 px inside the window's top-left corner, so it lands on the icon.
		touch(icon, MotionEvent.ACTION_DOWN, p.x + 10, p.y + 10);
		touch(icon, MotionEvent.ACTION_MOVE, x, y);
		touch(icon, MotionEvent.ACTION_UP, x, y);
	}

	static void tap() {
		View icon = small();
		Spot p = new Spot(icon);
		touch(icon, MotionEvent.ACTION_DOWN, p.x + 10, p.y + 10);
		// Up at the same point as down, with no move in between, so the touch counts as a tap and
		// not a drag.
		touch(icon, MotionEvent.ACTION_UP, p.x + 10, p.y + 10);
	}

	/** The exit target: the check area, centred at the top of the screen. */
	private void dropOnExitTarget() {
		// Aims at the horizontal centre, 30 px from the top, where the exit target's check area
		// is.
		drag(width / 2, 30);
	}

	/** The player taps the float icon, then a menu entry; the user centre opens on that entry's tab. */
	static WMMainActivity openUserCentre(String entry) {
		tap();
		// Menu entries are found by their view tags, the same tags the menu tests use below.
		big().findViewWithTag(entry).performClick();
		return open(WMMainActivity.class);
	}

	private void flip() throws InterruptedException {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// z of -9.8 then 10.5 is gravity on a phone lying face down, then face up: one turn over.
		for (float z : new float[] { -9.8f, 10.5f }) {
			// The pause puts time between the readings, so they arrive as two separate samples.
			Thread.sleep(100);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 0, z }).build());
		}
		idle();
	}

	private int drawable(String name) {
		return WMUtils.getResourceId(game, name, "drawable");
	}

	@Test
	public void dragSnapsToTheNearerEdgeAndTheIconReturnsThere() {
		startFloatService();
		assertNotNull(small());
		drag(width - 40, 200);
		// Let go at width - 40, the icon snaps to x = width, the right edge, while y stays at 200.
		assertEquals(width, sdk().getFloatX(), 0);
		assertEquals(200, sdk().getFloatY(), 0);
		ImageView image = (ImageView) byId(small(), "wm_samll_float_iv");
		assertEquals(drawable("wm_float_small_right"), shadowOf(image.getDrawable()).getCreatedFromResId());

		// An SDK screen on top removes the icon; back in the game it comes back where it was left.
		onTop(WMMainActivity.class);
		// The service's timer sees the SDK screen on top and removes the icon, so this waits
		// rather than idling.
		waitFor(() -> small() == null);
		onTop(game.getClass());
		waitFor(() -> small() != null);
		assertEquals(width, new Spot(small()).x);
		assertEquals(200, new Spot(small()).y);

		drag(40, 300);
		// Let go at x = 40, nearer the left edge, the icon snaps to 0 and switches to the
		// left-facing image.
		assertEquals(0, sdk().getFloatX(), 0);
		assertEquals(300, sdk().getFloatY(), 0);
		image = (ImageView) byId(small(), "wm_samll_float_iv");
		assertEquals(drawable("wm_float_small_left"), shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void serviceKeepsTheIconAwayAfterLogout() {
		startFloatService();
		// The game logs the player out: the login screen comes on top; the player backs out to the game.
		sdk().sdkLogout();
		assertNull(small());
		onTop(WMLoginActivity.class);
		// The service stops and its removal has run (an earlier check may have put the icon back first).
		waitFor(() -> !service.get().running && small() == null);
		onTop(game.getClass());
		// One second lets the service's later checks run, to show that none of them brings the
		// icon back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(small());
	}

	@Test
	public void dropOnTheExitTargetAsksThenHides() {
		startFloatService();
		drag(width - 40, 200);
		dropOnExitTarget();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AutoLoginDialog && dialog.isShowing());
		// The icon is hidden but kept while the dialog asks, so cancelling can show it again.
		assertEquals(View.INVISIBLE, small().getVisibility());

		// wm_dialog_btn1 cancels and wm_dialog_btn0 confirms, as the assertions after each click
		// show.
		byId(dialog.getWindow().getDecorView(), "wm_dialog_btn1").performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, small().getVisibility());

		drag(width - 40, 200);
		dropOnExitTarget();
		dialog = ShadowDialog.getLatestDialog();
		byId(dialog.getWindow().getDecorView(), "wm_dialog_btn0").performClick();
		assertNull(small());
		assertTrue(sdk().getExitFloat());
		// Hiding keeps the last snapped position: the earlier drag put the icon on the right edge.
		assertEquals(width, sdk().getFloatX(), 0);
		// The service leaves it hidden while the game stays on top.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(small());
	}

	@Test
	public void dontRemindHidesWithoutTheDialog() throws Exception {
		// No service is started here, so the dialog and the hiding come only from the drop itself.
		dropOnExitTarget();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Ticking the box clears the dialog-tip setting at once, before any button is pressed.
		byId(dialog.getWindow().getDecorView(), "wm_checkbox").performClick();
		assertFalse(sdk().getDialogTip());
		byId(dialog.getWindow().getDecorView(), "wm_dialog_btn1").performClick();

		int shown = ShadowDialog.getShownDialogs().size();
		drag(40, 250);
		dropOnExitTarget();
		// No new dialog: with the tip off, a drop hides the icon straight away and keeps the
		// position the drag gave it.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertNull(small());
		assertTrue(sdk().getExitFloat());
		assertEquals(0, sdk().getFloatX(), 0);
		assertEquals(250, sdk().getFloatY(), 0);
	}

	@Test
	public void flipHidesAndShowsTheIconEvenAfterItWasDropped() throws Exception {
		flip();
		// One turn over hides the icon and sets the exit flag. A second turn shows it and clears
		// the flag.
		assertEquals(View.INVISIBLE, small().getVisibility());
		assertTrue(sdk().getExitFloat());
		flip();
		assertEquals(View.VISIBLE, small().getVisibility());
		assertFalse(sdk().getExitFloat());

		sdk().setDialogTip(false);
		dropOnExitTarget();
		assertNull(small());
		flip();
		// Even after a drop has removed the icon, turning over creates it again.
		assertNotNull(small());
		assertEquals(View.VISIBLE, small().getVisibility());
		assertFalse(sdk().getExitFloat());

		// Not while an SDK screen is on top.
		onTop(WMMainActivity.class);
		flip();
		// With an SDK screen on top, turning over leaves the icon as it was.
		assertEquals(View.VISIBLE, small().getVisibility());
	}

	@Test
	public void tapOpensTheMenuWhichCollapsesByItself() {
		tap();
		assertNull(small());
		View menu = big();
		assertNotNull(menu);
		for (String entry : new String[] { "wm_float_user", "wm_float_game", "wm_float_ours", "wm_float_web" }) {
			assertEquals(View.VISIBLE, menu.findViewWithTag(entry).getVisibility());
		}
		// After 4 idle seconds the open menu has collapsed back into the small icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(big());
		assertNotNull(small());

		tap();
		big().findViewWithTag("wm_big_float_iv").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(big());
		assertNotNull(small());
	}

	@Test
	public void aMenuClosedEarlyDoesNotCollapseAgain() {
		tap();
		big().findViewWithTag("wm_big_float_iv").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View icon = small();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Same view object: closing the menu early cancelled its collapse, so no later collapse
		// replaced the icon.
		assertSame(icon, small());

		tap();
		big().findViewWithTag("wm_float_user").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// An entry opens the user centre, and the icon is still gone 5 seconds later.
		assertNull(small());
	}

	@Test
	public void menuEntriesOpenTheUserCentreOnTheirTab() {
		String[] entries = { "wm_float_user", "wm_float_game", "wm_float_ours", "wm_float_web" };
		for (int tab = 0; tab < entries.length; tab++) {
			tap();
			big().findViewWithTag(entries[tab]).performClick();
			assertNull(big());
			Intent intent = shadowOf(game).getNextStartedActivity();
			assertEquals(WMMainActivity.class.getName(), intent.getComponent().getClassName());
			// Each entry's position in the array is the tab index the user centre receives as
			// showTabId.
			assertEquals(tab, intent.getIntExtra("showTabId", -1));
			// Opening a screen removes the icon, so it is created again before the next tap.
			FloatWindowMgr.createSmallWindow(game);
		}

		sdk().setOpenMoreGame(false);
		tap();
		// Turning more games off hides that entry with GONE, so the other entries close the gap.
		assertEquals(View.GONE, big().findViewWithTag("wm_float_game").getVisibility());
	}

	@Test
	public void badgesShowOnlyForUnreadGroups() {
		// The login answer has 3 unread notices in the "user_center" group.
		assertEquals(View.VISIBLE, byId(small(), "wm_samll_float_tip").getVisibility());
		tap();
		assertEquals(View.VISIBLE, byId(big(), "user_tip").getVisibility());
		FloatWindowMgr.removeBigWindow(game);

		GroupInfo read = new GroupInfo();
		read.setTitle(GroupInfo.userCenterName);
		read.setCount(1);
		sdk().setMsgTips(read);
		GroupInfo other = new GroupInfo();
		other.setTitle("activity");
		other.setType(2);
		other.setCount(0);
		sdk().setMsgTips(other);
		// sdkFloat(true) redraws the icon, so the badges reflect the groups set above.
		sdk().sdkFloat(true);
		assertEquals(View.VISIBLE, byId(small(), "wm_samll_float_tip").getVisibility());
		tap();
		// With the user_center count set to 1, the menu's user badge is gone while the icon badge
		// stays, because another group still has a count of 0.
		assertEquals(View.GONE, byId(big(), "user_tip").getVisibility());
		FloatWindowMgr.removeBigWindow(game);

		other.setCount(1);
		sdk().sdkFloat(true);
		// Once every group has a count of 1, the icon's badge is gone too.
		assertEquals(View.GONE, byId(small(), "wm_samll_float_tip").getVisibility());
	}

	@Test
	public void sdkFloatHidesAndShowsTheIcon() {
		startFloatService();
		sdk().sdkFloat(false);
		assertFalse(FloatWindowMgr.isWindowShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a second of service checks the icon is still hidden, so the service respects
		// sdkFloat(false).
		assertFalse(FloatWindowMgr.isWindowShowing());

		sdk().sdkFloat(true);
		assertNotNull(small());
		assertEquals(View.VISIBLE, small().getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(small());
	}

	@Test
	public void flipAfterTheGameClosedItsLastScreenChangesNothing() throws Exception {
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		flip();
		assertFalse(sdk().getExitFloat());
	}
}
