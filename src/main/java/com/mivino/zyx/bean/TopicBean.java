/*
 * Parses a topic detail response. "content.arr" supplies the topic's own fields and its poll
 * options, and "content.new" is handed to Comment.fromJson for the latest comments. The string
 * parser returns null for input that Utils.isEmptyOrNull accepts, or when parsing throws.
 * Polloption is a nested record for one poll choice, and getPolloptionByid looks one up by id
 * after parsing.
 */
package com.mivino.zyx.bean;

import com.mivino.zyx.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicBean {
	private int tid;
	private int class_id;
	private String title;
	private String content;
	private String remark;
	private String img;
	/**
	 * Read with getInt, so "created" must be numeric here, whereas ArticleBean keeps it as a
	 * string.
	 */
	private int created;
	private int is_use;
	private int showtype;// 投票类型：1单选，2多选
	private int status;
	private int fenlei;

	private int comments;
	private int supports;
	private int browses;
	private int project;
	private int _is_poll;// 是否已投票 1是 ， 0否

	private Polloption[] polloption;
	private Comment[] newComment;

	/**
	 * A linear scan that returns the first option whose id matches, or null when none matches or
	 * the options array is null. For example, with ids [11, 12], a lookup of 12 returns the second
	 * entry.
	 */
	public Polloption getPolloptionByid(int polloptionid) {
		if (polloption != null) {
			for (int i = 0; i < polloption.length; i++) {
				if (polloption[i].getPolloptionid() == polloptionid) {
					return polloption[i];
				}
			}
		}
		return null;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getCreated() {
		return created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getIs_use() {
		return is_use;
	}

	public void setIs_use(int is_use) {
		this.is_use = is_use;
	}

	public int getShowtype() {
		return showtype;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFenlei() {
		return fenlei;
	}

	public void setFenlei(int fenlei) {
		this.fenlei = fenlei;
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

	public int getProject() {
		return project;
	}

	public void setProject(int project) {
		this.project = project;
	}

	public int get_is_poll() {
		return _is_poll;
	}

	public void set_is_poll(int _is_poll) {
		this._is_poll = _is_poll;
	}

	public Polloption[] getPolloption() {
		return polloption;
	}

	public void setPolloption(Polloption[] polloption) {
		this.polloption = polloption;
	}

	public Comment[] getNewComment() {
		return newComment;
	}

	public void setNewComment(Comment[] newComment) {
		this.newComment = newComment;
	}

	public static TopicBean fromJson(final String jsonStr) {
		if (!Utils.isEmptyOrNull(jsonStr)) {
			try {
				return fromJson(new JSONObject(jsonStr));
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static TopicBean fromJson(final JSONObject json) throws JSONException {
		// "content", "arr", "hot" and "new" are all required. If any is absent or of the wrong
		// type, the parse throws before any bean is created.
		final JSONObject content = json.getJSONObject("content");
		final JSONObject arr = content.getJSONObject("arr");
		// "hot" must be present even though it is not used
		content.getJSONArray("hot");
		final JSONArray _new = content.getJSONArray("new");

		final TopicBean bean = new TopicBean();
		// All sixteen scalar keys are read with get*, so a topic missing any one of them fails as
		// a whole, even when the missing key is a counter such as "browses".
		bean.tid = arr.getInt("tid");
		bean.class_id = arr.getInt("class_id");
		bean.title = arr.getString("title");
		bean.content = arr.getString("content");
		bean.remark = arr.getString("remark");
		bean.img = arr.getString("img");
		bean.created = arr.getInt("created");
		bean.is_use = arr.getInt("is_use");
		bean.showtype = arr.getInt("showtype");
		bean.status = arr.getInt("status");
		bean.fenlei = arr.getInt("fenlei");
		bean.comments = arr.getInt("comments");
		bean.supports = arr.getInt("supports");
		bean.browses = arr.getInt("browses");
		bean.project = arr.getInt("project");
		bean._is_poll = arr.getInt("_is_poll");
		// The options come from the "polloption" array inside "arr". The null check in
		// Polloption.fromJson never triggers from here, because getJSONArray either returns an
		// array or throws.
		bean.polloption = Polloption.fromJson(arr.getJSONArray("polloption"));

		// The comments come from "content.new", not from "arr".
		bean.newComment = Comment.fromJson(_new);
		return bean;
	}

	/**
	 * One poll choice, tied to a topic by tid; getPolloptionByid matches on polloptionid.
	 */
	public static class Polloption {
		private int polloptionid;
		private int tid;
		private int votes;// 投票数
		private int displayorder;
		private String polloption;
		private String voterids;
		private int color;

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public int getPolloptionid() {
			return polloptionid;
		}

		public void setPolloptionid(int polloptionid) {
			this.polloptionid = polloptionid;
		}

		public int getTid() {
			return tid;
		}

		public void setTid(int tid) {
			this.tid = tid;
		}

		public int getVotes() {
			return votes;
		}

		public void setVotes(int votes) {
			this.votes = votes;
		}

		public int getDisplayorder() {
			return displayorder;
		}

		public void setDisplayorder(int displayorder) {
			this.displayorder = displayorder;
		}

		public String getPolloption() {
			return polloption;
		}

		public void setPolloption(String polloption) {
			this.polloption = polloption;
		}

		public String getVoterids() {
			return voterids;
		}

		public void setVoterids(String voterids) {
			this.voterids = voterids;
		}

		/**
		 * Returns null for a null array and otherwise one option per element, so an empty array
		 * gives an empty result.
		 */
		public static Polloption[] fromJson(JSONArray jsonArr) throws JSONException {
			if (jsonArr != null) {
				final int count = jsonArr.length();

				final Polloption[] polloptions = new Polloption[count];
				for (int i = 0; i < count; i++) {
					final JSONObject obj = jsonArr.getJSONObject(i);
					final Polloption bean = new Polloption();
					polloptions[i] = bean;
					// Numeric keys default to 0 when absent, but "polloption" and "voterids" are
					// required strings. An element without them aborts the whole topic parse,
					// since the exception propagates through TopicBean.fromJson.
					bean.polloptionid = obj.optInt("polloptionid");
					bean.tid = obj.optInt("tid");
					bean.votes = obj.optInt("votes");
					bean.displayorder = obj.optInt("displayorder");
					bean.polloption = obj.getString("polloption");
					bean.voterids = obj.getString("voterids");
				}
				return polloptions;
			}
			return null;

		}

	}
}
