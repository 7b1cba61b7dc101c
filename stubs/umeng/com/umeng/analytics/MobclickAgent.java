/* Stand-in for the Umeng SDK: analytics, push, share and WeChat sign-in are not here. See README. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Events and page marks go to the log. */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end " + page);
	}

	public static void onProfileSignIn(String userId) {
		onProfileSignIn("_adhoc", userId);
	}

	public static void onProfileSignIn(String provider, String userId) {
		Log.i(TAG, "sign in " + provider + " " + userId);
	}
}
