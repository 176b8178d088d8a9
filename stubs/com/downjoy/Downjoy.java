/* Stand-in for the downjoy billing SDK: keeps one instance and always answers unpaid. */
package com.downjoy;

import android.app.Activity;
import android.content.Context;

import com.downjoy.data.to.PayTo;

public class Downjoy {
	protected static Downjoy instance;

	public static Downjoy init(Context context, String appId, String appKey, String merchantId) {
		instance = new Downjoy();
		return instance;
	}

	public static Downjoy getInstance() {
		return instance;
	}

	public void pay(Activity activity, PayTo payTo, OnPayResultListener listener) {
		listener.payFailed(payTo, "unpaid: no billing service here");
	}
}
