/*
 * Keeps one small icon, one expanded menu and one bottom drop strip in static fields, all attached
 * through a single cached WindowManager. createSmallWindow builds the shared LayoutParams once,
 * adds the bottom strip and places the icon at the coordinates saved in WMManager. createBigWindow
 * reuses the same params object, so the menu opens where the icon was. Removing the small window
 * also removes the strip. getBottomWindowRectF derives the drop target that FloatWindowSmallView
 * tests while dragging, from the screen width stored by the last getWindowManager call.
 */
package com.norvetor.veldezo.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.utils.WMLogger;

public class FloatWindowMgr {
	/**
	 * 小悬浮窗View的实例
	 */
	private static FloatWindowSmallView smallWindow;

	/**
	 * 大悬浮窗View的实例
	 */
	private static FloatWindowBigView bigWindow;

	/**
	 * 是否在拖动悬浮窗
	 */
	public static boolean isTipDown;

	/**
	 * 小悬浮窗View的参数
	 */
	private static LayoutParams layoutParams;

	/**
	 * 用于更新小悬浮窗View的位置
	 */
	private static WindowManager windowManager;

	/**
	 * 底部提示框的view实例
	 */
	private static FloatWindowBottomView bottomWindow;

	private static int screenWidth;
	private static int screenHeight;

	/**
	 * 记录屏幕尺寸；如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// Screen size is re-read on every call, so screenWidth and screenHeight reflect the
		// display as of the last window operation.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// The manager comes from whichever context calls first; contexts passed later are used
		// only for the screen size.
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	/**
	 * 创建底部view
	 */
	private static void createBottomWindow(Context context) {
		// This relies on layoutParams already existing, which createSmallWindow ensures before
		// calling it. Example: a 1080-px screen and a measured strip width of 400 give x = 540 -
		// 200 = 340, and y is 0.
		WindowManager windowManager = getWindowManager(context);
		if (bottomWindow == null) {
			bottomWindow = new FloatWindowBottomView(context);
			layoutParams.width = LayoutParams.FILL_PARENT;
			layoutParams.x = screenWidth / 2
					- bottomWindow.getMeasuredWidth() / 2;
			layoutParams.y = 0;
		}
		windowManager.addView(bottomWindow, layoutParams);
		WMLogger.i("create bottomWindow view ");
	}

	/**
	 * When any window exists, this toggles the small icon's visibility; when only the menu exists,
	 * nothing changes. With no window at all, it builds the icon using the context kept in the SDK
	 * init info, not the argument.
	 */
	public static void changeAllWindowsState(Context context) {
		if (isWindowShowing()) {
			if (smallWindow != null) {
				if (smallWindow.isVisible()) {
					smallWindow.setVisible(false);
				} else {
					smallWindow.setVisible(true);
				}
			}

		} else {
			if (smallWindow == null) {
				createSmallWindow(WMManager.getInstance(context)
						.getSdkInitInfo().getContext());
			}
		}
	}

	/**
	 * 创建一个大悬浮窗，根据小悬浮窗所在的半边屏幕决定展开方向。
	 */
	public static void createBigWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);

		// Half the screen width: a small window whose centre is at or left of this opens the menu
		// on the left side.
		int halfScreenWidth = context.getResources().getDisplayMetrics().widthPixels / 2;

		// Example: a 1080-px screen gives a half of 540. An icon at x 500 with measured width 100
		// has its centre at 550 > 540, so the menu opens on the right (side 1).
		if (bigWindow == null) {
			int widthSpec = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			// smallWindow must still be non-null here; FloatWindowSmallView calls this before
			// removeSmallWindow for that reason.
			smallWindow.measure(widthSpec, heightSpec);
			int smallHeight = smallWindow.getMeasuredHeight();
			int smallWidth = smallWindow.getMeasuredWidth();
			if (layoutParams.x + smallWidth / 2 <= halfScreenWidth)
				bigWindow = new FloatWindowBigView(context, 0);
			else
				bigWindow = new FloatWindowBigView(context, 1);
		}
		// The big window reuses the small window's params, so it opens at the same position; its
		// size follows the menu (createSmallWindow sets the icon size back).
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		windowManager.addView(bigWindow, layoutParams);
	}

	/**
	 * 创建一个小悬浮窗，位置取自保存的悬浮窗坐标。
	 */
	public static void createSmallWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(context);
			// The params object is built only once and reused for every later icon, menu and
			// strip.
			if (layoutParams == null) {
				layoutParams = new LayoutParams();
				layoutParams.type = 1028;
				layoutParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				// FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
				// FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows behind it.
				layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;

				// The strip is added while the params hold its values; the lines below then
				// overwrite x, y and size on the same object for the icon.
				createBottomWindow(context);

				layoutParams.x = (int) WMManager.getInstance(context)
						.getFloatX();
				layoutParams.y = (int) WMManager.getInstance(context)
						.getFloatY();

				layoutParams.width = FloatWindowSmallView.viewWidth;
				layoutParams.height = FloatWindowSmallView.viewHeight;
			}
		}
		// This re-adds the strip after removeSmallWindow dropped it on an earlier exit.
		if (!isBottomWindowShowing()) {
			createBottomWindow(context);
		}
		// Position and size are reset on every call, because createBigWindow switched the shared
		// params to WRAP_CONTENT.
		layoutParams.x = (int) WMManager.getInstance(context).getFloatX();
		layoutParams.y = (int) WMManager.getInstance(context).getFloatY();
		layoutParams.width = FloatWindowSmallView.viewWidth;
		layoutParams.height = FloatWindowSmallView.viewHeight;
		smallWindow.setParams(layoutParams);
		windowManager.addView(smallWindow, layoutParams);
		WMLogger.i("create smallWindow view ");

	}

	/**
	 * 返回矩形Rect，该Rect为底部提示窗口中中心正方形，用于判断悬浮窗是否移动到中心。
	 * 
	 * @return 底部提示窗口正中间的位置
	 */
	public static RectF getBottomWindowRectF() {
		// The rectangle is centred horizontally with its top at 0, and integer division happens
		// before the float store. Example: on a 1080-px screen with a check area of 200 x 150,
		// left is 440, right is 640 and bottom is 150. The method returns null when no strip
		// exists.
		RectF rectF = new RectF();
		if (bottomWindow != null) {
			rectF.left = (screenWidth - bottomWindow.getCheckWidth()) / 2;
			rectF.top = 0;
			rectF.right = (screenWidth + bottomWindow.getCheckWidth()) / 2;
			rectF.bottom = bottomWindow.getCheckHeight();
		} else {
			rectF = null;
			WMLogger.w("bottomWindow can not be null");
		}
		return rectF;
	}

	public static boolean isBottomWindowShowing() {

		return bottomWindow != null;
	}

	/**
	 * 小悬浮窗的对话框是否正在展示
	 */
	public static boolean isSmallViewDialogShowing() {
		if (smallWindow != null) {
			return smallWindow.isDialogShowing();
		} else {
			return false;
		}
	}

	/**
	 * 是否有小悬浮窗正在展示。
	 * 
	 * @return 有小悬浮窗返回true，没有的话返回false。
	 */
	public static boolean isSmallWindowShowing() {
		return smallWindow != null;
	}

	/**
	 * 是否有悬浮窗(包括小悬浮窗和大悬浮窗)正在展示。
	 * 
	 * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
	 */
	public static boolean isWindowShowing() {
		return smallWindow != null || bigWindow != null;
	}

	/**
	 * 将大悬浮窗从屏幕上移除。
	 */
	public static void removeBigWindow(Context context) {
		// When there is no menu, nothing happens; otherwise the reference is cleared only after
		// removeView returns.
		if (bigWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(bigWindow);
			bigWindow = null;
		}
	}

	/**
	 * 将小悬浮窗从屏幕上移除。
	 */
	public static void removeSmallWindow(Context context) {
		// layoutParams survives removal, so the next createSmallWindow reuses it; windowManager2
		// is the same cached instance.
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			WMLogger.i("smallWindow has been removed");
			windowManager.removeView(smallWindow);
			smallWindow = null;
			// 移除提示栏
			WindowManager windowManager2 = getWindowManager(context);
			if (bottomWindow != null) {
				WMLogger.i("bottomWindow has been removed");
				windowManager2.removeView(bottomWindow);
				bottomWindow = null;
			}
		}
	}

	/**
	 * 将底部提示窗的颜色变浅或者深
	 */
	public static void setBottomViewLight(boolean light) {
		// Both branches forward light unchanged; a missing strip only logs.
		if (light) {
			if (bottomWindow != null) {
				bottomWindow.setViewLight(true);
			} else {
				WMLogger.w("bottomWindow can not be null");
			}
		} else {
			if (bottomWindow != null) {
				bottomWindow.setViewLight(false);
			} else {
				WMLogger.w("bottomWindow can not be null");
			}
		}
	}

	/**
	 * 隐藏底部tip窗
	 */
	public static void shadowBottomWindow(Context context) {

		// This hides the strip without removing it, so isBottomWindowShowing stays true.
		if (isBottomWindowShowing()) {
			bottomWindow.setVisible(false);
		} else {
			WMLogger.w("影藏tip窗 bottom view object dont exist!");
		}
	}

	/**
	 * 显示底部提示窗口，如果已经有了，则更新view状态， 无需重新创建
	 */
	public static void showBottomWindow(Context context) {

		if (isBottomWindowShowing()) {
			bottomWindow.setVisible(true);
		} else {
			WMLogger.w("显示tip窗  bottom view object dont exist!");
		}

	}
}
