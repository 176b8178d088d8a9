/*
 * Reports logins and purchases to a statistics server with HTTP GET requests. login derives a
 * device id and reads the platform and game ids from manifest meta-data into static fields, then
 * sends the login report on a new thread. payCount later reads those same statics, plus the pay
 * item fields that callers set just before calling it. Each request builds its own Apache
 * HttpClient with 10-second timeouts and returns the response body, or an empty string on any
 * failure or non-200 status.
 */
package com.obleren.dsw;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class RshuiStatisticsSDK {

	/**
	 * These defaults stay until login overwrites them, so a payCount before login sends them.
	 */
	public static String deviceId = "001";
	public static String platformId = "001";
	public static String gameId = "001";
	public static String payItemName = "";
	public static String payItemNum = "1";
	public static String payItemMoney = "";

	/**
	 * The rshui.server system property can override the base address, but both URLs are fixed when
	 * the class loads, so setting the property later has no effect.
	 */
	private static String server = System.getProperty("rshui.server", "http://203.0.113.6:8080");
	private static String loginUrl = server + "/gamedata/login.htm";
	private static String payUrl = server + "/gamedata/pay.htm";

	public static void login(Activity mainActivity) {
		// 在app 主页面或者游戏登陆页面调用
		// 获取设备ID
		TelephonyManager tm = (TelephonyManager) mainActivity
				.getBaseContext().getSystemService(
						mainActivity.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		// Joining with an empty string turns a null result into the text "null", so the hashCode
		// calls below never see null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(
						mainActivity.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		// The Android ID hash forms the high 64 bits, and the device hash shifted left 32 and ORed
		// with the serial hash forms the low 64, so the same inputs always give the same id.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		deviceId = deviceUuid.toString();

		try {
			ApplicationInfo appInfo = mainActivity.getPackageManager()
					.getApplicationInfo(mainActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getString gives null for a missing key and getInt gives 0, so gameId becomes
			// "0" when com.rshui.gameid is absent.
			platformId = appInfo.metaData
					.getString("com.rshui.platformid");
			gameId = String.valueOf(appInfo
					.metaData.getInt("com.rshui.gameid"));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The request runs on its own thread because Android does not allow network I/O on the
		// main thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String loginU = loginUrl + "?userId=" + deviceId
						+ "&platformId=" + platformId + "&gameId=" + gameId
						+ "&loginType=1";
				String loginBackStr = httpQueryGet(loginU);
				Log.d("RshuiStatisticsSDK", "loginUrl:" + loginU);
				Log.d("RshuiStatisticsSDK", "loginBackStr:" + loginBackStr);
			}
		});

		thread.start();
	}

	public static void payCount() {
		// 在充值成功后调用
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The fields are read when the thread runs, not when payCount is called.
				// platformId is sent both as platformId and as payPlatformId.
				String payU = payUrl + "?userId=" + deviceId
						+ "&platformId=" + platformId + "&gameId=" + gameId
						+ "&item=" + payItemName + "&num=" + payItemNum
						+ "&payPlatformId=" + platformId + "&rmbNum="
						+ payItemMoney;

				String payBackStr = httpQueryGet(payU);
				Log.d("RshuiStatisticsSDK", "payUrl:" + payU);
				Log.d("RshuiStatisticsSDK", "payBackStr:" + payBackStr);
			}
		});
		thread.start();

	}

	/**
	 * Returns the body only on status 200. Any other status is logged and gives "", and every
	 * exception is caught and printed, so callers always get a string.
	 */
	public static String httpQueryGet(String url) {

		String returnMess = "";

		BasicHttpParams httpParams = new BasicHttpParams();
		// The same 10000 ms limit covers waiting for a pooled connection, connecting, and each
		// socket read.
		ConnManagerParams.setTimeout(httpParams, 10000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpGet httpRequest = null;
		try {
			httpRequest = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				returnMess = EntityUtils.toString(httpResponse.getEntity());
			} else {
				Log.e("RshuiStatisticsSDK",
						"Zhaolq http status code "
								+ httpResponse.getStatusLine().getStatusCode());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A new client is made for every call, so aborting the request and shutting down its
			// connection manager here frees the connection each time, whether the call succeeded
			// or threw.
			if (httpRequest != null) {
				httpRequest.abort();
			}
			httpClient.getConnectionManager().shutdown();
		}


		Log.d("RshuiStatisticsSDK", "response:" + returnMess);
		return returnMess;
	}

	/**
	 * Follows the same flow and failure handling as httpQueryGet, but sends clearBody as the
	 * request body.
	 */
	public static String httpQueryPost(String url, String clearBody) {

		String returnMess = "";

		BasicHttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, 10000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost httpRequest = null;
		try {
			httpRequest = new HttpPost(url);

			Log.d("RshuiStatisticsSDK", "Zhaolq Post " + url);
			Log.d("RshuiStatisticsSDK", "Zhaolq Post " + clearBody);

			// The header declares UTF-8 and the entity below encodes with utf-8, so the declared
			// and actual charsets agree.
			httpRequest.setHeader("Content-Type",
					"text/plain; charset=UTF-8");

			httpRequest.setEntity(new StringEntity(clearBody, "utf-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				returnMess = EntityUtils.toString(httpResponse.getEntity());
			} else {
				Log.e("RshuiStatisticsSDK",
						"Zhaolq http status code "
								+ httpResponse.getStatusLine().getStatusCode());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpRequest != null) {
				httpRequest.abort();
			}
			httpClient.getConnectionManager().shutdown();
		}

		Log.d("RshuiStatisticsSDK", "response:" + returnMess);
		return returnMess;
	}

}
