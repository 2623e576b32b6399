// Stand-in for Umeng analytics (an analytics service): the served com.umeng.umsdk:analytics 8.0.0 needs Umeng's
// common SDK, which fails under Robolectric. Sessions and events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d("MobclickAgent", eventId + " " + map);
	}
}
