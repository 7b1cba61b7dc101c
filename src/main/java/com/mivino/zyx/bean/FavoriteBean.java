/*
 * Parses a list of favorites from the "arr" array under "content", one bean per element. The
 * string parser returns null without parsing for input that Utils.isEmptyOrNull accepts. It also
 * returns null after printing a JSONException.
 */
package com.mivino.zyx.bean;

import com.mivino.zyx.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBean {
	private int tid;
	private int pid;
	private String created;
	private String title;
	private String img;

	public int getPid() {
		return pid;
	}

	public int getTid() {
		return tid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public static FavoriteBean[] fromJson(final String jsonStr) {
		if (!Utils.isEmptyOrNull(jsonStr)) {
			try {
				return fromJson(new JSONObject(jsonStr));
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	public static FavoriteBean[] fromJson(final JSONObject json) throws JSONException {
		// Both "content" and its "arr" array are required, and a missing one throws.
		final JSONArray arr = json.getJSONObject("content").getJSONArray("arr");
		final int count = arr.length();

		final FavoriteBean[] arrayBean = new FavoriteBean[count];
		for (int i = 0; i < count; i++) {
			final JSONObject obj = arr.getJSONObject(i);
			final FavoriteBean bean = new FavoriteBean();
			arrayBean[i] = bean;
			// "tid" and "pid" default to 0 when absent. "created", "title" and "img" are required
			// strings, so an element without one of them aborts the whole list.
			bean.tid = obj.optInt("tid");
			bean.pid = obj.optInt("pid");
			bean.created = obj.getString("created");
			bean.title = obj.getString("title");
			bean.img = obj.getString("img");
		}

		return arrayBean;

	}
}
