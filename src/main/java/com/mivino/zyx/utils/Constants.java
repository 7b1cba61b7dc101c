/*
 * Holds shared compile-time values: game ids, signing keys, input-check patterns, a request and
 * result code pair for the activation flow, event-name strings, and numeric section type ids for
 * two games.
 */
package com.mivino.zyx.utils;

public class Constants {
	public static final int GAMEID_FKNSG = 1;
	public static final int GAMEID_ACMXX = 12;
	/**
	 * The ids are not in declaration order (1, 12, 9), so compare against these named constants
	 * rather than assuming a range.
	 */
	public static final int GAMEID_FKNSG2 = 9;
	// 数据加签Key
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";
	// bbs加密字符串key
	public static final String BBS_KEY = "YOUR_BBS_KEY";
	public static final String APP_SHARE_URL = "http://app.portal.example";
	// 用户名正则，6到14位（字母，数字，下划线）
	public static final String PATTERN_USERNAME = "^[a-zA-Z0-9_]{6,14}$";
	// 手机号正则
	public static final String PATTERN_PHONENUMBER = "^[1][3-9][0-9]{9}$";

	// 请求激活码页面
	public static final int REQUESTCODE_FASTREG = 1;
	// 激活码输入正确，进入注册页面的RESULTCODE
	public static final int RESULTCODE_FASTREG = 2;
	/**
	 * Event names are plain, case-sensitive strings. Each second-game variant adds "_sg2" to the
	 * first-game name, so "gameGL" becomes "gameGL_sg2". The one exception is the home-page pair,
	 * "HomePageSG" and "HomePageSG2", which has no underscore.
	 */
	public static final String EVENTID_CLEARCACHE = "clearCache";
	public static final String EVENTID_HOMEPAGESG = "HomePageSG";
	public static final String EVENTID_HOMEPAGESG2 = "HomePageSG2";
	public static final String EVENTID_HOMEPAGEAC = "HomePageAC";
	public static final String EVENTID_LOGIN = "login";
	public static final String EVENTID_WEIXINLOGIN = "weixinLogin";
	public static final String EVENTID_REGISTER = "register";
	public static final String EVENTID_GETPWD = "getPWD";
	public static final String EVENTID_CHANGEPWD = "changePWD";
	public static final String EVENTID_BINGPHONE = "bingPhone";
	public static final String EVENTID_USERCENTER = "userCenter";
	public static final String EVENTID_ZAN = "zan";// 鼓励按钮
	public static final String EVENTID_MYCOLLECT = "myCollect";
	public static final String EVENTID_COLLECTARTICLE = "collectArticle";
	public static final String EVENTID_CANCELCOLLECT = "cancelCollect";
	public static final String EVENTID_FEEDBACK = "feedback";

	public static final String EVENTID_GAMETITLE = "gameTitle";
	public static final String EVENTID_GAMETITLE_SG2 = "gameTitle_sg2";
	public static final String EVENTID_NEWSBULLETIN = "newsBulletin";// 新闻公告
	public static final String EVENTID_NEWSBULLETIN_SG2 = "newsBulletin_sg2";// 新闻公告
	public static final String EVENTID_GAMEGL = "gameGL";// 攻略
	public static final String EVENTID_GAMEGL_SG2 = "gameGL_sg2";// 攻略
	public static final String EVENTID_PEOPLEFUN = "peopleFun";// 人物娱乐
	public static final String EVENTID_PEOPLEFUN_SG2 = "peopleFun_sg2";// 人物娱乐
	public static final String EVENTID_HOTACTIVITY = "hotActivity";// 活动专区
	public static final String EVENTID_HOTACTIVITY_SG2 = "hotActivity_sg2";// 活动专区
	public static final String EVENTID_COMMEND = "commend";

	public static final String EVENTID_HUDONGBBS = "hudongbbs";// 互动论坛-----
	public static final String EVENTID_HUDONGBBS_SG2 = "hudongbbs_sg2";// 互动论坛-----
	public static final String EVENTID_HUATIBIANLUN = "huatibianlun";
																		// 话题辩论
	public static final String EVENTID_HUATIBIANLUN_SG2 = "huatibianlun_sg2";// 话题辩论
	public static final String EVENTID_TALKINGSANGUO = "talkingSanguo"; // 畅谈三国
	public static final String EVENTID_TALKINGSANGUO_SG2 = "talkingSanguo_sg2"; // 畅谈三国
	public static final String EVENTID_VOTE = "vote";
	public static final String EVENTID_VOTE_SG2 = "vote_sg2";

	/**
	 * Like the HomePage names, these values begin with a capital letter while most others are
	 * lower-case, so they must be matched exactly as written.
	 */
	public static final String EVENTID_BOTTOMBANNER = "BottomBanner";
	public static final String EVENTID_BOTTOMBANNER_SG2 = "BottomBanner_sg2";

	// 首页九宫格
	public static final String EVENTID_LIBAO = "libao";
	public static final String EVENTID_LIBAO_SG2 = "libao_sg2";

	public static final String EVENTID_BBSRECOMMEND = "bbsRecommend";
	public static final String EVENTID_BBS = "bbs";// 论坛

	/**
	 * This is a separate string from EVENTID_COMMEND ("commend") and EVENTID_BBSRECOMMEND
	 * ("bbsRecommend"), so each records as its own event.
	 */
	public static final String EVENTID_RECOMMEND = "recommend";// 推荐
	public static final String EVENTID_RECOMMEND_SG2 = "recommend_sg2";// 推荐

	public static final String EVENTID_SHAREFRIEND = "shareFriend";
	public static final String EVENTID_SHAREARTICLE = "shareArticle";
	public static final String EVENTID_READARTICLE = "readArticle";// 点击文章阅读--
	public static final String EVENTID_GAMECENTER = "gameCenter";

	// 三国志1游戏专区类型
	public static final int SG1_TYPE_GAMEREGION_STRATEGY = 163;// 游戏专区-攻略
	/**
	 * First-game section ids are 163 to 165 and then 180 and 181, so they do not form one
	 * contiguous range.
	 */
	public static final int SG1_TYPE_GAMEREGION_NEWS = 164;// 游戏专区-资讯
	public static final int SG1_TYPE_GAMEREGION_ACTIVITIES = 165;// 游戏专区-活动
	public static final int SG1_TYPE_GAMEREGION_WORDSTHREEKINGDOMS = 180;// 游戏专区-文字三国
	public static final int SG1_TYPE_GAMEREGION_AMUSE = 181;// 游戏专区-娱乐

	// 三国志2游戏专区
	public static final int SG2_TYPE_GAMEREGION_STRATEGY = 184;// 游戏专区-攻略
	/**
	 * Second-game ids cover 182 to 186 in a different order, so no fixed offset maps a first-game
	 * id to its second-game match. Adding 21 works for strategy (163 + 21 = 184), but for news it
	 * gives 164 + 21 = 185, the word-game section instead of 182.
	 */
	public static final int SG2_TYPE_GAMEREGION_NEWS = 182;// 游戏专区-资讯
	public static final int SG2_TYPE_GAMEREGION_ACTIVITIES = 183;// 游戏专区-活动
	public static final int SG2_TYPE_GAMEREGION_WORDSTHREEKINGDOMS = 185;// 游戏专区-文字三国
	public static final int SG2_TYPE_GAMEREGION_AMUSE = 186;// 游戏专区-娱乐
}
