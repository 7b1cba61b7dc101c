/*
 * Reads the common "errid"/"errmsg" pair, either from one object or from each element of an array.
 * OK is the constant 0 for comparing with errid.
 */
package com.mivino.zyx.bean;

import com.mivino.zyx.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleBean {

	public static final int OK = 0;

	private int errid;
	private String errmsg;

	public int getErrid() {
		return errid;
	}

	public void setErrid(int errid) {
		this.errid = errid;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public static SimpleBean fromJson(final String jsonStr) {
		if (!Utils.isEmptyOrNull(jsonStr)) {
			try {
				return fromJson(new JSONObject(jsonStr));
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	/**
	 * This overload catches JSONException itself. On failure it prints the trace and returns the
	 * array built so far, with later slots left null, so callers must check each element.
	 */
	public static SimpleBean[] fromJson(final JSONArray jsonArr) {
		SimpleBean[] arr = null;
		try {
			final int len = jsonArr.length();
			arr = new SimpleBean[len];
			for (int i = 0; i < len; i++) {
				arr[i] = fromJson(jsonArr.getJSONObject(i));
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return arr;

	}

	public static SimpleBean fromJson(final JSONObject json) throws JSONException {
		final SimpleBean bean = new SimpleBean();
		// Both keys are required, so a missing "errmsg" throws even when "errid" is present.
		bean.errid = json.getInt("errid");
		bean.errmsg = json.getString("errmsg");

		return bean;

	}
}
