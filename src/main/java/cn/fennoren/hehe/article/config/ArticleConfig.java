/*
 * Constants shared by the article code: integer codes 0 to 4 for handler messages about article
 * changes, and names for two update events.
 */
package cn.fennoren.hehe.article.config;

public class ArticleConfig {
	public static final int MSG_ARTICLES_CHANGED = 0;
	public static final int MSG_ARTICLES_NOT_CHANGED = 1;
	public static final int MSG_ARTICLE_REMOVED = 2;
	public static final int MSG_ARTICLE_OUTDATE = 3;
	public static final int MSG_ARTICLE_REFRESH = 4;

	public static final String EVENT_ARTICLES_UPDATED = "articles_updated";

	public static final String EVENT_PERSONAL_ARTICLES_UPDATED = "personal_articles_updated";
}
