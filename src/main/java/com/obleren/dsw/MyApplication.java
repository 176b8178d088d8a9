/*
 * Initialises the Downjoy SDK once, with its app id, key and merchant id, when the application
 * process starts and before any activity can call pay.
 */
package com.obleren.dsw;

import android.app.Application;

import com.downjoy.Downjoy;

public class MyApplication extends Application{

	public static final String DCN_APP_ID = "YOUR_DCN_APP_ID";
	public static final String DCN_APP_KEY = "YOUR_DCN_APP_KEY";
	public static final String DCN_MERCHAT_ID = "YOUR_DCN_MERCHANT_ID";
	@Override
	public void onCreate() {
		super.onCreate();
        Downjoy.init(this, DCN_APP_ID, DCN_APP_KEY, DCN_MERCHAT_ID);
	}
	
}
