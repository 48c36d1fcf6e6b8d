/*
 * Checks the long-press action dialog on feed and profile articles: sharing, copying, deleting the
 * user's own article and reporting another user's. The setup signs in, opens home, and waits until
 * both the feed rows and ArticleEngine's private mArticlesMap hold the 5 articles. act
 * long-presses a row counted past the list headers and taps one item of the dialog. report uses
 * item 3 with its confirm dialog and waits for the Report table to reach a given total. Another
 * test removes an article from inside an articles_updated listener during a refresh. The last
 * checks that a list dialog with no click listener closes on a tap.
 */
package cn.fennoren.hehe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.article.model.ArticleEngine;
import cn.fennoren.hehe.common.view.CDialog;
import cn.fennoren.hehe.home.controller.HomeActivity;
import cn.fennoren.hehe.setting.controller.ProfileActivity;
import cn.fennoren.hehe.wxapi.WXEntryActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.zalrorio.event.CEventCenter;
import com.zalrorio.event.I_CEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArticleHelperTest extends AppHarness {
	private static final String OWN = "5460b2d0e4b0a1b2c3d40013";
	private static final String LAOWANGS = "5460b2d0e4b0a1b2c3d40015";

	private HomeActivity home;
	private ListView feed;

	@Before
	public void signedInFeed() throws Exception {
		signInHehe();
		home = startApp(HomeActivity.class);
		feed = home.findViewById(R.id.content_list);
		waitFor("the feed", () -> feed.getAdapter().getCount() == feed.getHeaderViewsCount() + 5);
		// The index is private, so it is reached by reflection, and only its size is read.
		Field field = ArticleEngine.class.getDeclaredField("mArticlesMap");
		field.setAccessible(true);
		Map<?, ?> index = (Map<?, ?>) field.get(ArticleEngine.sharedInstance());
		waitFor("the feed indexed", () -> index.size() == 5);
	}

	@Test
	public void shareCopyAndDeleteOwn() throws Exception {
		// Items 0 and 1 both start WXEntryActivity, which must toast success and finish. Toasts
		// are reset so that the second round's check sees only its own toast.
		for (int item = 0; item < 2; item++) {
			act(feed, 0, item);
			WXEntryActivity wx = open(WXEntryActivity.class, shadowOf(home).getNextStartedActivity());
			advance(0);
			assertEquals(home.getString(R.string.share_successed), ShadowToast.getTextOfLatestToast());
			assertTrue(wx.isFinishing());
			ShadowToast.reset();
		}

		// Item 2 copies the first article's text with the copy tail appended.
		act(feed, 0, 2);
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("周末去爬山，有人一起吗？" + home.getString(R.string.article_copy_tail),
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(home.getString(R.string.article_copy_successed), ShadowToast.getTextOfLatestToast());

		// The third article is the user's own, OWN. Item 3 on it asks to delete, and confirming
		// moves it to Trash with type 1 and its content, then removes the Article row.
		act(feed, 2, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor("the own article to leave the feed", () -> feed.getAdapter().getCount() == feed.getHeaderViewsCount() + 4);
		List<AVObject> trash = rows("Trash");
		assertEquals(1, trash.size());
		assertEquals(1, trash.get(0).getInt("type"));
		assertEquals("第一次用这个应用，呵呵。", trash.get(0).getString("content"));
		assertTrue(new AVQuery<AVObject>("Article").whereEqualTo("objectId", OWN).find().isEmpty());
		assertFalse(texts(feed).contains("第一次用这个应用"));
	}

	/** maxReport is 2: a report finding fewer than 2 stored counts it, one finding 2 trashes it. */
	@Test
	public void reportsMoveArticleToTrashPastMax() throws Exception {
		// The first feed article is LAOWANGS; a single report already takes it out of this user's
		// feed while it stays on the backend.
		report(feed, 1);
		waitFor("the reported article to leave the feed", () -> feed.getAdapter().getCount() == feed.getHeaderViewsCount() + 4);
		ProfileActivity profile = open(ProfileActivity.class,
				new Intent().putExtra("userid", "5460a1c0e4b0a1b2c3d40003"));
		ListView list = profile.findViewById(R.id.content_list);
		waitFor("laowang's articles", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
		// The second report, made from his profile list, is stored on the article as 2 but sends
		// nothing to Trash.
		report(list, 2);
		assertEquals(2, article().get(0).getInt("report"));
		assertTrue(rows("Trash").isEmpty());
		report(list, 3);
		assertTrue(article().isEmpty());
		// Reported articles go to Trash with type 2, while own deletions go with type 1.
		assertEquals(2, rows("Trash").get(0).getInt("type"));
	}

	@Test
	public void anArticleRemovedRightAfterARefreshAddedOneIsTheOneThatLeaves() throws Exception {
		Thread.sleep(5);
		AVObject added = new AVObject("Article");
		added.put("author", AVUser.getCurrentUser());
		added.put("style", 2);
		added.put("content", "刚刚发的一条");
		added.save();
		// The listener fires once: on the first update with code 0 it unregisters itself and
		// removes OWN from the engine during the refresh.
		I_CEventListener removeOwn = new I_CEventListener() {
			@Override
			public void onCEvent(String topic, int msgCode, int arg1, Object obj) {
				if (msgCode == 0) {
					CEventCenter.unregisterEventListener(this, new String[] { "articles_updated" });
					// The list is copied before the loop, so that removing from the engine cannot
					// disturb the iteration if it changes that same list.
					for (Article article : new ArrayList<Article>((List<Article>) obj)) {
						if (article.getObjectId().equals(OWN)) {
							ArticleEngine.sharedInstance().remove(article);
						}
					}
				}
			}
		};
		CEventCenter.registerEventListener(removeOwn, new String[] { "articles_updated" });
		ArticleEngine.sharedInstance().updateArticles();
		waitFor("the refresh", () -> texts(feed).startsWith("刚刚发的一条\n"));
		// There are still 5 rows after one article came in and one was removed. OWN's text is
		// gone, so the removed article is the one that left the feed.
		assertEquals(5, feed.getAdapter().getCount() - feed.getHeaderViewsCount());
		assertFalse(texts(feed).contains("第一次用这个应用"));
	}

	@Test
	public void aListDialogWithoutAClickListenerClosesOnATap() {
		CDialog dialog = new CDialog(home);
		// The click listener is null, so closing on a tap must come from the dialog itself.
		dialog.setAdapter(new ArrayAdapter<String>(home, R.layout.common_dialog_list_item, R.id.text1,
				new String[] { "呵呵" }), null);
		dialog.show();
		ListView items = dialog.findViewById(R.id.common_list_view);
		items.performItemClick(items.getChildAt(0), 0, 0);
		assertFalse(dialog.isShowing());
	}

	private static void report(ListView list, int reports) {
		act(list, 0, 3);
		TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg);
		assertEquals(list.getContext().getString(R.string.article_report_confirm), confirm.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		// Counts every Report row, so reports is the running total the table must reach.
		waitFor("report " + reports, () -> rows("Report").size() == reports);
	}

	/** Long-presses the index-th article and picks item of the action dialog. */
	private static void act(ListView list, int index, int item) {
		// Uses child views, so the row must be laid out on screen; the header views are skipped by
		// the offset.
		list.getChildAt(list.getHeaderViewsCount() + index).performLongClick();
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.common_list_view);
		items.performItemClick(items.getChildAt(item), item, item);
	}

	private static List<AVObject> article() throws AVException {
		return new AVQuery<AVObject>("Article").whereEqualTo("objectId", LAOWANGS).find();
	}

	private static List<AVObject> rows(String className) {
		try {
			return new AVQuery<AVObject>(className).find();
		} catch (AVException e) {
			throw new AssertionError(e);
		}
	}
}
