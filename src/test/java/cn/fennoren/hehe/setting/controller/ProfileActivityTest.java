/*
 * Checks ProfileActivity for the signed-in user, opened from the left top-bar button on home. Each
 * test starts signed in on home, and openProfile asserts that the profile is asked for that user's
 * id. The tests cover the header and article list after a new post, and the menu's feedback,
 * cache-clearing and logout items. They also cover ignoring a user-updated event for another user,
 * and an articles update still queued when the profile is destroyed. The backend writes that reset
 * new messages and new comments land after the list, so tests wait for them.
 */
package cn.fennoren.hehe.setting.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.feedback.controller.FeedbackActivity;
import cn.fennoren.hehe.home.controller.HomeActivity;
import cn.fennoren.hehe.post.controller.PostActivity;
import cn.fennoren.hehe.uesr.config.UserConfig;
import cn.fennoren.hehe.user.model.User;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.zalrorio.capp.database.CDB;
import com.zalrorio.event.CEventCenter;

import org.junit.Before;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class ProfileActivityTest extends AppHarness {
	/**
	 * Object id of the signed-in test user; the profile intent must carry it as "userid".
	 */
	private static final String HEHE = "5460a1c0e4b0a1b2c3d40001";

	private HomeActivity home;

	@Before
	public void signedInHome() {
		signInHehe();
		home = startApp(HomeActivity.class);
	}

	@Test
	public void ownProfileShowsLevelNewCommentsFirstAndClearsThem() {
		home.findViewById(R.id.topbar_right).performClick();
		PostActivity post = open(PostActivity.class, shadowOf(home).getNextStartedActivity());
		((TextView) post.findViewById(R.id.content)).setText("新的一条");
		post.findViewById(R.id.topbar_right).performClick();
		waitFor("the post", post::isFinishing);

		ProfileActivity profile = openProfile();
		ListView list = profile.findViewById(R.id.content_list);
		// The whole list text is compared, so the header and both articles must appear in exactly
		// this order.
		waitFor("the header and articles", () -> texts(list).equals("呵呵君\n2\n第一次用这个应用，呵呵。\n0+2\n新的一条\n0\n"));
		// Opening the user's own profile also resets that user's Message row to no new messages.
		waitFor("new messages reset", () -> row("Message", "to", user(HEHE)).getInt("new") == 0);
		waitForNewCommentsCleared();
	}

	@Test
	public void moreMenuFeedbackClearCacheAndLogout() {
		// Five articles must be in the local database first, so that clearing the cache below is
		// seen to empty it.
		waitFor("the feed kept locally", () -> CDB.shareInstance().findAll(Article.class, null, false).size() == 5);
		ProfileActivity profile = openProfile();
		waitForNewCommentsCleared();
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pausing home lets the test resume it after logout and see the feed reloaded.
		instrumentation.callActivityOnPause(home);

		// Menu item 2 opens feedback, item 1 clears the local article store, and item 0 logs out
		// and closes the profile.
		pick(profile, 2);
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		pick(profile, 1);
		assertTrue(CDB.shareInstance().findAll(Article.class, null, false).isEmpty());
		pick(profile, 0);
		assertNull(AVUser.getCurrentUser());
		assertTrue(profile.isFinishing());

		advance(0);
		instrumentation.callActivityOnResume(home);
		waitFor("the feed reloaded", () -> CDB.shareInstance().findAll(Article.class, null, false).size() == 5);
	}

	@Test
	public void anotherUsersUpdateLeavesTheHeader() {
		ListView list = openProfile().findViewById(R.id.content_list);
		waitFor("the header", () -> texts(list).startsWith("呵呵君\n"));
		User other = new User();
		other.setObjectId("5460a1c0e4b0a1b2c3d40002");
		other.setUsername("xiaomei");
		// The event carries a different user, so the header must keep showing 呵呵君.
		CEventCenter.dispatchEvent(UserConfig.EVENT_USER_UPDATED, 0, 0, other);
		advance(0);
		assertTrue(texts(list).startsWith("呵呵君\n"));
		waitForNewCommentsCleared();
	}

	@Test
	public void aListUpdateStillQueuedWhenTheProfileCloses() {
		home.findViewById(R.id.topbar_left).performClick();
		ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		waitForNewCommentsCleared();
		// The update is dispatched and the profile destroyed before the clock advances, so
		// delivery runs after destruction; the test passes if that throws nothing.
		CEventCenter.dispatchEvent("articles_updated", 0, 0, new ArrayList<Article>());
		profile.pause().stop().destroy();
		advance(0);
	}

	private ProfileActivity openProfile() {
		home.findViewById(R.id.topbar_left).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(HEHE, intent.getStringExtra("userid"));
		return open(ProfileActivity.class, intent);
	}

	/** Own articles' new comments are cleared on the backend a second after the profile lists them. */
	private static void waitForNewCommentsCleared() {
		waitFor("new comments cleared", () -> row("Article", "objectId", "5460b2d0e4b0a1b2c3d40013").getInt("newCommentCount") == 0);
	}

	/**
	 * Opens the top-bar menu and taps the given row, passing its index as both position and id.
	 */
	private static void pick(ProfileActivity profile, int item) {
		profile.findViewById(R.id.topbar_right).performClick();
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.common_list_view);
		items.performItemClick(items.getChildAt(item), item, item);
	}

	private static AVObject user(String id) {
		AVObject user = new AVObject("_User");
		user.setObjectId(id);
		return user;
	}

	/**
	 * Returns the first match; the checked AVException becomes an AssertionError so that this can
	 * run inside waitFor lambdas.
	 */
	private static AVObject row(String className, String key, Object value) {
		try {
			return new AVQuery<AVObject>(className).whereEqualTo(key, value).find().get(0);
		} catch (AVException e) {
			throw new AssertionError(e);
		}
	}
}
