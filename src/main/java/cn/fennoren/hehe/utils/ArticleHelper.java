/*
 * Builds an action menu for an article and carries out the chosen action: sharing to WeChat chats
 * or timeline, copying the text to the clipboard, or deleting or reporting after a confirmation.
 * Sharing builds a share-page URL from the article's id, style, comment count, content and
 * picture. It attaches a small JPEG thumbnail when CBitmap returns a bitmap, and sends the request
 * through the app's WeChat API. Preview stores the article in ArticleEngine before opening
 * PreviewActivity.
 */
package cn.fennoren.hehe.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.ConfigLog;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.article.model.ArticleEngine;
import cn.fennoren.hehe.common.util.Tips;
import cn.fennoren.hehe.common.util.UIHelper;
import cn.fennoren.hehe.common.view.CDialog;
import cn.fennoren.hehe.home.controller.ContentListAdapter;
import cn.fennoren.hehe.home.controller.PreviewActivity;
import cn.fennoren.hehe.user.model.UserEngine;

import com.avos.avoscloud.AVAnalytics;
import com.zalrorio.capp.bitmap.CBitmap;
import com.zalrorio.capp.bitmap.utils.BitmapHelper;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.StringUtils;
import com.zalrorio.capp.utils.SystemTool;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ArticleHelper {
	/**
	 * Shows a list dialog titled with the article content, or a picture placeholder string when
	 * the content is empty. The fourth item reads delete when the current user's object id equals
	 * the author id, otherwise report.
	 */
	public static void showArticleActionDialog(final Context context,
			final Article article) {
		CDialog dialog = new CDialog(context);
		String title = article.getContent();
		if (StringUtils.isEmpty(title)) {
			title = context.getString(R.string.article_title_picture);
		}
		dialog.setTitle(title);
		String actionRemove;
		if (article.getAuthorId().equals(
				UserEngine.getCurrentUser().getObjectId())) {
			actionRemove = context.getString(R.string.article_delete);
		} else {
			actionRemove = context.getString(R.string.article_report);
		}
		// Array order fixes the indexes handled in onClick: 0 friends, 1 timeline, 2 copy, 3
		// delete or report. Reordering this array requires changing the switch to match.
		String[] selectionArray = new String[] {
				context.getString(R.string.article_share_wx_friends),
				context.getString(R.string.article_share_wx_timeline),
				context.getString(R.string.article_copy), actionRemove };
		dialog.setItems(selectionArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					shareToWeixin(article, false);
					AVAnalytics.onEvent(CApp.sharedInstance(),
							ConfigLog.LOG_SHARE_WX_FRIENDS);
					break;
				case 1:
					shareToWeixin(article, true);
					AVAnalytics.onEvent(CApp.sharedInstance(),
							ConfigLog.LOG_SHARE_WX_TIMELINE);
					break;
				case 2:
					// Copies the content, or the picture placeholder when it is empty, with an
					// app-defined tail string appended, then logs the event and shows a toast.
					String content = article.getContent();
					if (StringUtils.isEmpty(content)) {
						content = CApp.sharedInstance().getString(
								R.string.article_title_picture);
					}
					SystemTool.copy2clipboard(content
							+ CApp.sharedInstance().getString(
									R.string.article_copy_tail));
					AVAnalytics.onEvent(CApp.sharedInstance(),
							ConfigLog.LOG_COPY);

					Tips.show(R.string.article_copy_successed);
					break;
				case 3:
					// Delete own article or report someone else's, after confirmation
					final CDialog confirmDialog = new CDialog(context);
					int messageRes;
					// Repeats the author check so the confirmation text matches the label shown
					// for item 3.
					if (article.getAuthorId().equals(
							UserEngine.getCurrentUser().getObjectId())) {
						messageRes = R.string.article_delete_confirm;
					} else {
						messageRes = R.string.article_report_confirm;
					}
					confirmDialog.setMessage(messageRes);
					confirmDialog.setPositiveButton(R.string.btn_positive,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removal runs off the UI thread; the dialog does not wait for
									// it, and no result is reported here.
									CThreadUtils.runInBackground(new Runnable() {

										@Override
										public void run() {
											ArticleEngine.sharedInstance()
													.remove(article);
										}
									});
								}
							});
					confirmDialog.setNegativeButton(R.string.btn_negative,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					confirmDialog.show();
				}
			}

		});
		dialog.show();
	}

	/**
	 * Sets the article as the engine's current article before starting PreviewActivity; the intent
	 * itself carries no extras.
	 */
	public static void preview(Context context, Article article) {
		ArticleEngine.sharedInstance().setCurrentArticle(article);
		Intent intent = new Intent(context, PreviewActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Builds the query from id (i), style (s), comment count (m), encoded content (c) and, when
	 * present, the encoded picture URL (p). If UTF-8 encoding throws, the exception is logged and
	 * the message is still sent with the URL built so far.
	 */
	static void shareToWeixin(final Article article, boolean isTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		StringBuilder webPageUrlBuilder = new StringBuilder();
		webPageUrlBuilder.append("http://share.example/p/?i=");
		webPageUrlBuilder.append(article.getObjectId());
		webPageUrlBuilder.append("&s=" + article.getStyle());
		webPageUrlBuilder.append("&m=" + article.getCommentCount());
		// Example: content "a b!" encodes to "a+b%21" and is rewritten to "a%20b!"; the picture
		// URL gets no such rewriting.
		try {
			// Undo form-style escaping of spaces and of !'()~ in the content
			webPageUrlBuilder.append("&c="
					+ URLEncoder.encode(article.getContent(), "UTF-8")
							.replaceAll("\\+", "%20").replaceAll("\\%21", "!")
							.replaceAll("\\%27", "'").replaceAll("\\%28", "(")
							.replaceAll("\\%29", ")").replaceAll("\\%7E", "~"));
			if (!StringUtils.isEmpty(article.getPictureUrl())) {
				webPageUrlBuilder.append("&p="
						+ URLEncoder.encode(article.getPictureUrl(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			CLog.handleException(e);
		}

		webpage.webpageUrl = webPageUrlBuilder.toString();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// A timeline share puts the content in the title, a chat share in the description. In the
		// timeline case the description is still null, so the check below always fills it with the
		// fixed fallback text; a chat share gets that text only when the content is empty.
		if (isTimeline) {
			msg.title = article.getContent();
		} else {
			msg.description = article.getContent();
		}
		if (StringUtils.isEmpty(msg.description)) {
			msg.description = "呵呵";
		}
		// The thumbnail URL is requested for screen width by list item height at
		// Config.PIC_QUALITY. Only a bitmap returned by getBitmapFromMC is used, so no thumbnail
		// is attached when that returns null.
		String thumbnailUrl = article.getThumbnailUrl(false,
				UIHelper.getScreenWidth(), ContentListAdapter.getItemHeight(),
				Config.PIC_QUALITY);
		if (!StringUtils.isEmpty(thumbnailUrl)) {
			Bitmap thumb = CBitmap.instance().getBitmapFromMC(thumbnailUrl);
			if (thumb != null) {
				// Center-cropped to 120x120 and JPEG-compressed at quality 80; the bitmap is
				// recycled only after its bytes are copied into thumbData.
				thumb = BitmapHelper.scaleCenterCrop(thumb, 120, 120);
				msg.thumbData = bmpToByteArray(thumb, false);
				thumb.recycle();
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		CApp.getWXAPI().sendReq(req);
	}

	/**
	 * Transaction id is the type followed by the current time in milliseconds, such as "webpage"
	 * plus the millis value; a null type yields the millis alone.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Compresses to JPEG at quality 80 in memory. When needRecycle is true, the source bitmap is
	 * recycled right after compression, so callers must not use it afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
		if (needRecycle) {
			bmp.recycle();
		}
		// compress has already written the bytes to the stream, so recycling the bitmap before
		// this line does not affect them.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
