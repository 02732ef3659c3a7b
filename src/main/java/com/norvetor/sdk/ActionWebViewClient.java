package com.norvetor.sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links of the agreement page inside its WebView.
 */
final class ActionWebViewClient extends WebViewClient {
	ActionWebViewClient(WMActionActivity activity) {
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps every link in this WebView.
		view.loadUrl(url);
		return true;
	}
}
