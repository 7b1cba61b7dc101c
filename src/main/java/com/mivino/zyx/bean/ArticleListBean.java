/*
 * Parses a paged article list. The object parser reads "content", takes its "max" and "now" ints,
 * and turns its "arr" array into ArticleBean entries through ArticleBean's array parser. The
 * string parser adds the JSON parsing and returns null on any JSONException.
 */
package com.mivino.zyx.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListBean {

	private int max;
	private int now;
	private ArticleBean[] articleList;

	public int getMax() {
		return max;
	}

	public ArticleBean[] getArticleList() {
		return articleList;
	}

	public void setArticleList(ArticleBean[] articleList) {
		this.articleList = articleList;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getNow() {
		return now;
	}

	public void setNow(int now) {
		this.now = now;
	}
	public static ArticleListBean fromJson(final String jsonStr) {
		ArticleListBean bean = null;
		try {
			bean = fromJson(new JSONObject(jsonStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	public static ArticleListBean fromJson(final JSONObject json) throws JSONException {
		// "content", "max", "now" and "arr" are all required, so a missing one throws.
		final JSONObject content = json.getJSONObject("content");
		ArticleListBean list = new ArticleListBean();
		list.max = content.getInt("max");
		list.now = content.getInt("now");
		list.articleList = ArticleBean.fromJson(content.getJSONArray("arr"));

		return list;
	}
}
