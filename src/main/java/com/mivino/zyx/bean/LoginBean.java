/*
 * Holds the result of a login call: an error id and message, a token, user ids, binding status and
 * a time window. The string parser returns null for input that Utils.isEmptyOrNull accepts, or
 * when parsing throws, after printing the exception. The object parser requires only "errid" and
 * gives every other field its opt* default when the key is absent.
 */
package com.mivino.zyx.bean;

import com.mivino.zyx.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBean {
	private int errid;
	private String token;
	private String userpid;
	private String pid;
	private String pname;
	private String errmsg;
	private String bindmobile;
	/**
	 * Stored as the raw int. isIsbind reports true only for exactly 1, so a value of 2 or -1
	 * counts as not bound.
	 */
	private int isbind;
	private boolean wxlogin;
	private int limit_type;
	
	/**
	 * Both times are filled by Utils.time2Int from the "start_time" and "end_time" strings, not
	 * read as JSON numbers.
	 */
	private int start_time;
	private int end_time;

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public boolean isIsbind() {
		return isbind == 1;
	}

	public void setIsbind(int isbind) {
		this.isbind = isbind;
	}

	public boolean isWxlogin() {
		return wxlogin;
	}

	public void setWxlogin(boolean wxlogin) {
		this.wxlogin = wxlogin;
	}

	public int getErrid() {
		return errid;
	}

	public void setErrid(int errid) {
		this.errid = errid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserpid() {
		return userpid;
	}

	public void setUserpid(String userpid) {
		this.userpid = userpid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getBindmobile() {
		return bindmobile;
	}

	public void setBindmobile(String bindmobile) {
		this.bindmobile = bindmobile;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getStart_time() {
		return start_time;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public static LoginBean fromJson(final String jsonStr) {
		if (!Utils.isEmptyOrNull(jsonStr)) {
			try {
				return fromJson(new JSONObject(jsonStr));
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static LoginBean fromJson(final JSONObject json) throws JSONException {
		LoginBean login = null;
		// A null object gives null. The string parser never passes null here, because new
		// JSONObject either returns an object or throws.
		if (json != null) {
			login = new LoginBean();
			// "errid" is the only required key. A response without it throws JSONException, and
			// through the string parser it becomes null.
			login.errid = json.getInt("errid");
			login.token = json.optString("token");
			login.userpid= json.optString("userpid");
			login.pid= json.optString("pid");
			login.pname = json.optString("pname");
			login.errmsg = json.optString("errmsg"); 
			login.isbind = json.optInt("isbind");
			// optBoolean yields false when "wxlogin" is missing.
			login.wxlogin = json.optBoolean("wxlogin");
			login.bindmobile = json.optString("bindmobile");
			login.limit_type = json.optInt("limit_type");
			
			login.start_time = Utils.time2Int(json.optString("start_time"));
			login.end_time = Utils.time2Int(json.optString("end_time"));
		}
		return login;
	}

	public int getLimit_type() {
		return limit_type;
	}

	public void setLimit_type(int limit_type) {
		this.limit_type = limit_type;
	}
	

}
