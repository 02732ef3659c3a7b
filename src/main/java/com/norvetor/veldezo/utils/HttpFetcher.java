/*
 * Fetches a URL with HTTP GET and returns the response entity, or null when there is no network,
 * the status is not 200, or any exception is thrown. fetchEntity first checks connectivity through
 * isNetworkAvailable, then looks at the active network. A non-Wi-Fi connection whose APN extra
 * info names one of three WAP APNs goes through a fixed HTTP proxy; every other connection goes
 * direct. Each request builds its own client with 10-second connect and read timeouts, so no
 * connection state is shared between calls.
 */
package com.norvetor.veldezo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 类描述: android获取网络内容基类
 */
public class HttpFetcher {

	private HttpFetcher() {
	}

	/**
	 * The returned entity still holds the open response stream, so the caller must read or consume
	 * its content. A null return does not say whether the network was down, the status was not 200
	 * or a request failed.
	 */
	public static HttpEntity fetchEntity(Context context, String url) {
		// 获取网络响应的文本内容
		WMLogger.d(HttpFetcher.class, url);
		HttpEntity result = null;
		// 判断网络状态
		if (!HttpFetcher.isNetworkAvailable(context)) {
			WMLogger.w("no net");
		} else {
			// 判断网络类型,如果是wap连接的话,修改URL
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();

			try {
				// isWap stays false in three cases: there is no active network info, the network
				// is Wi-Fi, or the APN string is null or not one of the three names below. The
				// proxied path runs only when it is true.
				boolean isWap = false;
				if (networkinfo != null) {
					if (networkinfo.getType() != ConnectivityManager.TYPE_WIFI) {
						String apn = networkinfo.getExtraInfo();
						if (apn != null) {
							if (apn.equals("cmwap") || apn.equals("3gwap")
									|| apn.equals("uniwap")) {
								// 如果是WAP连接
								isWap = true;
							}
						}
					}
				}
				if (isWap) {
					// wap网络采用代理服务器访问
					long start = System.currentTimeMillis();
					// 第一次wap请求
					URL firstUrl = new URL("http://wap.baidu.com/");
					HttpHost firstProxy = new HttpHost("10.0.0.172", 80, "http");
					HttpHost firstTarget = new HttpHost(firstUrl.getHost(),
							firstUrl.getPort(), "http");
					String firstPath = "http://wap.baidu.com/";
					String firstPrefix = "http://" + firstUrl.getHost();
					// Stripping the scheme and host leaves only the path, here "/", which is what
					// the proxied HttpGet needs beside the separate HttpHost target.
					firstPath = firstPath.replaceFirst(firstPrefix, "");
					HttpGet firstGet = new HttpGet(firstPath);
					// 设置超时时间
					HttpParams firstParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(firstParams, 10000);
					HttpConnectionParams.setSoTimeout(firstParams, 10000);
					// 连接由代理服务器访问
					HttpClient firstClient = new DefaultHttpClient(firstParams);
					firstClient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, firstProxy);
					// 禁用自动重定向
					HttpClientParams.setRedirecting(firstParams, false);
					firstClient.execute(firstTarget, firstGet);

					WMLogger.d("first wap use:"
							+ (System.currentTimeMillis() - start) + "ms");

					// 将URL中的空格替换成“%20”，构造新的URI
					String targetUrl = url.replaceAll(" ", "%20");
					URL requestUrl = new URL(targetUrl);
					HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");

					HttpHost target = new HttpHost(requestUrl.getHost(),
							requestUrl.getPort(), "http");
					String path = requestUrl.getFile();

					HttpGet get = new HttpGet(path);
					// 设置超时时间
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					// 连接由代理服务器访问
					HttpClient client = new DefaultHttpClient(httpParams);
					client.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);

					HttpResponse response = client.execute(target, get);

					int code = response.getStatusLine().getStatusCode();
					if (code != HttpStatus.SC_OK)
						return null;
					result = response.getEntity();
				} else {
					// 通过默认的方式连接
					// 将URL中的空格替换成“%20”，构造新的URI
					String targetUrl = url.replaceAll(" ", "%20");
					HttpGet request = new HttpGet(targetUrl);
					// 设置超时时间
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					HttpResponse response = new DefaultHttpClient(httpParams)
							.execute(request);

					int code = response.getStatusLine().getStatusCode();
					if (code != HttpStatus.SC_OK)
						return null;

					result = response.getEntity();
				}
			} catch (Exception e) {
				// Any exception is logged here, and result stays null because it is assigned only
				// as the last step of each branch.
				e.printStackTrace();
				WMLogger.e(HttpFetcher.class, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 功能描述: 网络可用
	 */

	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isAvailable();
	}
}
