/*
 * Holds one comment parsed from JSON; fromJson turns either a single object or an array of objects
 * into Comment instances. postid, tid, author and message are required, and a missing one throws
 * JSONException, while the other four fields fall back to 0. The class implements Serializable, so
 * instances can be passed in an intent or a bundle.
 */
package com.mivino.zyx.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论，options 是话题评论所选的投票项 id
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 2911566473391758017L;
	private int postid;
	private int tid;
	private String author;
	private String message;
	private int dateline;
	private int child_num;
	private int options;
	private int receiveUserid;

	public int getPostid() {
		return postid;
	}

	public int getTid() {
		return tid;
	}

	public String getAuthor() {
		return author;
	}

	public String getMessage() {
		return message;
	}

	public int getDateline() {
		return dateline;
	}

	public int getChild_num() {
		return child_num;
	}

	/**
	 * child_num is the only field with a setter, so the reply count is the only value that can
	 * change after parsing.
	 */
	public void setChild_num(int child_num) {
		this.child_num = child_num;
	}

	public int getOptions() {
		return options;
	}

	public int getReceiveUserid() {
		return receiveUserid;
	}

	/**
	 * Parses the elements in order; one bad element makes the whole call throw, so no partly
	 * filled array is ever returned.
	 */
	public static Comment[] fromJson(final JSONArray jsonArr) throws JSONException {
		final int len = jsonArr.length();
		final Comment[] comments = new Comment[len];
		for (int i = 0; i < len; i++) {
			comments[i] = fromJson(jsonArr.getJSONObject(i));
		}
		return comments;
	}

	public static Comment fromJson(final JSONObject json) throws JSONException {
		final Comment comment = new Comment();
		comment.postid = json.getInt("postid");
		comment.tid = json.getInt("tid");
		comment.author = json.getString("author");
		comment.message = json.getString("message");
		// optInt gives 0 for a missing or non-numeric value, so an absent dateline becomes time 0
		// instead of an error.
		comment.dateline = json.optInt("dateline");
		comment.child_num = json.optInt("child_num");
		comment.options = json.optInt("options");
		comment.receiveUserid = json.optInt("receiveUserid");
		return comment;
	}
}
