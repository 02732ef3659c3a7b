/*
 * Hosts a JavaScript-enabled WebView and picks its first page from the launching activity's intent
 * and WMManager. A stored temp URL wins; otherwise a notification with a URL is opened through the
 * auto-login endpoint, the force-note mode loads its URL directly, and anything else requests data
 * whose callback (code 9) loads the URL from getGuanwangUrl. go2GuanWang and goBack are public
 * hooks for the host.
 */
package com.norvetor.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norvetor.veldezo.init.RequestTask;
import com.norvetor.veldezo.utils.OnCallBackListener;
import com.norvetor.veldezo.utils.ParamEncoder;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FragmentWeb extends Fragment implements OnCallBackListener {
	/**
	 * Intent extra keys read in onCreate; the mode values below are compared against the int
	 * extra.
	 */
	public static String MODE = "mode";
	public static String URLNOTIFI="urlnoti";
	public static int MODE_NOTIFITTION = 1;
	public static int MODE_FLOAT_VIEW = 0;
	public static int MODE_FORCE_NOTE=3;
	private WebView webView;
	private String webUrl;
	private String tempUrl;
	private int mode;
	private String notifyUrl;
	private RequestTask infoLoader;
	private String baseUrl="http://m.portal.example";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent=getActivity().getIntent();
		// Defaults to -1 when the extra is absent, which matches no mode and falls to the request
		// branch.
		mode=intent.getIntExtra(MODE, -1);
		notifyUrl=intent.getStringExtra(URLNOTIFI);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(WMUtils.getResourceId(getActivity(),
				"wm_fragment_web", "layout"), container, false);
		webView = (WebView) view.findViewById(WMUtils.getResourceId(
				getActivity(), "wm_webview", "id"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new WebPageClient(getActivity()));
		tempUrl = WMManager.getInstance(getActivity()).getTempUrl();
		// Checked before mode, so a stored temp URL overrides any notification URL in the intent.
		if (!TextUtils.isEmpty(tempUrl)) {
			// 之前存有常用的url
			webView.loadUrl(baseUrl+"/auto_login/?p="
					+ buildAutoLoginUrl(tempUrl));
			WMLogger.w("last time，the temp："+tempUrl);
		} else {
			if(mode==MODE_NOTIFITTION&&!TextUtils.isEmpty(notifyUrl)){
				// 自动登录需要显示的url
				webView.loadUrl(baseUrl+"/auto_login/?p="
						+ buildAutoLoginUrl(notifyUrl)); 
			}else if(mode==MODE_FORCE_NOTE){
				webView.loadUrl(notifyUrl);
			}else{
				// 重新加载
				infoLoader = new RequestTask(getActivity(), null,
						FragmentWeb.this);
				infoLoader.execute();
			}
		}
		return view;
	}

	private String buildAutoLoginUrl(String pushUrl) {
		WMLogger.w("myurl："+pushUrl);
		// Example: account a and password b give user_name=a&user_pass=b, which URLEncoder turns
		// into user_name%3Da%26user_pass%3Db before ParamEncoder runs.
		String loginParams = "user_name="
				+ WMManager.getInstance(getActivity()).getCurUserInfo()
						.getAccount()
				+ "&user_pass="
				+ WMManager.getInstance(getActivity()).getCurUserInfo()
						.getPassword();
		try {
			loginParams = URLEncoder.encode(loginParams, "utf-8");
			loginParams = ParamEncoder.encode(loginParams);
			// Any plus sign left after ParamEncoder becomes the text 2B%; the push URL is appended
			// after this step so it is not affected.
			loginParams = loginParams.replace("+", "2B%");
			loginParams += "&push_url=" + URLEncoder.encode(pushUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure the string is returned at whatever stage it reached.
			e.printStackTrace();
		}
		return loginParams;
	}

	@Override
	public void callback(int which, Object what) {
		if (which == 9 && getActivity() != null) {
			webUrl = WMManager.getInstance(getActivity()).getGuanwangUrl();
			WMLogger.w("webUrl："+webUrl);
			webView.loadUrl(webUrl);
		}
	}

	public void go2GuanWang() {
		// webUrl is null until callback code 9 has run, so the first call requests it and later
		// calls reload it.
		if (webUrl == null) {
			infoLoader = new RequestTask(getActivity(), null,
					FragmentWeb.this);
			infoLoader.execute();
		} else {
			webView.loadUrl(webUrl);
		}
	}

	public boolean goBack() {
		// Returns false when there is no history, so the caller can handle back itself.
		boolean canGoBack = webView.canGoBack();
		if (canGoBack) {
			webView.goBack();
		}
		return canGoBack;

	}
}
