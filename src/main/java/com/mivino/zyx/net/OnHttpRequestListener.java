/*
 * Callback that receives a request's HttpResult.
 */
package com.mivino.zyx.net;

public interface OnHttpRequestListener {
	public void onResult(HttpResult result);
}
