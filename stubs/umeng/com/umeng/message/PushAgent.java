/* Stand-in for the Umeng SDK: analytics, push, share and WeChat sign-in are not here. See README. */
package com.umeng.message;

import android.content.Context;

/** No push service is here: registration always reports onFailure. */
public class PushAgent {
	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void register(IUmengRegisterCallback callback) {
		callback.onFailure("-1", "no push service here");
	}
}
