/*
 * Robolectric tests that start the GoldMiner activity and check two things: which requests reach
 * the loopback recording server, and how often the game is told of a purchase, counted from
 * "DeviceUnits" log entries. The server is shared by every test, and its request list is cleared
 * in setUp. Downjoy as built here answers every pay with payFailed. A test that needs a paid
 * purchase creates PaidDownjoy before calling payItem, because its constructor replaces the static
 * instance.
 */
package com.obleren.dsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.downjoy.Downjoy;
import com.downjoy.OnPayResultListener;
import com.downjoy.data.to.PayTo;

import gamedata.StatisticsServer;

import java.net.URI;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoldMinerTest {
	/** Billing that answers paid: lives among the tests alone. */
	static class PaidDownjoy extends Downjoy {
		/**
		 * Keeps the last order passed to pay, so the test can read its pay code and transaction
		 * number.
		 */
		PayTo payTo;

		PaidDownjoy() {
			// From here on, Downjoy.getInstance() returns this object instead of the one set up at
			// app start.
			instance = this;
		}

		@Override
		public void pay(Activity activity, PayTo payTo, OnPayResultListener listener) {
			this.payTo = payTo;
			// Succeeds at once inside pay(), on the calling thread, so the test can check its
			// effects as soon as payItem returns.
			listener.paySuccess(payTo);
		}
	}

	/**
	 * Requests arrive on server threads, so this polls up to 100 times, 50 ms apart (about 5 s in
	 * all). It returns the earliest recorded request with that path, and otherwise fails the test.
	 */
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
		// start returns at once if the server is already running. The port comes from the
		// rshui.server property, so that property must be set, because URI.create(null) throws
		// NullPointerException.
		StatisticsServer.start(URI.create(System.getProperty("rshui.server")).getPort());
		StatisticsServer.requests.clear();
	}

	@Test
	public void appStartInitialisesBilling() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// Compares exact classes, so a PaidDownjoy left over from an earlier test would fail this
		// check.
		assertSame(Downjoy.class, Downjoy.getInstance().getClass());
	}

	@Test
	public void gameScreenShowsEngineViewAndReportsLogin() throws Exception {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// The device ID, SIM serial and ANDROID_ID are fixed so that the userId checked below
		// comes out the same on every run.
		shadowOf(tm).setDeviceId("867530900000001");
		shadowOf(tm).setSimSerialNumber("89860012345678901234");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		GoldMiner game = Robolectric.buildActivity(GoldMiner.class).setup().get();

		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof org.cocos2dx.lib.Cocos2dxGLSurfaceView);
		// The login report is sent off the test thread, so the test waits for it.
		Map<String, String> login = await("/gamedata/login.htm");
		assertEquals("ffffffff-9eaf-9658-574e-09a157d6b31c", login.get("userId"));
		assertEquals("p001", login.get("platformId"));
		assertEquals("1", login.get("gameId"));
		assertEquals("1", login.get("loginType"));
	}

	/**
	 * ShadowLog keeps entries for the whole test, so callers compare against a count they took
	 * earlier rather than against zero.
	 */
	static int gameTold() {
		return ShadowLog.getLogsForTag("DeviceUnits").size();
	}

	@Test
	public void unpaidBuyCreditsNothing() throws Exception {
		GoldMiner game = Robolectric.buildActivity(GoldMiner.class).setup().get();
		await("/gamedata/login.htm");
		// The billing here is still the one from app start, which answers payFailed.
		game.payItem("1", "003");
		// On failure there is nothing to wait for, so a fixed pause gives a stray pay report time
		// to arrive before the check.
		Thread.sleep(300);
		assertEquals(0, gameTold());
		assertTrue(StatisticsServer.requests.stream().noneMatch(r -> r.get("path").equals("/gamedata/pay.htm")));
	}

	@Test
	public void paidBuyTellsGameAndReportsPay() throws Exception {
		GoldMiner game = Robolectric.buildActivity(GoldMiner.class).setup().get();
		Map<String, String> login = await("/gamedata/login.htm");
		// Each row holds the item code given to payItem, then the expected pay code, item name and
		// rmbNum in the pay report.
		String[][] cases = {{"001", "2017_0_2pCeODbY", "1000金币", "100"}, {"009", "2017_0_vxrbIdaQ", "36000金币", "2000"}};
		for (String[] c : cases) {
			// Cleared for each case, so await finds this case's pay report and not the previous
			// one.
			StatisticsServer.requests.clear();
			PaidDownjoy billing = new PaidDownjoy();
			int told = gameTold();
			game.payItem("1", c[0]);
			assertEquals(c[1], billing.payTo.getDcnPayCode());
			assertFalse(billing.payTo.getTransNo().isEmpty());
			// Exactly one more notice, and it has already happened by the time payItem returns.
			assertEquals(told + 1, gameTold());
			Map<String, String> pay = await("/gamedata/pay.htm");
			assertEquals(c[2], pay.get("item"));
			assertEquals(c[3], pay.get("rmbNum"));
			assertEquals("1", pay.get("num"));
			// The pay report must repeat the identity fields sent at login, and payPlatformId must
			// equal platformId.
			for (String name : new String[] {"userId", "platformId", "gameId"}) {
				assertEquals(login.get(name), pay.get(name));
			}
			assertEquals(login.get("platformId"), pay.get("payPlatformId"));
		}
	}

	@Test
	public void paySuccessMessageTellsGameOnGLThread() {
		Robolectric.buildActivity(GoldMiner.class).setup();
		GoldMiner.myHandler.sendEmptyMessage(2);
		// The handler runs only when the main looper is idled, so each count is checked after
		// idle(). Message 2 must not tell the game, and message 1 must tell it once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, gameTold());
		GoldMiner.myHandler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, gameTold());
	}
}
