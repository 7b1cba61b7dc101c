package com.mivino.zyx.bean;

import com.mivino.zyx.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专区底部广告，来自 content 的 img 和 url
 */
public class GameRenionAdBean {
	private String img;
	private String url;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Null or empty text, malformed JSON, or no "content" object gives null.
	 */
	public static GameRenionAdBean fromJson(final String jsonStr) {
		if (!Utils.isEmptyOrNull(jsonStr)) {
			try {
				final JSONObject content = new JSONObject(jsonStr).getJSONObject("content");
				final GameRenionAdBean bean = new GameRenionAdBean();
				bean.img = content.getString("img");
				bean.url = content.getString("url");
				return bean;
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
