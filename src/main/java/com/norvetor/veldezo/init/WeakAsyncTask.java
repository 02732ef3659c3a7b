/*
 * Base for AsyncTask subclasses that hold their target, here an Activity, only through a
 * WeakReference, so a pending task does not keep it reachable. Each AsyncTask hook fetches the
 * target and calls the matching subclass hook only while it is still alive.
 */
package com.norvetor.veldezo.init;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public abstract class WeakAsyncTask extends AsyncTask {
	protected WeakReference target;

	public WeakAsyncTask(Object target) {
		this.target = new WeakReference(target);
	}

	/**
	 * Returns an empty string for null or empty text, otherwise the URLEncoder output. InitTask
	 * uses it with utf-8 for the p parameter.
	 */
	protected static String urlEncode(String text, String encoding) {
		String value = null;
		if (TextUtils.isEmpty(text))
			return "";
		try {
			value = URLEncoder.encode(text, encoding);
		} catch (UnsupportedEncodingException e) {}
		return value;
	}

	protected abstract Object runInBackground(Object target);

	protected void deliverResult(Object target, Object result) {};

	protected void onBeforeRun(Object target) {};

	/**
	 * Returns null without doing the work if the target is gone. onPostExecute then also skips
	 * deliverResult, since a cleared reference stays cleared.
	 */
	protected final Object doInBackground(Object... params) {
		Object target = this.target.get();
		return target != null ? runInBackground(target) : null;
	}

	protected final void onPostExecute(Object result) {
		Object target = this.target.get();
		if (target != null)
			deliverResult(target, result);
	}

	protected final void onPreExecute() {
		Object target = this.target.get();
		if (target != null)
			onBeforeRun(target);
	}
}
