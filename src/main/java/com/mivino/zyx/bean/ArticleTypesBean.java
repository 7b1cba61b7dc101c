/*
 * Turns the "type" array of a JSON response into an array of category records, one per element and
 * in the same order. The string parser builds the JSONObject and delegates; on a JSONException it
 * prints the exception and returns null instead.
 */
package com.mivino.zyx.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleTypesBean {
	private int id;
	private int siteId;
	private int upId;
	private String title;
	private String remark;
	private String url;
	private int status;
	private int draworder;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public int getUpId() {
		return upId;
	}

	public void setUpId(int upId) {
		this.upId = upId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDraworder() {
		return draworder;
	}

	public void setDraworder(int draworder) {
		this.draworder = draworder;
	}
	
	public static ArticleTypesBean[] fromJson(String jsonStr) {
		ArticleTypesBean[] beans = null;
		try {
			beans = fromJson(new JSONObject(jsonStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
		
	}
	
	public static ArticleTypesBean[] fromJson(JSONObject jsonObject) throws JSONException {
		// Every key below is read with get*, so the whole parse fails if one element lacks any of
		// the eight keys or holds a non-number where an int is expected; there is no partial
		// result.
		final JSONArray typesJson = jsonObject.getJSONArray("type");
		final int len = typesJson.length();
		// The length matches the JSON array, so an empty "type" array gives an empty result.
		final ArticleTypesBean[] types = new ArticleTypesBean[len]; 
		
		for (int i = 0; i < len; i++) {
			final JSONObject type = typesJson.getJSONObject(i);
			
			types[i] = new ArticleTypesBean();
			types[i].id = type.getInt("id");
			// The JSON keys use underscores ("site_id", "up_id"), while the fields use camel case.
			types[i].siteId = type.getInt("site_id");
			types[i].upId = type.getInt("up_id");
			types[i].title = type.getString("title");
			types[i].remark = type.getString("remark");
			types[i].url = type.getString("url");
			types[i].status = type.getInt("status");
			types[i].draworder = type.getInt("draworder");
		}
		
		return types;
	}
	
}
