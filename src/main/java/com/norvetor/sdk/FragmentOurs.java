/*
 * Renders a contact list from strings cached in WMManager and keeps it current after a background
 * request. onCreateView paints the cached values at once and starts a RequestTask with this
 * fragment as listener. When the callback arrives with code 9, the four values are re-read and
 * refreshContactList rebuilds the whole list. Each row's action link carries a tag, and onClick
 * matches that tag against the split arrays or the fixed hotline label to decide which intent to
 * launch.
 */
package com.norvetor.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.WMUtils;

public class FragmentOurs extends Fragment implements View.OnClickListener,
		OnCallBackListener {
	private LinearLayout contentLayout;
	private TextView versionText;
	private RequestTask infoLoader;
	/**
	 * Application context, taken in onCreate and used by onClick to launch profile-card intents
	 * and show the install message; it outlives the hosting activity.
	 */
	private Context context;
	private String qqs, qqGroups, contactPhone, serviceTime;
	/**
	 * Filled by refreshContactList from the underscore-separated strings and read by onClick to
	 * recognise which row's link was tapped.
	 */
	private String[] qqArray, qqGroupArray;

	/**
	 * View.inflate with a non-null root attaches the divider to group itself, so callers ignore
	 * the returned view.
	 */
	private View addDivider(ViewGroup group) {
		return View.inflate(getActivity(), WMUtils.getResourceId(
				getActivity(), "wm_layout_item_divider", "layout"), group);
	}

	/**
	 * Builds one row: title and value fill the first two text views, and the third becomes an
	 * underlined link whose tag is the key onClick uses to pick an action; when showAction is
	 * false the link is GONE and cannot be tapped.
	 */
	private View createContactItem(String tag, String title, String value,
			String actionText, boolean showAction) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemLayout = inflater.inflate(WMUtils.getResourceId(getActivity(),
				"wm_layout_item_contact", "layout"), null, false);

		TextView titleTv = (TextView) itemLayout.findViewById(WMUtils
				.getResourceId(getActivity(), "wm_tv0", "id"));
		titleTv.setText(title);
		TextView valueTv = (TextView) itemLayout.findViewById(WMUtils
				.getResourceId(getActivity(), "wm_tv1", "id"));
		valueTv.setText(value);
		TextView actionTv = (TextView) itemLayout.findViewById(WMUtils
				.getResourceId(getActivity(), "wm_tv2", "id"));
		actionTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		actionTv.setText(actionText);
		if (showAction) {
			actionTv.setVisibility(View.VISIBLE);
		} else {
			actionTv.setVisibility(View.GONE);
		}
		actionTv.setTag(tag);
		actionTv.setOnClickListener(this);
		return itemLayout;
	}

	private void refreshContactList() {
		// Clearing first lets callback call this method again without duplicating rows.
		contentLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup group = (ViewGroup) inflater.inflate(WMUtils.getResourceId(
				getActivity(), "wm_layout_item_group", "layout"), null, false);
		if (!TextUtils.isEmpty(qqs)) {
			// For example "1001_1002" yields two rows whose value and tag are "1001" and "1002",
			// each followed by a divider.
			qqArray = qqs.split("_");
			int length = qqArray.length;
			for (int i = 0; i < length; i++) {
				group.addView(createContactItem(qqArray[i], "客服QQ", qqArray[i],
						"咨询", true));
				addDivider(group);
			}
		}
		if (qqGroups != null && !TextUtils.isEmpty(qqGroups)) {
			qqGroupArray = qqGroups.split("_");
			int length = qqGroupArray.length;
			for (int i = 0; i < length; i++) {
				// The title counts from one, so the second group id gets the label 玩家2群.
				group.addView(createContactItem(qqGroupArray[i], "玩家" + (i + 1)
						+ "群", qqGroupArray[i], "交流", true));
				addDivider(group);
			}
		}
		if (contactPhone != null) {
			// The tag is the fixed label rather than the number; onClick compares against this
			// label to start the dialer.
			group.addView(createContactItem("客服热线", "客服热线", contactPhone, "拨打",
					true));
			addDivider(group);
		}
		if (serviceTime != null) {
			// Passing false hides the action, so this last row has no divider after it and never
			// reaches onClick.
			group.addView(createContactItem("服务时间", "服务时间", serviceTime, "拨打",
					false));
		}
		contentLayout.addView(group);
	}

	@Override
	public void callback(int which, Object what) {
		// Code 9 means the background request finished; the activity check skips the refresh when
		// the fragment is no longer attached, since every step below needs getActivity().
		if (which == 9 && getActivity() != null) {
			qqs = WMManager.getInstance(getActivity()).getQQs();
			qqGroups = WMManager.getInstance(getActivity()).getQQGroups();
			contactPhone = WMManager.getInstance(getActivity())
					.getContactPhone();
			serviceTime = WMManager.getInstance(getActivity())
					.getServiceTime();
			refreshContactList();
		}
	}

	@Override
	public void onClick(View v) {
		// Checked before the group list; a tag matching either array launches the matching card
		// type, person or group.
		if (qqArray != null) {
			for (int k = 0, length = qqArray.length; k < length; k++) {
				if (qqArray[k].equals(v.getTag())) {
					try {
						// 跳转到qq客户
						Intent intent = new Intent();
						// NEW_TASK is required because context is the application context, not an
						// activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse("mqqapi://card/show_pslcard?"
								+ "src_type=internal&version=1&uin=" + qqArray[k]
								+ "&card_type=person&source=qrcode"));
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						WMUtils.showMsg(context, "请先安装QQ!");
					}
				}
			}
		}
		if (qqGroupArray != null) {
			for (int j = 0, length = qqGroupArray.length; j < length; j++) {
				if (qqGroupArray[j].equals(v.getTag())) {
					Intent intent = new Intent();
					try {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse("mqqapi://card/show_pslcard?"
								+ "src_type=internal&version=1&uin="
								+ qqGroupArray[j]
								+ "&card_type=group&source=qrcode"));
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						WMUtils.showMsg(context, "请先安装QQ!");
					}

				}
			}
		}
		// Every clickable link gets a tag in createContactItem, so getTag is non-null here; only
		// the hotline row carries this label.
		if (v.getTag().equals("客服热线")) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + contactPhone));
			try {
				getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 没有拨号程序
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(WMUtils.getResourceId(getActivity(),
				"wm_fragment_ours", "layout"), container, false);
		contentLayout = (LinearLayout) view.findViewById(WMUtils
				.getResourceId(getActivity(), "wm_baseLayout", "id"));
		versionText = (TextView) view.findViewById(WMUtils.getResourceId(
				getActivity(), "wm_tv_ver", "id"));

		// Shows whatever values are already cached so the list is not empty while the request
		// below runs.
		qqs = WMManager.getInstance(getActivity()).getQQs();
		qqGroups = WMManager.getInstance(getActivity()).getQQGroups();
		contactPhone = WMManager.getInstance(getActivity()).getContactPhone();
		serviceTime = WMManager.getInstance(getActivity()).getServiceTime();

		refreshContactList();

		versionText.setText("星河互娱 v2.1.0 版权所有");

		// With a null second argument and this as listener, the result arrives through callback
		// with code 9.
		infoLoader = new RequestTask(getActivity(), null, this);
		infoLoader.execute();
		return view;
	}
}
