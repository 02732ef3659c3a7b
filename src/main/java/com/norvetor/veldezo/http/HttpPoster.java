/*
 * Sends form data as a GBK-encoded POST body and returns the response body as a list of lines.
 * buildQuery turns the map into key=value pairs joined by '&'. postForm writes that string to the
 * connection and reads the reply until end of stream.
 */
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
		// A null or empty map gives an empty string, which becomes an empty POST body.
		if (map == null || map.keySet().size() == 0)
			return "";
		final StringBuffer buffer = new StringBuffer();
		final Iterator it = map.keySet().iterator();
		String key, value;
		while (it.hasNext()) {
			key = String.valueOf(it.next());
			if (!map.containsKey(key))
				continue;
			// Null values are sent as empty strings, so {a=null} becomes "a=".
			value = map.get(key) != null ? map.get(key).toString() : "";
			try {
				// Only values are percent-encoded in GBK; keys are appended as they are.
				value = URLEncoder.encode(value, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			buffer.append(key).append("=").append(value).append("&");
		}
		String query = buffer.toString();
		// Drops the trailing separator, so {a=1, b=2} gives "a=1&b=2" in the map's key iteration
		// order.
		if ("&".equals("" + query.charAt(query.length() - 1)))
			query = query.substring(0, query.length() - 1);
		return query;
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
		final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				httpconn.getOutputStream()));
		// The body is written before the input stream is read, because getInputStream sends the
		// request and waits for the response.
		writer.write(params);
		writer.flush();
		writer.close();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				httpconn.getInputStream()));
		final List lines = new ArrayList();
		String line;
		try {
			// Reads until end of stream; an HTTP error status makes getInputStream throw
			// IOException before this loop runs.
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			// The reader is closed even if a read fails.
			reader.close();
		}
		return lines;
	}
}
