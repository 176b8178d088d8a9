/* Stand-in for the native game's bridge: logs that the game was told. */
package org.cocos2dx.plugins;

import android.util.Log;

public class DeviceUnits {
	public static void paySuccess() {
		Log.i("DeviceUnits", "paySuccess: the game was told");
	}
}
