/*
 * Builds each API endpoint address once, when the class is initialized, by appending a path to
 * REQUEST_ADDRESS. Forum and gift pages have fixed addresses. The base is read from the system
 * property zyx.api and falls back to the online host when the property is not set.
 */
package com.mivino.zyx.utils;

public class Urls {
	// 请求地址
	public static final String REQUEST_ADDRESS_ONLINE = "https://mapiapp.portal.example";
	/**
	 * To use this host, set its address as the zyx.api system property before Urls is first
	 * loaded.
	 */
	public static final String REQUEST_ADDRESS_DEBUG = "https://mapiapp.staging.portal.example";
	/**
	 * This field is not final, so it can be reassigned, but the endpoint constants below copy its
	 * value when the class initializes, so a later assignment changes none of them. It must stay
	 * declared above them: static fields initialize in textual order, and the endpoints would
	 * otherwise read null and begin with "null/api/".
	 */
	public static String REQUEST_ADDRESS = System.getProperty("zyx.api", "https://mapiapp.portal.example");
	/** 不需要登录的bbs */
	public static final String BBS_NOT_LOGIN = "http://bbs.portal.example/bbs/forum.php?device=android";
	/** sg1论坛，bbs */
	public static final String BBS_NOT_LOGIN_SG1 = "http://bbs.portal.example/bbs/forum.php?mod=forumdisplay&fid=73&device=android";
	/** sg2论坛，bbs */
	public static final String BBS_NOT_LOGIN_SG2 = "http://bbs.portal.example/bbs/forum.php?mod=forumdisplay&fid=93&device=android";
	/** 已登录时自动登录的bbs */
	public static final String BBS_LOGIN = "http://bbs.portal.example/bbs/phone/loginByGame.php?device=android";
	public static final String BBS_LOGOUT = "http://bbs.portal.example/bbs/member.php?mod=logging&action=logout";
	/** sg1礼包，bbs */
	public static final String SG1_GIFTBAG = "http://bbs.portal.example/bbs/plugin.php?id=ssw_gift:gift&platform="
			+ "%E5%AE%89%E5%8D%93"
			+ "&game=%E6%94%BE%E5%BC%80%E9%82%A3%E4%B8%89%E5%9B%BD&device=android";
	/** sg2礼包，bbs */
	public static final String SG2_GIFTBAG = "http://bbs.portal.example/bbs/plugin.php?id=ssw_gift:gift&platform="
			+ "%E5%AE%89%E5%8D%93"
			+ "&game=%E6%94%BE%E5%BC%80%E9%82%A3%E4%B8%89%E5%9B%BD2&device=android";

	/**
	 * Each endpoint is the base followed by a path, so with the default base this one ends in
	 * "/api/plat/getTime". Because REQUEST_ADDRESS is not a compile-time constant, these are
	 * values computed at run time and are not inlined into other classes.
	 */
	public static final String GET_TIME_URL = Urls.REQUEST_ADDRESS
			+ "/api/plat/getTime";
	// 获取列表
	public static final String GET_PROJECTLIST_URL = Urls.REQUEST_ADDRESS
			+ "/api/article/getProjectList";
	// 广告
	public static final String GET_AD = Urls.REQUEST_ADDRESS
			+ "/api/project/getAdvert";
	// 信息流
	public static final String GET_ARTICLELIST = Urls.REQUEST_ADDRESS
			+ "/api/article/articlelist";
	// 加载推荐序列
	public static final String GET_BATTLEARRAY = Urls.REQUEST_ADDRESS
			+ "/api/article/recbatread";
	// 文章阅读接口
	public static final String GET_ARTICLE_CONTENT = Urls.REQUEST_ADDRESS
			+ "/api/article/articleread";
	// 登录验证
	public static final String GET_LOGIN = Urls.REQUEST_ADDRESS
			+ "/api/player/login";
	// 获取验证码
	public static final String GET_CHECKCODE = Urls.REQUEST_ADDRESS
			+ "/api/player/getMobileRandCode";
	// 检验激活码
	public static final String CHECKREGCODE = Urls.REQUEST_ADDRESS
			+ "/api/player/checkRegCode";
	// 手机号注册
	public static final String REGISTER = Urls.REQUEST_ADDRESS
			+ "/api/player/register";
	// 手机号获取密码
	public static final String RECOVERPASSWORD = Urls.REQUEST_ADDRESS
			+ "/api/player/recoverPassword";
	// 微信登录
	public static final String WX_LOGIN = Urls.REQUEST_ADDRESS
			+ "/api/plat/login";
	// 获取用户收藏列表
	public static final String GET_USERFAVARTICLELIST = Urls.REQUEST_ADDRESS
			+ "/api/article/getuserfavarticlelist";
	// 收藏/删除文章
	public static final String MODUSERFAV = Urls.REQUEST_ADDRESS
			+ "/api/article/moduserfav";
	// 点赞文章
	public static final String POLLREAD = Urls.REQUEST_ADDRESS
			+ "/api/article/pollread";
	// 版内评论 html
	public static final String COMMENT = Urls.REQUEST_ADDRESS
			+ "/api/article/comment";
	// 意见反馈
	public static final String FEED_BACK = Urls.REQUEST_ADDRESS
			+ "/api/article/feedback";
	// 修改密码
	public static final String MODIFYPASSWORD = Urls.REQUEST_ADDRESS
			+ "/api/player/modifyPassword";
	// 评论列表
	public static final String COMMENTLIST = Urls.REQUEST_ADDRESS
			+ "/api/article/commentlist";
	// 绑定手机号
	public static final String BINDMOBILENUMBER = Urls.REQUEST_ADDRESS
			+ "/api/player/bindMobileNumber";
	// 广告跳转点击数据
	public static final String ADSHOW = Urls.REQUEST_ADDRESS
			+ "/api/project/adShow";
	// 特定资源具体信息
	public static final String RECBATITEMSREAD = Urls.REQUEST_ADDRESS
			+ "/api/article/recbatitemsread";
	// app开关控制
	public static final String GETSTATE = Urls.REQUEST_ADDRESS
			+ "/api/switch/getstate";
	// 实名认证
	public static final String REALNAME = Urls.REQUEST_ADDRESS
			+ "/api/player/realname";
	// 实名制检测
	public static final String CHECKUSERREALNAME = Urls.REQUEST_ADDRESS
			+ "/api/player/checkUserRealname";

}
