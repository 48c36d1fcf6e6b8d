/*
 * Exercises the left top-bar button of HomeActivity: a long press opens the sign-up dialog, and a
 * plain tap opens a dialog with Weibo login. The sign-up test walks through empty fields, a wrong
 * password for an existing name, and a new name that creates and signs in an account. The touch
 * test checks that a real long press does not also fire the tap. The Weibo test answers the Weibo
 * app's request twice for one uid and checks that the same account is signed in and the latest
 * token is kept.
 */
package cn.fennoren.hehe.home.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeSignInTest extends AppHarness {

	@Test
	public void signupDialogChecksFieldsSignsInOrMakesAccount() throws Exception {
		HomeActivity home = startApp(HomeActivity.class);
		home.findViewById(R.id.topbar_left).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.username);
		EditText password = dialog.findViewById(R.id.password);
		dialog.findViewById(R.id.btn_signup).performClick();
		assertEquals(home.getString(R.string.signup_empty), ShadowToast.getTextOfLatestToast());

		name.setText("hehe");
		password.setText("wrong");
		dialog.findViewById(R.id.btn_signup).performClick();
		String mismatch = home.getString(R.string.signin_username_password_mismatch);
		waitFor("the mismatch tip", () -> mismatch.equals(ShadowToast.getTextOfLatestToast()));

		name.setText("newbie");
		password.setText("pw1");
		dialog.findViewById(R.id.btn_signup).performClick();
		// This waitFor overload hands back the signed-in user, so the new account can be checked
		// directly.
		AVUser user = waitFor("the new account", AVUser::getCurrentUser);
		assertEquals("newbie", user.getUsername());
		assertEquals(home.getString(R.string.signup_success), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals(user.getObjectId(), new AVQuery<AVUser>("_User").whereEqualTo("username", "newbie")
				.find().get(0).getObjectId());
	}

	@Test
	public void longPressByTouchOpensOnlyTheSignupDialog() {
		HomeActivity home = startApp(HomeActivity.class);
		View left = home.findViewById(R.id.topbar_left);
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Holding 100 ms past the long-press timeout makes this a long press. The later UP must
		// not add the tap's login dialog, so exactly one dialog, the sign-up one, may be shown.
		advance(ViewConfiguration.getLongPressTimeout() + 100);
		left.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 1, 1, 0));
		advance(0);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.username));
	}

	@Test
	public void weiboAnswerSignsInTheSameUserAndKeepsToken() throws Exception {
		HomeActivity home = startApp(HomeActivity.class);
		home.findViewById(R.id.topbar_left).performClick();
		AVUser first = null;
		for (int i = 1; i <= 2; i++) {
			ShadowDialog.getLatestDialog().findViewById(R.id.login_by_weibo).performClick();
			Intent ask = shadowOf(home).getNextStartedActivity();
			assertEquals("com.sina.weibo", ask.getPackage());
			shadowOf(home).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("uid", "1234567")
					.putExtra("access_token", "token" + i).putExtra("expires_in", "3600"));
			// This is a copy of i that stays effectively final for the lambda; round i waits for
			// the i-th toast.
			int toasts = i;
			waitFor("登录成功", () -> ShadowToast.shownToastCount() == toasts);
			assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
			// This runs after the first round only. The long press must leave a dialog with the
			// Weibo button as the latest one, because round two taps it.
			if (first == null) {
				first = AVUser.getCurrentUser();
				advance(1000);
				home.findViewById(R.id.topbar_left).performLongClick();
			}
		}
		// The current user is a new AVUser object with the same objectId, so the repeated uid
		// signs into the existing account.
		assertNotSame(first, AVUser.getCurrentUser());
		assertEquals(first.getObjectId(), AVUser.getCurrentUser().getObjectId());
		assertEquals(4, new AVQuery<AVUser>("_User").find().size());
		SharedPreferences kept = home.getSharedPreferences("weibo_access_token", Context.MODE_PRIVATE);
		assertEquals("1234567", kept.getString("uid", null));
		// The stored token is the one from the second answer, so each sign-in overwrites it.
		assertEquals("token2", kept.getString("access_token", null));
	}
}
