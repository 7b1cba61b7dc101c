/*
 * Parses the replies to a comment from a response whose content object holds an arr array, turning
 * each entry into a ReplyBean that is read through its getters.
 */
package com.mivino.zyx.bean;

import com.mivino.zyx.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论的回复，来自 content.arr
 */
public class ReplyBean {
	private String author;
	private String receiveUsername;
	private int dateline;
	private String message;

	public String getAuthor() {
		return author;
	}

	public String getReceiveUsername() {
		return receiveUsername;
	}

	public int getDateline() {
		return dateline;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Null or empty text, malformed JSON or a missing key all give null.
	 */
	public static ReplyBean[] fromJson(final String jsonStr) {
		if (!Utils.isEmptyOrNull(jsonStr)) {
			try {
				// Each of the lookups for content and arr throws when its key is missing, and the
				// catch below turns that into a null result rather than an empty array.
				final JSONArray arr = new JSONObject(jsonStr).getJSONObject("content").getJSONArray("arr");
				final ReplyBean[] replies = new ReplyBean[arr.length()];
				for (int i = 0; i < replies.length; i++) {
					final JSONObject obj = arr.getJSONObject(i);
					final ReplyBean bean = new ReplyBean();
					replies[i] = bean;
					bean.author = obj.getString("author");
					// optString yields an empty string for a missing key, so receiveUsername is
					// never null. author and message must be present, or the whole parse fails and
					// returns null.
					bean.receiveUsername = obj.optString("receiveUsername");
					bean.dateline = obj.optInt("dateline");
					bean.message = obj.getString("message");
				}
				return replies;
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
