package com.mivino.zyx.net;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;

public class HttpParams extends HashMap<String, String> {
	private static final long serialVersionUID = 7506255784034315955L;

	@Override
	public String put(String key, String value) {
		// A null value is never stored and returns null, so it neither overwrites nor removes an
		// existing entry for that key.
		return value != null ? super.put(key, value) : null;
	}

	// 将参数转换为字符串
	public String parameters2String() {
		StringBuilder sb = null;
		// An empty map gives null, not "". Pairs come in HashMap order and values are
		// URL-encoded in UTF-8, so {a=1, b=2} may give "a=1&b=2" or "b=2&a=1".
		if (size() > 0) {
			sb = new StringBuilder();
			Iterator<String> iter = keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = get(key);
				sb.append(key);
				sb.append("=");
				sb.append(Uri.encode(value));
				if (iter.hasNext()) {
					sb.append("&");
				}
			}
		}
		return sb != null ? sb.toString() : null;
	}

	// 字符串化加签参数后获取url
	public String getSignUrl(String url, String signKey, String signValue) {
		String signParam = getSignParams(signKey, signValue);
		return constructUrl(url, signParam);
	}

	// 字符串化加签参数
	public String getSignParams(String signKey, String signValue) {
		// 参数部分
		String param = parameters2String();
		// 签名部分
		if (size() > 0 && signKey != null) {
			// Added only when there is at least one parameter. Otherwise the result stays null and
			// the signature is dropped.
			param += "&";
			param += signKey + "=" + signValue;
		}
		return param;
	}

	// 构建包含字符串参数的url
	public String constructUrl(String url, String params) {
		if (params != null && !params.equals("")) {
			// If the url already has a query, the new pairs are joined with "&" instead of
			// starting a second "?".
			if (url.indexOf("?") != -1) {
				url += "&";
			} else {
				url += "?";
			}
			url += params;
		}
		return url;
	}
}
