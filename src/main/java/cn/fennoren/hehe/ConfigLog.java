/*
 * Event names for AVAnalytics.onEvent. CApp logs Install and Upgrade, and the rest name user
 * actions such as posting, liking, reporting and sharing to WeChat.
 */
package cn.fennoren.hehe;

public class ConfigLog {
	public static final String LOG_INSTALL = "Install";
	public static final String LOG_UPGRADE = "Upgrade";
	public static final String LOG_POST = "Post";
	public static final String LOG_LIKE = "Like";
	public static final String LOG_AUTH_WEIBO = "AuthWeibo";
	public static final String LOG_AUTH_WEIXIN = "AuthWeixin";
	public static final String LOG_COPY = "Copy";
	public static final String LOG_REPORT = "Report";
	public static final String LOG_DELETE = "Delete";
	public static final String LOG_SHARE_WX_TIMELINE = "Share2WXTimeline";
	public static final String LOG_SHARE_WX_FRIENDS = "Share2WXFriends";
}
