// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent: the update server never has a newer version,
// so a check finds no update and shows nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
