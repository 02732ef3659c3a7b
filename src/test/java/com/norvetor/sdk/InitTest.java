/*
 * Checks what SDK initialisation returns and keeps: the success code and the settings the server
 * answers with, distinct codes for an unknown app, an empty app id and a missing manifest
 * component, success from a plain HTTP server whose answer lacks the resource list, and that a
 * request made with no network still takes its loading dialog down.
 */
package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;

import com.norvetor.veldezo.utils.SdkConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InitTest extends SdkTestCase {

	@Test
	public void initStoresWhatTheServerAnswered() {
		assertEquals(0, init(APP_ID));
		WMManager sdk = sdk();
		// These values come from the server's answer for APP_ID.
		assertEquals("9900001", sdk.getSdkInitInfo().getExtStr());
		assertTrue(sdk.isOpenMoreGame());
		assertFalse(sdk.getSdkInitInfo().isForceUpdate());
		// Every payment callback URL is built on the server's base URL.
		assertTrue(sdk.getCpUrlCallBack().startsWith(server.baseUrl()));
		assertTrue(sdk.getAliUrlCallBack().startsWith(server.baseUrl()));
		assertTrue(sdk.getYeeUrlCallBack().startsWith(server.baseUrl()));
		assertTrue(sdk.getWMAliUrlCallBack().startsWith(server.baseUrl()));
		assertTrue(sdk.getWMYeeUrlCallBack().startsWith(server.baseUrl()));
	}

	@Test
	public void unknownAppGetsTheServersStatus() {
		// 2 is the status the server sends for an app it does not know.
		assertEquals(2, init("no-such-app"));
	}

	@Test
	public void emptyAppIdIsRefusedBeforeAnyRequest() {
		// An empty id gives the SDK's own code 988, not a server status.
		assertEquals(988, init(""));
	}

	@Test
	public void undeclaredComponentIsReported() {
		// With WMPayActivity removed from the package manager, init's component check reports 201.
		shadowOf(game.getPackageManager()).removeActivity(new ComponentName(game, WMPayActivity.class));
		assertEquals(201, init(APP_ID));
	}

	/** A plain server on 127.0.0.1 that answers every GET with 200 and the same body (no Range support). */
	static HttpServer answering(byte[] body) throws Exception {
		// Port 0 lets the system choose a free port, which is read back with getAddress.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", ex -> {
			// The length is sent up front, and any path and any Range header get the same full
			// body.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		plain.start();
		return plain;
	}

	@Test
	public void successWithoutTheOptionalResourceListInitialises() throws Exception {
		HttpServer plain = answering("{\"status\":100,\"data\":{\"isTest\":0,\"isOpenMoreGame\":1,\"isUpdate\":0}}"
				.getBytes(StandardCharsets.UTF_8));
		// Points the SDK's host at the plain server, so init's requests reach it.
		SdkConfig.sdkHost = "http://127.0.0.1:" + plain.getAddress().getPort();
		try {
			assertEquals(0, init(APP_ID));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			plain.stop(0);
		}
	}

	@Test
	public void offlineRequestTakesItsLoadingDialogDown() {
		assertEquals(0, init(APP_ID));
		// A null active network makes the device look offline to the SDK.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<Integer> codes = new ArrayList<Integer>();
		sdk().doLoginInBackgroud(game, "demo01", "123456", (what, obj) -> codes.add(what));
		waitFor(() -> !codes.isEmpty());
		// The callback has fired by now, and the loading dialog must not still be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
