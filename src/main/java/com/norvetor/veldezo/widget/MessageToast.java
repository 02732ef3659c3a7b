package com.norvetor.veldezo.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetor.veldezo.utils.WMUtils;

/**
 * 自定义样式的提示(登录成功的欢迎语)
 */
public class MessageToast {

	public static Toast makeText(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(
				WMUtils.getResourceId(context, "wm_layout_newtoast", "layout"), null);
		((TextView) view.findViewById(WMUtils.getResourceId(context, "text", "id"))).setText(msg);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		return toast;
	}
}
