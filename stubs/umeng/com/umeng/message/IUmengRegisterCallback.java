/* Stand-in for the Umeng SDK: analytics, push, share and WeChat sign-in are not here. See README. */
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String errorCode, String errorMessage);
}
