/* Stand-in for the Umeng SDK: analytics, push, share and WeChat sign-in are not here. See README. */
package com.umeng.socialize;

public class Config {
	public static boolean DEBUG = false;
}
