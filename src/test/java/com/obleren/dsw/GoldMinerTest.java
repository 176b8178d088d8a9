package com.obleren.dsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.downjoy.Downjoy;

import gamedata.StatisticsServer;

import java.net.URI;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoldMinerTest {
	static Map<String, String> await(String path) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Map<String, String> request : StatisticsServer.requests) {
				if (request.get("path").equals(path)) {
					return request;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no request to " + path);
	}

	@Before
	public void setUp() throws Exception {
		StatisticsServer.start(URI.create(System.getProperty("rshui.server")).getPort());
		StatisticsServer.requests.clear();
	}

	@Test
	public void appStartInitialisesBilling() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertSame(Downjoy.class, Downjoy.getInstance().getClass());
	}

	@Test
	public void gameScreenShowsEngineViewAndReportsLogin() throws Exception {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("867530900000001");
		shadowOf(tm).setSimSerialNumber("89860012345678901234");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		GoldMiner game = Robolectric.buildActivity(GoldMiner.class).setup().get();

		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof org.cocos2dx.lib.Cocos2dxGLSurfaceView);
		Map<String, String> login = await("/gamedata/login.htm");
		assertEquals("ffffffff-9eaf-9658-574e-09a157d6b31c", login.get("userId"));
		assertEquals("p001", login.get("platformId"));
		assertEquals("1", login.get("gameId"));
		assertEquals("1", login.get("loginType"));
	}
}
