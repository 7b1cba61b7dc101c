/*
 * Carries the outcome of an asynchronous request: a status code checked against TASK_RESULT_OK or
 * TASK_RESULT_FAILED, two more integer codes, a message and a payload, plus a text form for
 * logging.
 */
package com.mivino.zyx.net;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult {
	public static final int TASK_RESULT_OK = 0;
	public static final int TASK_RESULT_FAILED = 1;
	public int code;
	public int what;
	public int responseCode;
	public String msg;
	public Object obj;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("code");
		builder.append(":");
		builder.append(code);
		builder.append(" ");
		builder.append("what");
		builder.append(":");
		builder.append(what);
		builder.append(" ");
		builder.append("msg");
		builder.append(":");
		builder.append(msg);
		builder.append(" ");
		builder.append("obj");
		builder.append(":");
		// The payload is printed only when obj is a String that parses as a JSON object, so obj
		// "{\"a\":1}" gives "obj:{"a":1}"; any other type or a parse failure prints "null", and
		// responseCode is left out.
		JSONObject json = null;
		if (obj instanceof String) {
			try {
				json = new JSONObject((String) obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json != null) {
			builder.append(json.toString());
		} else {
			builder.append("null");
		}
		builder.append("]");
		return builder.toString();
	}
}
