/*
 * Holds one article's summary fields and builds it from JSON. The string parser wraps the text in
 * a JSONObject and hands it to the object parser. The array parser calls the object parser for
 * each element, and ArticleListBean uses it for its "arr" list. Only "tid" and "title" are
 * required.
 */
package com.mivino.zyx.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleBean implements Serializable {

	private static final long serialVersionUID = 7751539399532025595L;

	private int tid;
	private String title;
	private String created;
	private int class_id;
	private String img;
	private int comments;
	private int supports;
	private int browses;
	private int no_comment;
	public int getTid() {
		return tid;
	}

	public int getNo_comment() {
		return no_comment;
	}

	public void setNo_comment(int no_comment) {
		this.no_comment = no_comment;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getSupports() {
		return supports;
	}

	public void setSupports(int supports) {
		this.supports = supports;
	}

	public int getBrowses() {
		return browses;
	}

	public void setBrowses(int browses) {
		this.browses = browses;
	}

	public static ArticleBean fromJson(final String jsonStr) {
		ArticleBean bean = null;
		try {
			// Malformed text or a missing "tid" or "title" ends up in the catch, so the caller
			// gets null rather than an exception.
			bean = fromJson(new JSONObject(jsonStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static ArticleBean[] fromJson(final JSONArray jsonArr) throws JSONException {
		final int len = jsonArr.length();
		// The result has the same length as the JSON array, so an empty array gives an empty
		// result, not null. An element that is not an object, or that lacks "tid" or "title",
		// aborts the whole array with JSONException.
		final ArticleBean[] articleArr = new ArticleBean[len];

		for (int i = 0; i < len; i++) {
			articleArr[i] = fromJson(jsonArr.getJSONObject(i));
		}
		return articleArr;
	}

	public static ArticleBean fromJson(final JSONObject json) throws JSONException {
		ArticleBean art = null;
		// A null object yields null rather than throwing.
		if (json != null) {
			art = new ArticleBean();

			art.tid = json.getInt("tid");
			art.title = json.getString("title");
			// From here on keys are optional: when a key is missing, the opt* calls fall back to
			// the library default, which is 0 for ints.
			art.created = json.optString("created");
			art.class_id = json.optInt("class_id");
			art.img = json.optString("img");
			art.comments = json.optInt("comments");
			art.supports = json.optInt("supports");
			art.browses = json.optInt("browses");
			art.no_comment = json.optInt("no_comment");
		}
		return art;
	}
}
