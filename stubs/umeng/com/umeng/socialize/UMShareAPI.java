/* Stand-in for the Umeng SDK: analytics, push, share and WeChat sign-in are not here. See README. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * WeChat sign-in answers with the JVM property umeng.weixin.unionid when it is set, else with an
 * error, as no WeChat app is installed here.
 */
public class UMShareAPI {
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_GET_PROFILE = 2;
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		String unionid = System.getProperty("umeng.weixin.unionid");
		if (unionid == null) {
			listener.onError(platform, ACTION_GET_PROFILE, new Throwable("WeChat is not installed"));
		} else {
			Map<String, String> data = new HashMap<String, String>();
			data.put("unionid", unionid);
			listener.onComplete(platform, ACTION_GET_PROFILE, data);
		}
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void release() {
	}
}
