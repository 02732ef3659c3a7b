/*
 * Turns the small floating icon into a draggable control. Touch coordinates are taken on the raw
 * screen, minus the status bar. A move beyond touch slop drags the window by rewriting the shared
 * params and shows the bottom strip, highlighted while the icon overlaps the drop rectangle.
 * Releasing a drag snaps the icon to the nearer screen edge and saves the position in WMManager. A
 * release over the rectangle instead removes the icon at once or shows a confirm dialog, while a
 * release without drag opens the menu. setParams must run before any drag, because updatePosition
 * writes into params.
 */
package com.norvetor.veldezo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetor.sdk.AutoLoginDialog;
import com.norvetor.sdk.WMManager;
import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.utils.WMUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * 控制小悬浮窗口：拖动、贴边，点击展开大悬浮窗
 */
public class FloatWindowSmallView extends LinearLayout {

	/**
	 * 小悬浮窗的宽度（图片宽度）
	 */
	public static int viewWidth;

	/**
	 * 小悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * 小悬浮窗图标
	 */
	private ImageView smallIcon;

	/**
	 * 提示信息图标
	 */
	private ImageView tipIcon;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams params;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 记录当前手指位置在屏幕上的X横坐标值
	 */
	private float rawX;

	/**
	 * 记录当前手指位置在屏幕上的Y纵坐标值
	 */
	private float rawY;

	/**
	 * 用于手势放下时计息悬浮窗的位置
	 */
	float downRawX = 0;
	float downRawY = 0;

	/**
	 * 记录手指按下时在小悬浮窗的X横坐标值
	 */
	private float downX;

	/**
	 * 记录手指按下时在小悬浮窗的Y纵坐标值
	 */
	private float downY;

	/**
	 * 是否处于拖动状态
	 */
	private boolean dragged = false;
	AutoLoginDialog dialog;
	boolean dialogShowing = false;

	private boolean visible = true;

	public FloatWindowSmallView(Context context) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater.from(context).inflate(
				WMUtils.getResourceId(context, "wm_layout_small_float",
						"layout"), this);

		smallIcon = (ImageView) findViewById(WMUtils.getResourceId(context,
				"wm_samll_float_iv", "id"));

		// These sizes are static and taken from the icon's layout params; FloatWindowMgr uses them
		// as the window size, and the last constructed view sets them.
		viewWidth = smallIcon.getLayoutParams().width;

		viewHeight = smallIcon.getLayoutParams().height;

		tipIcon = (ImageView) findViewById(WMUtils.getResourceId(context,
				"wm_samll_float_tip", "id"));

		refreshTips(context);

	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updatePosition() {

		/*
		 * 小窗口始终跟随手指滑约,
		 */
		params.x = (int) (rawX - downX);
		// Subtracting the touch offset keeps the point under the finger fixed. For example, a
		// finger at raw x 300 that pressed 40 px into the icon puts the window at x 260.
		params.y = (int) (rawY - downY);

		int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
		// The image faces the half of the screen the finger is in; exactly half counts as left.
		if (rawX > widthPixels / 2) {
			smallIcon.setImageResource(WMUtils.getResourceId(getContext(),
					"wm_float_small_right", "drawable"));

		} else {
			smallIcon.setImageResource(WMUtils.getResourceId(getContext(),
					"wm_float_small_left", "drawable"));
		}

		windowManager.updateViewLayout(this, params);
		// While dialogShowing is true, every position update keeps the icon INVISIBLE.
		if (dialogShowing) {
			setVisibility(INVISIBLE);
		} else {
			setVisibility(VISIBLE);
		}
	}

	/**
	 * Unlike the menu, this shows the dot for any non-null group with count 0, whatever its title.
	 */
	private void refreshTips(Context context) {
		// 默认
		tipIcon.setVisibility(GONE);
		HashMap<String, GroupInfo> groups = WMManager.getInstance(context)
				.getAllMsgTips();
		Set<String> set = groups.keySet();
		for (String title : set) {
			if (groups.get(title) != null) {
				if (groups.get(title).getCount() == 0) {
					tipIcon.setVisibility(VISIBLE);
				}
			}
		}
	}

	/**
	 * 判断当前手指位置是否覆盖在底部浮窗的中央矩形框上。
	 * 
	 * @param x
	 *            手指位置在屏幕上的X坐标值
	 * @param y
	 *            手指位置在屏幕上的Y坐标值
	 * @return 当前手指位置覆盖在底部浮窗的中央矩形框上返回true，否则返回false。
	 */
	private boolean isOverBottomWindow(float x, float y) {

		// A box the size of this view is centred on the point, and the result is true if any of
		// its four corners lies inside the drop rectangle. Example: a 100 x 100 icon at (540, 60)
		// against the rectangle 440..640 x 0..150 has corner (490, 10) inside, so the result is
		// true.
		RectF bottomRect = FloatWindowMgr.getBottomWindowRectF();
		float left = x - getWidth() / 2;
		float right = x + getWidth() / 2;
		float top = y - getHeight() / 2;
		float bottom = y + getHeight() / 2;

		if (bottomRect.contains(left, top) || bottomRect.contains(right, top)
				|| bottomRect.contains(left, bottom)
				|| bottomRect.contains(right, bottom)) {

			return true;
		}

		return false;

	}

	public WindowManager.LayoutParams getParams() {
		return params;
	}

	public boolean isDialogShowing() {
		return dialogShowing;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取到状态栏的高度
		Rect rect = new Rect();
		getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame serves as the status bar height, so rawY is
		// measured from below the bar.
		int statusBarHeight = rect.top;

		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		rawX = event.getRawX();
		rawY = event.getRawY() - statusBarHeight;

		int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
			downX = event.getX();
			downY = event.getY();

			downRawX = rawX;
			downRawY = rawY;
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖动大于系统无效距离时dragged才置为true，否则不处理
			int distance = (int) Math.sqrt(Math.abs((downRawX - (int) rawX)
					* (downRawX - (int) rawX) + (downRawY - (int) rawY)
					* (downRawY - (int) rawY)));
			// Distance is always measured from the press point, using truncated current
			// coordinates. For example, a press at (100, 100) and a finger at (103, 104) give 5. A
			// finger that returns within the slop of where it started stops moving the window.
			if (distance >= ViewConfiguration.getTouchSlop()) {
				dragged = true;
				updatePosition();
				float x = rawX;
				float y = rawY;

				// 处于拖动小窗时，显示底部的tip窗
				FloatWindowMgr.showBottomWindow(getContext());

				// The box is centred on the finger rather than on the window.
				if (isOverBottomWindow(x, y)) {
					// 将底部提示窗的颜色变浅或者深
					FloatWindowMgr.setBottomViewLight(true);
				} else {
					FloatWindowMgr.setBottomViewLight(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a release after a real drag snaps the icon or checks the drop target; a tap
			// falls to the else branch.
			if (dragged) {
				dragged = false;
				FloatWindowMgr.isTipDown = false;// 用于判断窗口是否在拖动

				if (isOverBottomWindow(rawX, rawY)) {
					// 拖动到下方中间框位置

					dialogShowing = true;

					// 不需要提示时直接关闭悬浮窗
					if (!WMManager.getInstance(getContext()).getDialogTip()) {

						// removeSmallWindow also removes the strip, so this path returns before
						// the snap code touches the detached view.
						FloatWindowMgr.removeSmallWindow(getContext());

						// 标记悬浮窗已退出
						WMManager.getInstance(getContext())
								.setExitFloat(true);

						FloatWindowMgr.shadowBottomWindow(getContext());

						// 按下位置靠左则贴左边，否则贴右边，并保存小浮窗位置
						int width = getContext().getResources()
								.getDisplayMetrics().widthPixels;
						float center = width / 2;
						// The saved position uses the press point, because the release point lies
						// on the central drop rectangle. Example on a 1080-px screen: a press at x
						// 700 > 540 saves x 1080.
						if (downRawX <= center) {
							downRawX = 0;
						} else {
							downRawX = width;
						}
						WMManager.getInstance(getContext()).setFloatX(downRawX);
						WMManager.getInstance(getContext()).setFloatY(downRawY);
						// The view is detached now: skip the snap below, which would update it.
						return true;
					} else {
						// The listeners receive this view; the texts are set after show().
						dialog = new AutoLoginDialog(getContext(),
								4, null);

						dialog.setLeftClickListener(new DialogConfirmListener(
								this));
						dialog.setRightClickListener(new DialogCancelListener(
								this));

						dialog.setOnShowListener(new DialogShowListener(this));
						dialog.setOnDismissListener(new DialogDismissListener(
								this));
						dialog.setCheckedChangeListener(new DialogTipListener(
								this));
						dialog.show();

						FloatWindowMgr.shadowBottomWindow(getContext());
						// The dialog path falls through to the snap below, which keeps the icon
						// hidden because dialogShowing is now true.
						setVisibility(INVISIBLE);

						dialog.setTitle("温馨提示！");
						dialog.setContent("翻转手机可以隐藏/显示小图标");
						dialog.setPositiveText("确定");
						dialog.setNegativeText("取消");
					}

				} else {

					FloatWindowMgr.shadowBottomWindow(getContext());
				}

				// 根据中心线判断屏幕左右两边的显示，并更新位置
				int width = widthPixels;
				float center = width / 2;
				// Example on a 1080-px screen: a release at x 700 becomes 1080, and updatePosition
				// then places the window at 1080 minus the press offset.
				if (rawX <= center) {
					rawX = 0;
				} else {
					rawX = width;
				}
				updatePosition();
				// The snapped finger position is saved, not params.x; createSmallWindow later uses
				// these values directly as the window's x and y.
				WMManager.getInstance(getContext()).setFloatX(rawX);
				WMManager.getInstance(getContext()).setFloatY(rawY);
			} else {
				// The menu is created first, because createBigWindow measures smallWindow and
				// needs it non-null.
				FloatWindowMgr.createBigWindow(getContext());
				FloatWindowMgr.removeSmallWindow(getContext());
			}

			downY = 0;
			downX = 0;

			break;
		default:
			break;
		}
		// Every event is consumed, so touches never reach views behind the icon through this view.
		return true;
	}

	public void setParams(WindowManager.LayoutParams params) {
		this.params = params;
	}

	/**
	 * changeAllWindowsState reads this flag to toggle the icon.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;

		if (!visible) {
			setVisibility(INVISIBLE);
		} else {
			setVisibility(VISIBLE);
		}
	}
}
