/*
 * Shows the signed-in user's account, nickname, balance and a message badge, and routes taps on
 * its rows to other screens. Views are found by tag, and onClick dispatches on the same tag
 * strings, so layout tags and the comparisons must match. Two flags link the lifecycle:
 * needRefresh makes onResume start a balance request (mode 7) until its callback arrives, and
 * userInfoChanged makes onResume re-read the nickname after the profile screen was opened.
 */
package com.norvetor.sdk;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetor.veldezo.entity.GroupInfo;
import com.norvetor.veldezo.entity.LoginInfo;
import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.WMUtils;

import java.util.HashMap;
import java.util.Set;

public class FragmentUser extends Fragment implements View.OnClickListener,
		OnCallBackListener {

	private ImageView logoView;
	private TextView accountText, nickText, amountText, chargeText, newTipsText;
	private RelativeLayout updatePwdLayout, msgListLayout, userInfoLayout,
			consumeRecordLayout, chargeRecordLayout;
	private Button logoutButton;
	private RequestTask infoLoader;
	/**
	 * Set in onCreateView and after opening the pay screen; cleared only by callback code 7, so
	 * resumes keep starting requests until such a callback arrives.
	 */
	private boolean needRefresh = false;
	/**
	 * Once set by tapping the profile row it is never cleared, so every later resume re-reads the
	 * nickname.
	 */
	private boolean userInfoChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(WMUtils.getResourceId(getActivity(),
				"wm_fragment_user", "layout"), container, false);
		// Lookup by tag; a tag missing from the layout gives null, and the listener calls below
		// then throw a NullPointerException.
		logoView = (ImageView) view.findViewWithTag("wm_person_logo");
		accountText = (TextView) view.findViewWithTag("wm_account_tv");
		nickText = (TextView) view.findViewWithTag("wm_nick_tv");
		amountText = (TextView) view.findViewWithTag("wm_amount_tv");

		chargeText = (TextView) view.findViewWithTag("wm_charge_tv");
		updatePwdLayout = (RelativeLayout) view
				.findViewWithTag("wm_rl_update_pwd");
		msgListLayout = (RelativeLayout) view.findViewWithTag("wm_rl_msg_lsit");
		newTipsText = (TextView) view.findViewWithTag("newTips");
		userInfoLayout = (RelativeLayout) view.findViewWithTag("wm_rl_userinfo");
		consumeRecordLayout = (RelativeLayout) view
				.findViewWithTag("wm_rl_consume_record");
		chargeRecordLayout = (RelativeLayout) view
				.findViewWithTag("wm_rl_charge_record");
		logoutButton = (Button) view.findViewWithTag("wm_change_btn");

		logoView.setOnClickListener(this);
		chargeText.setOnClickListener(this);
		updatePwdLayout.setOnClickListener(this);
		msgListLayout.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		consumeRecordLayout.setOnClickListener(this);
		chargeRecordLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		chargeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		String nick = WMManager.getInstance(getActivity()).getCurUserInfo()
				.getNick();
		// The literal string "null" is treated like an empty nickname, and the account name is
		// shown instead.
		if (TextUtils.isEmpty(nick) || nick.equals("null")) {
			nickText.setText(WMManager.getInstance(getActivity())
					.getCurUserInfo().getAccount());
		} else {
			nickText.setText(nick);
		}

		accountText.setText("账号: "
				+ WMManager.getInstance(getActivity()).getCurUserInfo()
						.getAccount());
		updateMsgTips();
		// Makes the first onResume after creation fetch the balance.
		needRefresh = true;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			LoginInfo info = WMManager.getInstance(getActivity())
					.getCurUserInfo();
			// Mode 7 is set on the shared current LoginInfo before handing it to the task; the
			// callback with code 7 delivers the result.
			info.setMode(7);
			infoLoader = new RequestTask(getActivity(), info, this);
			infoLoader.execute();
			// Shows the cached balance as a bare number until callback replaces it with the
			// prefixed text.
			int userAmount = WMManager.getInstance(getActivity())
					.getCurUserInfo().getMaizi();
			amountText.setText(String.valueOf(userAmount));
		}
		if (userInfoChanged) {
			String nick = WMManager.getInstance(getActivity()).getCurUserInfo()
					.getNick();
			if (TextUtils.isEmpty(nick) || nick.equals("null")) {
				nickText.setText(WMManager.getInstance(getActivity())
						.getCurUserInfo().getAccount());
			} else {
				nickText.setText(nick);
			}
		}
		updateMsgTips();
	}

	private void updateMsgTips() {
		// Hidden first so the badge disappears when no entry qualifies.
		newTipsText.setVisibility(View.GONE);
		HashMap<String, GroupInfo> msgMap = WMManager.getInstance(
				getActivity()).getAllMsgTips();
		Set<String> keys = msgMap.keySet();
		for (String key : keys) {
			GroupInfo groupInfo = msgMap.get(key);
			// Only entries titled GroupInfo.userCenterName count; the badge appears when getCount
			// is 0 and shows getType as its text, and if several match, the last one in HashMap
			// iteration order wins.
			if (groupInfo != null
					&& groupInfo.getTitle().equals(GroupInfo.userCenterName)) {
				if (groupInfo.getCount() == 0) {
					newTipsText.setVisibility(View.VISIBLE);
					newTipsText.setText(groupInfo.getType() + "");
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the balance request started in onResume if the fragment is destroyed first.
		if (infoLoader != null) {
			infoLoader.cancel(true);
		}
	}

	@Override
	public void callback(int which, Object what) {
		if (which == 7) {
			needRefresh = false;
			// what is cast without a check, so the task must pass a LoginInfo for code 7.
			LoginInfo info = (LoginInfo) what;
			amountText.setText("麦币: " + info.getMaizi());
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals("wm_person_logo")) {
			// 不处理
		} else if (v.getTag().equals("wm_charge_tv")) {
			// 点击充值
			Intent intent = new Intent(getActivity(), WMPayActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
			// Returning from the pay screen triggers onResume, which then reloads the balance.
			needRefresh = true;
		} else if (v.getTag().equals("wm_rl_update_pwd")) {
			// 修改密码
			Intent intent = new Intent(getActivity(), WMActionActivity.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
		} else if (v.getTag().equals("wm_rl_userinfo")) {
			// 修改用户资料
			Intent intent = new Intent(getActivity(), WMActionActivity.class);
			intent.putExtra("mode", 2);
			// Set before starting so the nickname is re-read on return.
			userInfoChanged = true;
			startActivity(intent);
		} else if (v.getTag().equals("wm_rl_consume_record")) {
			// 查询消费记录
			Intent intent = new Intent(getActivity(), WMHistoryActivity.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
		} else if (v.getTag().equals("wm_rl_charge_record")) {
			// 查询充值记录
			Intent intent = new Intent(getActivity(), WMHistoryActivity.class);
			intent.putExtra("mode", 0);
			startActivity(intent);
		} else if (v.getTag().equals("wm_change_btn")) {
			// 切换账号
			WMManager.getInstance(getActivity()).sdkLogout();
			WMManager.getInstance(getActivity()).getSdkInitInfo()
					.getSdkListener().onLogout(0);
			getActivity().finish();
		} else if (v.getTag().equals("wm_refresh_tv")) {
			// 不处理
		} else if (v.getTag().equals("wm_rl_msg_lsit")) {
			// 消息列表
			Intent intent = new Intent(getActivity(), WMActionActivity.class);
			intent.putExtra("mode", 8);
			startActivity(intent);
		}
	}

}
