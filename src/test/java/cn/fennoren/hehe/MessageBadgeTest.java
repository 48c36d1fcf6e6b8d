/*
 * Checks the new-comments badge on the home top bar against the signed-in user's Message row on
 * the backend. Tests change the row's "new" field and move the clock through the refreshInterval,
 * five seconds here. They read the badge by reflection from HomeTopBar's private text view. Pause
 * and resume on the ActivityController stop polling and then make home read the row again. The
 * second test checks that a user who signs up without a Message row does not see the previous
 * user's count.
 */
package cn.fennoren.hehe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import cn.fennoren.hehe.home.controller.HomeActivity;
import cn.fennoren.hehe.home.view.HomeTopBar;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The new-comments badge on the home top bar, from the signed-in user's Message row,
 * polled every refreshInterval seconds while home is in front.
 */
public class MessageBadgeTest extends AppHarness {

	@Test
	public void badgeFollowsTheMessageRowWhileHomeIsInFront() throws Exception {
		AVUser user = signInHehe();
		setConfig("refreshInterval", "5");
		// The first Message row addressed to the signed-in user; the test changes its "new" field
		// and reads the badge against it.
		AVObject message = new AVQuery<AVObject>("Message").whereEqualTo("to", user).find().get(0);

		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, splashToHome()).setup();
		HomeTopBar bar = home.get().findViewById(R.id.topbar);
		waitFor("the badge", () -> "2".equals(badge(bar)));

		setNew(message, 5);
		// At 4900 ms the five-second interval has not ended, so the badge still shows the old 2;
		// the next 100 ms reaches 5000 ms and a poll brings 5.
		advance(4900);
		assertEquals("2", badge(bar));
		advance(100);
		waitFor("the badge to follow", () -> "5".equals(badge(bar)));

		// in the background nothing is polled
		home.pause();
		setNew(message, 7);
		advance(20000);
		// The sleep gives any answer already on its way time to arrive, and advance(0) runs what
		// it posted, so a badge still at 5 means no poll ran while paused.
		Thread.sleep(100);
		advance(0);
		assertEquals("5", badge(bar));

		// back in front it is read at once, and polled again
		home.resume();
		waitFor("the badge on resume", () -> "7".equals(badge(bar)));
		setNew(message, 0);
		advance(5000);
		// At zero the badge text view is hidden, so badge returns null.
		waitFor("the badge to go", () -> badge(bar) == null);
	}

	@Test
	public void aNewUserWithoutMessageRowDoesNotGetThePreviousUsersBadge() throws Exception {
		signInHehe();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, splashToHome()).setup();
		HomeTopBar bar = home.get().findViewById(R.id.topbar);
		waitFor("hehe's badge", () -> "2".equals(badge(bar)));

		// Signing up in the background makes newbie the current user once it completes; the
		// callback has nothing to check.
		AVUser.logOut();
		AVUser newbie = new AVUser();
		newbie.setUsername("newbie");
		newbie.setPassword("pw1");
		newbie.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(AVException e) {
			}
		});
		waitFor("the new user", AVUser::getCurrentUser);
		// Resuming makes home read the Message row at once, now for newbie, who has none yet; the
		// badge must not keep hehe's 2.
		home.pause().resume();

		// the backend answers in order: the row is made after the home screen found none
		AVObject message = new AVObject("Message");
		message.put("to", newbie);
		message.put("new", 3);
		message.saveInBackground();
		// Waits for the background save to give the row an object id, so the next resume finds it.
		waitFor("newbie's row", () -> !message.getObjectId().equals(""));
		home.pause().resume();
		waitFor("newbie's own badge", () -> "3".equals(badge(bar)));
	}

	private static void setNew(AVObject message, int count) throws AVException {
		message.put("new", count);
		message.save();
	}

	/** The badge's text, or null when it is not shown. */
	private static String badge(HomeTopBar bar) {
		// mMessageTextView is private, so it is read by reflection. A failure becomes an
		// AssertionError, which lets badge be called inside waitFor conditions without checked
		// exceptions.
		try {
			Field field = HomeTopBar.class.getDeclaredField("mMessageTextView");
			field.setAccessible(true);
			TextView badge = (TextView) field.get(bar);
			return badge == null || badge.getVisibility() != View.VISIBLE ? null : badge.getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
