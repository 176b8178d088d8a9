/*
 * Checks RshuiStatisticsSDK's GET and POST helpers against the loopback recording server: what the
 * POST sends and returns, and that GET gives an empty string on an error status or when nothing is
 * listening.
 */
package com.obleren.dsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gamedata.StatisticsServer;

import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RshuiStatisticsSDKTest {
	/**
	 * A base URL with an explicit port: the port feeds the server, and paths are appended to the
	 * URL.
	 */
	String server = System.getProperty("rshui.server");

	@Before
	public void setUp() throws Exception {
		StatisticsServer.start(URI.create(server).getPort());
		StatisticsServer.requests.clear();
	}

	@Test
	public void postSendsUtf8BodyAndReturnsReply() {
		// The body holds non-ASCII text and the server decodes it as UTF-8. The reply "1" is the
		// server's count of requests to this path, which is one after setUp cleared the list.
		String reply = RshuiStatisticsSDK.httpQueryPost(server + "/gamedata/pay.htm", "item=36000金币");
		// Read without waiting, because the server records a request before it sends the response.
		Map<String, String> request = StatisticsServer.requests.get(0);
		assertEquals("POST", request.get("method"));
		assertEquals("item=36000金币", request.get("body"));
		assertEquals("1", reply);
	}

	@Test
	public void getReturnsEmptyOnErrorStatusOrNoServer() throws Exception {
		// An unrecorded path gets a 404, which the helper turns into "" plus a log line under its
		// tag.
		assertEquals("", RshuiStatisticsSDK.httpQueryGet(server + "/gamedata/other.htm"));
		assertTrue(ShadowLog.getLogsForTag("RshuiStatisticsSDK").stream().anyMatch(l -> l.msg.endsWith("status code 404")));
		int port;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so the request fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertEquals("", RshuiStatisticsSDK.httpQueryGet("http://127.0.0.1:" + port + "/gamedata/login.htm"));
	}
}
