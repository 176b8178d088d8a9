/*
 * Connects the Cocos2d-x game to in-app payment. payItem records the product code, payOffLine maps
 * it to a channel pay code and starts a Downjoy payment, and on success the listener notifies the
 * game through DeviceUnits and reports the purchase through payOver. The activity is kept in
 * static fields so these static methods can reach it, so onCreate must run before any purchase. A
 * main-thread Handler also lets other code post message 1 to make the same success call on the GL
 * thread.
 */
package com.obleren.dsw;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.downjoy.Downjoy;
import com.downjoy.OnPayResultListener;
import com.downjoy.data.to.PayTo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugins.DeviceUnits;

public class GoldMiner extends Cocos2dxActivity {
	/**
	 * Set in onCreate; myHandler's runnable reaches runOnGLThread through it.
	 */
	public static GoldMiner active;
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private static Activity mAcitivity;
	/**
	 * Holds the last payid given to payItem; the success listener reads it, so a second payItem
	 * before the first result overwrites it.
	 */
	private static String payCode = "";
	public static Handler myHandler;

	static {
		 System.loadLibrary("testcpp");
	}

	/**
	 * Maps payid "001" to "009" onto a pay code; any other value leaves cpPayCode empty and still
	 * calls pay.
	 */
	public static void payOffLine(String payid) {
		String cpPayCode = "";
		switch (payid) {
		case "001":
			cpPayCode = "2017_0_2pCeODbY";
			break;
		case "002":
			cpPayCode = "2017_0_eqH3STuQ";
			break;
		case "003":
			cpPayCode = "2017_0_5DWADKKo";
			break;
		case "004":
			cpPayCode = "2017_0_IfD2daVP";
			break;
		case "005":
			cpPayCode = "2017_0_gznJxLtn";
			break;
		case "006":
			cpPayCode = "2017_0_WxICZjsX";
			break;
		case "007":
			cpPayCode = "2017_0_nRH3IRfC";
			break;
		case "008":
			cpPayCode = "2017_0_eW6pKHQc";
			break;
		case "009":
			cpPayCode = "2017_0_vxrbIdaQ";
			break;
		}

		// 设置当次交易流水号 需要保证唯一性
		PayTo payTo = new PayTo();
		// The current time in milliseconds, as a string, becomes the transaction number:
		// 1500000000000 ms gives "1500000000000".
		payTo.setTransNo(System.currentTimeMillis() + "");
		payTo.setDcnPayCode(cpPayCode);
		Downjoy.getInstance().pay(mAcitivity, payTo, resultListener);
	}

	/**
	 * Only success has an effect; the failure and SMS callbacks do nothing, so the game gets no
	 * signal when a payment fails.
	 */
	private static OnPayResultListener resultListener = new OnPayResultListener() {

		@Override
		public void paySuccess(PayTo payTo) {
			DeviceUnits.paySuccess();
			// Reports with the static payCode rather than anything read from the PayTo passed in.
			payOver(payCode);

		}

		@Override
		public void payFailed(PayTo payTo, String errorMsg) {
		}

		@Override
		public void onPaySms(Activity activity, PayTo payTo, String cpOrder,
				int uuid) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// payOffLine and myHandler both go through these statics, so they must be set before
		// either runs.
		active = this;
		mAcitivity = this;

		RshuiStatisticsSDK.login(active);

		// Built on the main thread in onCreate, so it binds to that thread's Looper; before
		// onCreate the field is null.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// do something paySuccess
					GoldMiner.active.runOnGLThread(new Runnable() {
						public void run() {
							Log.e("TK", "paySuccess");
							DeviceUnits.paySuccess();
						}
					});
				}
			}
		};

	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	/**
	 * nProductID only appears in the log; payment and reporting use payid alone.
	 */
	public void payItem(String nProductID, String payid) {
		Log.e("TK", "payItem : "+ nProductID + "   ----  "+payid);
		payCode = payid;
		payOffLine(payCode);
	}
	
	/**
	 * Fills the shared statistics fields that payCount then reads on its own thread; an unmatched
	 * payid sends an empty item and amount.
	 */
	public static void payOver(final String payid){
		String item = "";
		String money = "";
		switch (payid) {
		case "001":
			item = "1000金币";
			money = "100";
			break;
		case "002":
			item = "2200金币";
			money = "200";
			break;
		case "003":
			item = "4800金币";
			money = "400";
			break;
		case "004":
			item = "7800金币";
			money = "600";
			break;
		case "005":
			item = "11200金币";
			money = "800";
			break;
		case "006":
			item = "15000金币";
			money = "1000";
			break;
		case "007":
			item = "19200金币";
			money = "1200";
			break;
		case "008":
			item = "25500金币";
			money = "1500";
			break;
		case "009":
			item = "36000金币";
			money = "2000";
			break;
		}
		RshuiStatisticsSDK.payItemName = item;
		RshuiStatisticsSDK.payItemNum = "1";
		RshuiStatisticsSDK.payItemMoney = money;
		RshuiStatisticsSDK.payCount();
	}
}
