/* Stand-in for the downjoy billing SDK's pay result callback. */
package com.downjoy;

import android.app.Activity;

import com.downjoy.data.to.PayTo;

public interface OnPayResultListener {
	void paySuccess(PayTo payTo);

	void payFailed(PayTo payTo, String errorMsg);

	void onPaySms(Activity activity, PayTo payTo, String cpOrder, int uuid);
}
