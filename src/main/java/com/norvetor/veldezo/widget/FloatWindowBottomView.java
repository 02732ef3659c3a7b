/*
 * Provides the bottom drop strip shown while the small icon is dragged. The constructor measures
 * the strip once with unspecified specs, so FloatWindowMgr can centre it by its measured width
 * before it is attached. The size of the checkarea child is exposed as the drop target. A visible
 * flag is kept beside View visibility, and false maps to INVISIBLE, so the strip keeps its layout
 * space while hidden.
 */
package com.norvetor.veldezo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMUtils;

public class FloatWindowBottomView extends LinearLayout {
	private WindowManager.LayoutParams params;
	private WindowManager windowManager;
	private View checkArea;
	private boolean visible;
	public static int mWidth;
	public static int mHeight;

	public FloatWindowBottomView(Context context) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater.from(context).inflate(
				WMUtils.getResourceId(context, "wm_tip_exit_flaot", "layout"),
				this);

		checkArea = findViewById(WMUtils.getResourceId(context, "checkarea",
				"id"));

		// Measuring before the view is attached gives getMeasuredWidth a value, which
		// createBottomWindow reads to compute x.
		int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(wSpec, hSpec);

		// visible still holds its default false here, so the strip starts INVISIBLE until
		// showBottomWindow is called.
		setVisible(visible);

		WMLogger.w("w:" + wSpec + ",h:" + hSpec);
	}

	/**
	 * This is the laid-out height, so it is 0 until layout has run; it is also 0 when checkarea is
	 * missing.
	 */
	public int getCheckHeight() {
		if (checkArea != null) {
			return checkArea.getHeight();
		} else {
			WMLogger.w("checkArea can not be null");
		}
		return 0;
	}

	public int getCheckWidth() {
		if (checkArea != null) {
			return checkArea.getWidth();
		} else {
			WMLogger.w("checkArea can not be null");
		}
		return 0;
	}

	public WindowManager.LayoutParams getParams() {
		return params;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setParams(WindowManager.LayoutParams params) {
		this.params = params;
	}

	public void setViewLight(boolean light) {
		// The selected state serves as the highlight flag during a drag.
		setSelected(light);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			setVisibility(INVISIBLE);
		} else {
			setVisibility(VISIBLE);
		}
	}

}
