/*
 * Checks likes, the click on a row's comment button. It runs first from home's feed and then from
 * another user's profile, signed in as hehe. row scrolls a ListView to an article and returns its
 * visible child, and like clicks that row's button and returns the count shown after. comments and
 * message query the backend for the current user's Comment rows on an article and for a user's
 * Message row as "count/new". waitForLaowangsLike polls until both show laowang's like.
 */
package cn.fennoren.hehe.article.model;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.home.controller.HomeActivity;
import cn.fennoren.hehe.setting.controller.ProfileActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import org.junit.Before;
import org.junit.Test;

public class LikeTest extends AppHarness {
	/**
	 * User ids of two authors of feed articles, used to find their Message rows and laowang's
	 * profile.
	 */
	private static final String XIAOMEI = "5460a1c0e4b0a1b2c3d40002", LAOWANG = "5460a1c0e4b0a1b2c3d40003";

	@Before
	public void signIn() {
		signInHehe();
	}

	/** The shown row of the article, scrolled to. */
	public static View row(ListView list, String articleId) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Article && ((Article) item).getObjectId().equals(articleId)) {
				list.setSelection(i);
				advance(20);
				// A ListView's children are only the rows on screen, so the position is made
				// relative to the first visible one.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row for " + articleId);
	}

	public static String like(ListView list, String articleId) {
		// After the click the row is looked up again, since scrolling and rebinding may have given
		// the article a different child view.
		row(list, articleId).findViewById(R.id.btn_comment).performClick();
		advance(20);
		View row = row(list, articleId);
		// After a like the button is hidden, so the same row cannot like twice.
		assertEquals(View.GONE, row.findViewById(R.id.btn_comment).getVisibility());
		return ((TextView) row.findViewById(R.id.comment_count)).getText().toString();
	}

	static int comments(String articleId) throws AVException {
		AVObject article = new AVObject("Article");
		article.setObjectId(articleId);
		// Counts the Comment rows the current user left on the article; a single like must make
		// exactly one.
		return new AVQuery<AVObject>("Comment").whereEqualTo("article", article)
				.whereEqualTo("user", AVUser.getCurrentUser()).find().size();
	}

	static String message(String userId) throws AVException {
		AVObject to = new AVObject("_User");
		to.setObjectId(userId);
		AVObject m = new AVQuery<AVObject>("Message").whereEqualTo("to", to).find().get(0);
		// For example "1/1" is a count of 1 with 1 new.
		return m.getInt("count") + "/" + m.getInt("new");
	}

	@Test
	public void likeFromFeedCountsOnceAndTellsTheAuthor() throws Exception {
		HomeActivity home = startApp(HomeActivity.class);
		ListView list = home.findViewById(R.id.content_list);
		waitFor("the feed", () -> list.getCount() == 6);

		// The shown count rises at once, to "2" on 40011 and "1" on 40015; the backend rows are
		// checked after.
		assertEquals("2", like(list, "5460b2d0e4b0a1b2c3d40011"));
		assertEquals("1", like(list, "5460b2d0e4b0a1b2c3d40015"));
		waitForLaowangsLike();
		assertEquals(1, comments("5460b2d0e4b0a1b2c3d40011"));
		// The author of 40011 gets a Message row of count 1, new 1.
		assertEquals("1/1", message(XIAOMEI));
	}

	@Test
	public void likeFromAnotherUsersProfile() throws Exception {
		HomeActivity home = startApp(HomeActivity.class);
		ListView feed = home.findViewById(R.id.content_list);
		waitFor("the feed", () -> feed.getCount() == 6);
		ProfileActivity profile = open(ProfileActivity.class,
				new Intent(home, ProfileActivity.class).putExtra("userid", LAOWANG));
		ListView list = profile.findViewById(R.id.content_list);
		// Laowang's profile lists three articles, among them 40015, which is liked here.
		waitFor("laowang's articles", () -> list.getCount() == 3);

		assertEquals("1", like(list, "5460b2d0e4b0a1b2c3d40015"));
		waitForLaowangsLike();
	}

	/** A Comment row on 40015 and laowang's Message at count 2, new 1. */
	private static void waitForLaowangsLike() {
		// The backend writes arrive after the click, so waitFor retries until the Comment row and
		// the Message "2/1" are both there; a checked AVException is rethrown unchecked inside the
		// condition.
		waitFor("the like on the backend", () -> {
			try {
				return comments("5460b2d0e4b0a1b2c3d40015") == 1 && message(LAOWANG).equals("2/1");
			} catch (AVException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
