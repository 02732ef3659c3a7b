package com.norvetor.veldezo.http;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class HttpPoster {
	private static String buildQuery(final Map map) {
		if (map == null || map.keySet().size() == 0)
			return "";
		final StringBuffer s = new StringBuffer();
		final Iterator it = map.keySet().iterator();
		String k, v;
		while (it.hasNext()) {
			k = String.valueOf(it.next());
			if (!map.containsKey(k))
				continue;
			v = map.get(k) != null ? map.get(k).toString() : "";
			try {
				v = URLEncoder.encode(v, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			s.append(k).append("=").append(v).append("&");
		}
		String r = s.toString();
		if ("&".equals("" + r.charAt(r.length() - 1)))
			r = r.substring(0, r.length() - 1);
		return r;
	}

	public static List postForm(final String url, final Map args)
			throws IOException {
		final String params = buildQuery(args);
		final String link = url.indexOf("?") == -1 ? url + "?" + params : url
				+ "&" + params;

		final URL httpurl = new URL(url);
		final HttpURLConnection httpconn = (HttpURLConnection) httpurl
				.openConnection();
		httpconn.setDoInput(true);
		httpconn.setDoOutput(true);
		httpconn.setAllowUserInteraction(false);
		httpconn.setUseCaches(false);
		httpconn.setRequestMethod("POST");
		httpconn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded;charset=GBK");
		final BufferedWriter bwt = new BufferedWriter(new OutputStreamWriter(
				httpconn.getOutputStream()));
		bwt.write(params);
		bwt.flush();
		bwt.close();
		final BufferedReader brd = new BufferedReader(new InputStreamReader(
				httpconn.getInputStream()));
		final List retList = new ArrayList();
		String line;
		try {
			while ((line = brd.readLine()) != null) {
				retList.add(line);
			}
		} finally {
			brd.close();
		}
		return retList;
	}
}
