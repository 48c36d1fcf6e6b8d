/*
 * Drives Weixin sign-in against the in-process backend. The first test opens the login dialog from
 * HomeActivity and taps the Weixin entry. It then opens the WXEntryActivity it started, using the
 * same intent, and checks that the activity fails with the unknown-auth toast and finishes with
 * nobody signed in. The second test calls loginWithAuthData twice with the same openid and checks
 * that one user is reused.
 */
package cn.fennoren.hehe.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.home.controller.HomeActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WXEntryActivityTest extends AppHarness {

	@Test
	public void weixinSignInFromLoginDialogEndsInAuthFailedTip() {
		HomeActivity home = startApp(HomeActivity.class);
		home.findViewById(R.id.topbar_left).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.login_by_weixin).performClick();
		Intent answer = shadowOf(home).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// After the dialog's tap, 1000 ms of advanced time must be enough for the dialog to close.
		advance(1000);
		assertFalse(login.isShowing());

		WXEntryActivity wx = open(WXEntryActivity.class, answer);
		String failed = wx.getString(R.string.sns_auth_unknow);
		waitFor("the auth-failed tip", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(wx.isFinishing());
		assertNull(AVUser.getCurrentUser());
	}

	@Test
	public void loginWithAuthDataMakesThenReusesTheUser() throws Exception {
		// The array lets the anonymous callback store its result. k is an effectively final copy
		// of i for the callback and the wait.
		AVUser[] got = new AVUser[2];
		for (int i = 0; i < 2; i++) {
			int k = i;
			// The two calls differ only in the refresh token ("refresh0", "refresh1"). Platform
			// "weixin" and openid "openid-1" stay the same.
			WXEntryActivity.loginWithAuthData(AVUser.class, new WXEntryActivity.MyAVAuth("refresh" + i,
					"2030-01-01T00:00:00.000Z", "weixin", "openid-1"), new LogInCallback<AVUser>() {
						@Override
						public void done(AVUser user, AVException e) {
							got[k] = user;
						}
					});
			waitFor("sign-in " + i, () -> got[k]);
			assertSame(got[k], AVUser.getCurrentUser());
		}
		// The same openid must find the user made by the first sign-in rather than create a new
		// one.
		assertEquals(got[0].getObjectId(), got[1].getObjectId());
		List<AVUser> users = new AVQuery<AVUser>("_User").whereEqualTo("objectId", got[0].getObjectId()).find();
		assertEquals(1, users.size());
		// The total _User count also pins down that the second sign-in added no row.
		assertEquals(4, new AVQuery<AVUser>("_User").find().size());
	}
}
