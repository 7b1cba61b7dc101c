package com.mivino.zyx.bean;

import com.mivino.zyx.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StateBean {

	// 1->打开，0->关闭
	private int app_share_state;
	private int article_share_state;

	private int comment_state;
	private int wxLogin_state;

	// 1->需要实名，0->不需要实名
	private int realname_state;

	public int getRealname_state() {
		return realname_state;
	}

	public void setRealname_state(int realname_state) {
		this.realname_state = realname_state;
	}

	public int getComment_State() {
		return comment_state;
	}

	public int getArticle_share_State() {
		return article_share_state;
	}

	public int getApp_share_State() {
		return app_share_state;
	}

	public int getWxLogin_State() {
		return wxLogin_state;
	}

	/**
	 * Returns null for null or empty text and for invalid JSON.
	 */
	public static StateBean fromJson(final String jsonStr) {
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
	 * Each switch is read from the "state" key of its own object. For example,
	 * {"comment_sw":{"state":1}} gives comment_state 1, and an absent "state" reads as 0. All five
	 * *_sw objects must be present: without one the text parser returns null.
	 */
	public static StateBean fromJson(final JSONObject json) throws JSONException {
		StateBean state = null;
		if (json != null) {
			state = new StateBean();
			final JSONObject comment_sw = json.getJSONObject("comment_sw");
			final JSONObject article_share_sw = json.getJSONObject("article_share_sw");
			final JSONObject app_share_sw = json.getJSONObject("app_share_sw");
			final JSONObject wxLogin_sw = json.getJSONObject("wxLogin_sw");
			final JSONObject realname_sw = json.getJSONObject("realname_sw");

			state.app_share_state = app_share_sw.optInt("state");
			state.article_share_state = article_share_sw.optInt("state");
			state.comment_state = comment_sw.optInt("state");
			state.wxLogin_state = wxLogin_sw.optInt("state");

			state.realname_state = realname_sw.optInt("state");
		}
		return state;
	}
}
