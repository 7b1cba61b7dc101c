/* Stand-in for the Umeng SDK: analytics, push, share and WeChat sign-in are not here. See README. */
package com.umeng.socialize;

/** Keys are kept nowhere: no platform is reached from here. */
public class PlatformConfig {
	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}
}
