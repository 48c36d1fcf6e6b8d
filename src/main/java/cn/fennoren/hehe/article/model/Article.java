/*
 * A data model for an article, mapped by the capp database annotations to the "Article" table with
 * objectId as its key. Besides plain getters and setters, getThumbnailUrl builds an image URL from
 * the stored picture URL.
 */
package cn.fennoren.hehe.article.model;

import com.zalrorio.capp.database.annotate.Id;
import com.zalrorio.capp.database.annotate.Table;
import com.zalrorio.capp.utils.StringUtils;

import java.util.Date;

@Table("Article")
public class Article {

	@Id
	private String objectId;
	private String authorId;
	private long commentCount;
	private long newCommentCount;
	private String content;
	private String pictureUrl;
	private int style;
	private Date downloadDate;
	/**
	 * Defaults to not liked until it is set.
	 */
	private boolean like = false;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public long getNewCommentCount() {
		return newCommentCount;
	}

	public void setNewCommentCount(long newComment) {
		this.newCommentCount = newComment;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String picture) {
		this.pictureUrl = picture;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public Date getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(Date downloadDate) {
		this.downloadDate = downloadDate;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	/**
	 * Returns null when there is no picture URL. It throws on a negative width or height, or on a
	 * quality outside 1 to 100; a width or height of zero is accepted.
	 */
	public String getThumbnailUrl(boolean scaleToFit, int width, int height, int quality) {
		if (StringUtils.isEmpty(getPictureUrl())) {
			return null;
		}

		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Invalid width or height.");
		}

		if (quality < 1 || quality > 100) {
			throw new IllegalArgumentException("Invalid quality,valid range is 0-100.");
		}

		// Mode 1 is used by default and mode 2 when scaleToFit is true.
		int mode = 1;
		if (scaleToFit) {
			mode = 2;
		}
		StringBuilder sb = new StringBuilder(getPictureUrl());
		String strFormat = "?imageView/%d/w/%d/h/%d/q/%d";
		// For example, "a.jpg" with scaleToFit true, width 200, height 100 and quality 80 gives
		// "a.jpg?imageView/2/w/200/h/100/q/80".
		sb.append(String.format(strFormat, mode, width, height, quality));
		return sb.toString();
	}

}
