package com.norvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.junit.Test;

public class InitTest extends SdkTestCase {

	@Test
	public void initStoresWhatTheServerAnswered() {
		assertEquals(0, init(APP_ID));
		WMManager sdk = sdk();
		assertEquals("9900001", sdk.getSdkInitInfo().getExtStr());
		assertTrue(sdk.isOpenMoreGame());
		assertFalse(sdk.getSdkInitInfo().isForceUpdate());
		assertTrue(sdk.getCpUrlCallBack().startsWith(server.baseUrl()));
		assertTrue(sdk.getAliUrlCallBack().startsWith(server.baseUrl()));
		assertTrue(sdk.getYeeUrlCallBack().startsWith(server.baseUrl()));
		assertTrue(sdk.getWMAliUrlCallBack().startsWith(server.baseUrl()));
		assertTrue(sdk.getWMYeeUrlCallBack().startsWith(server.baseUrl()));
	}

	@Test
	public void unknownAppGetsTheServersStatus() {
		assertEquals(2, init("no-such-app"));
	}

	@Test
	public void emptyAppIdIsRefusedBeforeAnyRequest() {
		assertEquals(988, init(""));
	}

	@Test
	public void undeclaredComponentIsReported() {
		shadowOf(game.getPackageManager()).removeActivity(new ComponentName(game, WMPayActivity.class));
		assertEquals(201, init(APP_ID));
	}
}
