/*
 * Holds the shared constants: preference file and key names, cloud table and column names, service
 * app ids, type codes and tunable limits. The comments after the preference keys give the type
 * stored under each key. The int limits at the end are not final, so running code can replace
 * these defaults.
 */
package cn.fennoren.hehe;

public class Config {
	/**
	 * Mirrors BuildConfig.DEBUG, which is false here, so DEBUG-based choices take the release
	 * side.
	 */
	public static final boolean DEBUG = BuildConfig.DEBUG;
	
	/**
	 * Name of the preference file that CApp.initInstall reads and clears. The key constants below
	 * are stored in it.
	 */
	public static final String PREFERENCE_COMMON = "common";
	public static final String PREFERENCE_COMMON_VERSION = "AppVersion"; // int
	public static final String PREFERENCE_COMMON_UPDATED_AT = "updatedAt"; // string
	public static final String PREFERENCE_COMMON_STYLES = "styles"; // string
	public static final String PREFERENCE_COMMON_REFRESH_INTERVAL = "refreshInterval"; // int
	public static final String PREFERENCE_COMMON_TEXT_MAX = "textMax"; // int
	public static final String PREFERENCE_COMMON_PIC_MAX = "picMax"; // int
	public static final String PREFERENCE_COMMON_PIC_QUALITY = "picQuality"; // int
	public static final String PREFERENCE_COMMON_FETCH_LIMIT = "fetchLimit"; // int
	public static final String PREFERENCE_COMMON_MAX_REPORT = "maxReport"; // int

	/**
	 * Name of the cloud backend's user table, kept with its leading underscore.
	 */
	public static final String DB_USER = "_User";
	public static final String DB_USER_USERNAME = "username";
	public static final String DB_USER_NICKNAME = "nickname";
	public static final String DB_USER_AVATAR_WEIBO = "avatarWeibo";
	public static final String DB_USER_AVATAR_WEIXIN = "avatarWeixin";
	/**
	 * Evaluates to "username,nickname,avatarWeibo", a comma-separated list of three user columns
	 * that leaves out avatarWeixin.
	 */
	public static final String USER_KEYS_SIMPLE = DB_USER_USERNAME + "," + DB_USER_NICKNAME + "," + DB_USER_AVATAR_WEIBO;

	public static final String DB_ARTICLE = "Article";
	public static final String DB_ARTICLE_AUTHOR = "author";
	public static final String DB_ARTICLE_STYLE = "style";
	public static final String DB_ARTICLE_CONTENT = "content";
	public static final String DB_ARTICLE_PICTURE = "picture";
	public static final String DB_ARTICLE_COMMENT_COUNT = "commentCount";
	public static final String DB_ARTICLE_NEW_COMMENT_COUNT = "newCommentCount";
	public static final String DB_ARTICLE_REPORT = "report";

	public static final String DB_COMMENT = "Comment";
	/**
	 * Same string as DB_REPORT_ARTICLE. Column names belong to their own table, so equal values in
	 * different tables do not clash.
	 */
	public static final String DB_COMMENT_ARTICLE = "article";
	public static final String DB_COMMENT_USER = "user";
	
	public static final String DB_REPORT = "Report";
	public static final String DB_REPORT_FROM = "from";
	public static final String DB_REPORT_ARTICLE = "article";
	public static final String DB_REPORT_ARTICLE_ON_TRASH = "articleOnTrash";
	
	public static final String DB_TRASH = "Trash";
	public static final String DB_TRASH_TYPE = "type";
	
	public static final String DB_STYLE = "Style";
	public static final String DB_STYLE_NAME = "name";
	public static final String DB_STYLE_VALUE = "value";

	public static final String DB_CONFIG = "Config";
	public static final String DB_CONFIG_NAME = "name";
	public static final String DB_CONFIG_VALUE = "value";

	public static final String DB_MESSAGE = "Message";
	public static final String DB_MESSAGE_TO = "to";
	public static final String DB_MESSAGE_COUNT = "count";
	public static final String DB_MESSAGE_NEW = "new";
	
	/**
	 * Both are passed to AVOSCloud.initialize in CApp.onCreate.
	 */
	public static final String AVOSCLOUD_APP_ID = "YOUR_AVOSCLOUD_APP_ID";
	public static final String AVOSCLOUD_APP_KEY = "YOUR_AVOSCLOUD_APP_KEY";
	
	/**
	 * CApp.getWXAPI uses this id both to create the API and to register the app.
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	public static final int ARTICLE_TYPE_TEXT = 1;
	public static final int ARTICLE_TYPE_PICTURE = 2;
	
	public static final int TRASH_TYPE_DELETE = 1;
	public static final int TRASH_TYPE_REPORT = 2;
	
	/**
	 * Both branches give 0, so the minimum splash time is zero whatever DEBUG is.
	 */
	public static final int APP_SPLASH_MIN_DURATION = DEBUG ? 0 : 0;
	
	/**
	 * Not final, unlike every constant above, so these defaults can be reassigned while the app
	 * runs.
	 */
	public static int MESSAGE_REFRESH_INTERVAL = 30;
	public static int ARTICLE_TEXT_MAX_LENGTH =  140;
	public static int PIC_MAX_SIZE = 150;
	public static int PIC_QUALITY = 70;
	public static int FETCH_LIMIT = 60;
	public static int MAX_REPORT = 5;
}
