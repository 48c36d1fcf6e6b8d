/*
 * Checks the comments screen for one feed article. openComments clicks that row's count in home's
 * feed and opens the Intent it starts. The first test checks the commenter grid's name and drawn
 * avatar, the header text, and that a grid click opens the commenter's profile and finishes the
 * screen. The second likes the article first, then checks that the screen shows the backend's
 * count of one and writes it back into the feed row. It also checks that the author's avatar opens
 * the author's profile.
 */
package cn.fennoren.hehe.comment.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.model.LikeTest;
import cn.fennoren.hehe.home.controller.HomeActivity;
import cn.fennoren.hehe.setting.controller.ProfileActivity;


import org.junit.Test;

public class ShowCommentActivityTest extends AppHarness {
	private static final String ARTICLE = "5460b2d0e4b0a1b2c3d40011";

	private HomeActivity home;
	private ListView feed;

	private ShowCommentActivity openComments() {
		feed = home.findViewById(R.id.content_list);
		waitFor("the feed", () -> feed.getCount() == 6);
		// Clicking the count, not the like button, opens the comments screen.
		LikeTest.row(feed, ARTICLE).findViewById(R.id.comment_count).performClick();
		return open(ShowCommentActivity.class, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void showsCommentersAndAuthorAndOpensAProfile() {
		home = startApp(HomeActivity.class);
		ShowCommentActivity comments = openComments();
		GridView grid = comments.findViewById(R.id.list);
		// Holds the avatar as drawn, so its shadow's description shows which image reached the
		// view.
		Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		waitFor("the commenter's name and avatar", () -> {
			advance(20);
			// Retries until the grid has one commenter whose only text is "呵呵君".
			if (grid.getChildCount() != 1 || !texts(grid).equals("呵呵君\n")) {
				return false;
			}
			grid.getChildAt(0).findViewById(R.id.avatar).draw(new Canvas(drawn));
			// Robolectric's shadow bitmap describes what was drawn into it, so the seeded avatar
			// file's name shows the image loaded.
			return shadowOf(drawn).getDescription().contains("seed-avatar.png");
		});
		// The screen's texts in order: the author's name, the level, the count "1人呵呵" and the
		// commenter's name.
		waitFor("the author's level", () -> texts(comments.getWindow().getDecorView()).equals("小美\n1\n1人呵呵\n呵呵君\n"));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent profile = shadowOf(comments).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("5460a1c0e4b0a1b2c3d40001", profile.getStringExtra("userid"));
		// Opening a commenter's profile also finishes the comments screen.
		assertTrue(comments.isFinishing());
	}

	@Test
	public void correctsACachedCountThatDiffersAndTheAuthorOpensTheirProfile() {
		signInHehe();
		home = startApp(HomeActivity.class);
		feed = home.findViewById(R.id.content_list);
		waitFor("the feed", () -> feed.getCount() == 6);
		// The like makes the feed row show 2 before the comments screen opens.
		assertEquals("2", LikeTest.like(feed, ARTICLE));

		ShowCommentActivity comments = openComments();
		TextView count = comments.findViewById(R.id.comment_count);
		// The screen shows the backend's count, one person, instead of the feed's 2.
		waitFor("the corrected count", () -> count.getText().toString().equals("1人呵呵"));
		advance(20);
		// The corrected count is also written back into the feed row, which now shows 1.
		assertEquals("1", ((TextView) LikeTest.row(feed, ARTICLE).findViewById(R.id.comment_count)).getText().toString());

		// The header avatar is the author's; it opens the profile of the user LikeTest calls
		// XIAOMEI.
		comments.findViewById(R.id.avatar).performClick();
		assertEquals("5460a1c0e4b0a1b2c3d40002", shadowOf(comments).getNextStartedActivity().getStringExtra("userid"));
	}
}
