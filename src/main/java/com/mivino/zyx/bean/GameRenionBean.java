/*
 * Describes sub-sections parsed from the "content" array of a JSON response. Each has its own link
 * and image, plus a nested "subpage" link and image. The string parser returns null for input that
 * Utils.isEmptyOrNull accepts, or on any JSONException. The object parser builds one bean per
 * element in array order, and compareTo puts the larger draworder first when sorting.
 */
package com.mivino.zyx.bean;

import com.mivino.zyx.utils.Utils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRenionBean implements Serializable, Comparable<GameRenionBean> {

	private static final long serialVersionUID = 3203714943530284394L;

	private int id;
	private int draworder;
	/**
	 * 子版块链接地址
	 */
	private String url;
	/**
	 * 子版块图片url
	 */
	private String img;
	/**
	 * 子页面图片url
	 */
	private String subpage_Img;
	/**
	 * 子页面地址
	 */
	private String subpage_Url;
	/**
	 * 子版块title
	 */
	private String title;

	/**
	 * Read from "is_subzone", it defaults to 0 when absent and is kept as an int rather than a
	 * boolean.
	 */
	private int is_subzone;

	public int isIs_subzone() {
		return is_subzone;
	}

	public void setIs_subzone(int is_subzone) {
		this.is_subzone = is_subzone;
	}

	/**
	 * Leaves id, draworder and is_subzone at 0; only the parser or the setters change them.
	 */
	public GameRenionBean(String title, String url, String img, String subpage_Img, String subpage_Url) {
		super();
		this.title = title;
		this.url = url;
		this.img = img;
		this.subpage_Img = subpage_Img;
		this.subpage_Url = subpage_Url;
	}

	public GameRenionBean() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getDraworder() {
		return draworder;
	}

	public void setDraworder(int draworder) {
		this.draworder = draworder;
	}

	public String getSubpage_Img() {
		return subpage_Img;
	}

	public void setSubpage_Img(String subpage_Img) {
		this.subpage_Img = subpage_Img;
	}

	public String getSubpage_Url() {
		return subpage_Url;
	}

	public void setSubpage_Url(String subpage_Url) {
		this.subpage_Url = subpage_Url;
	}

	public static GameRenionBean[] fromJson(final String jsonStr) {
		if (!Utils.isEmptyOrNull(jsonStr)) {
			try {
				return fromJson(new JSONObject(jsonStr));
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	public static GameRenionBean[] fromJson(final JSONObject json) throws JSONException {
		// "content" is read directly as an array here, so an object or a missing key throws.
		final JSONArray content = json.getJSONArray("content");
		final int count = content.length();

		final GameRenionBean[] arrayBean = new GameRenionBean[count];
		for (int i = 0; i < count; i++) {
			final JSONObject obj = content.getJSONObject(i);
			final GameRenionBean bean = new GameRenionBean();
			arrayBean[i] = bean;
			// "draworder", "id" and "is_subzone" default to 0. "img", "title", "url" and the
			// "subpage" object with its own "url" and "img" are required, and one missing key
			// aborts the whole array.
			bean.draworder = obj.optInt("draworder");
			bean.id = obj.optInt("id");
			bean.img = obj.getString("img");
			bean.title = obj.getString("title");
			bean.url = obj.getString("url");

			final JSONObject subPage = obj.getJSONObject("subpage");
			bean.subpage_Url = subPage.getString("url");
			bean.subpage_Img = subPage.getString("img");
			
			bean.is_subzone = obj.optInt("is_subzone");
		}

		return arrayBean;

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	// Descending by draworder, then by id
	@Override
	public int compareTo(GameRenionBean another) {
		// Example: draworder 5 against 3 returns -1, so 5 sorts first. With equal draworder, id 2
		// against 7 returns 1, so id 7 sorts first. The result is 0 only when both draworder and
		// id match.
		int ret = 0;
		if (draworder < another.draworder) {
			ret = 1;
		} else if (draworder > another.draworder) {
			ret = -1;
		} else if (id < another.id) {
			ret = 1;
		} else if (id > another.id) {
			ret = -1;
		}

		return ret;
	}

}
