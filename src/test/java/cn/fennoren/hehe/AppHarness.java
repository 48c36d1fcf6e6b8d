/*
 * Base for the app's Robolectric tests. Before each test it resets the statics the app keeps, and
 * after each test it waits until the background pool is idle. waitFor polls a condition while
 * running the main looper, advance moves that looper's clock, and startApp goes through the splash
 * screen. configRow, setConfig, signInHehe and setOnline change the backend or device state that
 * the screens read.
 */
package cn.fennoren.hehe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fennoren.hehe.article.model.ArticleEngine;
import cn.fennoren.hehe.common.model.Style;
import cn.fennoren.hehe.message.MessageHelper;
import cn.fennoren.hehe.user.model.UserEngine;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.event.CEventCenter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app as the manifest declares it (CApp, then the screens) under Robolectric, where
 * each test gets a fresh CApp and so a fresh backend from the seed data. The app's own statics
 * outlive a test, so they are put back as a new process has them, and the background work that a
 * test leaves running is waited out, so that it reaches no later test's backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	@Before
	public void freshProcess() throws Exception {
		// Nulling the field lets the next use make a new engine. The maps below are cleared in
		// place rather than replaced; CEventCenter's LISTENERS, for one, is final.
		setStatic(ArticleEngine.class, "INSTANCE", null);
		((Map<?, ?>) getStatic(UserEngine.class, "mUserMap")).clear();
		((Map<?, ?>) getStatic(Style.class, "STYLES")).clear();
		((Map<?, ?>) getStatic(CEventCenter.class, "LISTENERS")).clear();
		setStatic(CApp.class, "WEIXIN_API", null);
		// Fresh Message and _User objects replace whatever a test left in these fields.
		MessageHelper.MESSAGE = new AVObject("Message");
		MessageHelper.USER = new AVObject("_User");
		// Config values a test may change are set back to the values the harness treats as the
		// app's starting ones.
		Config.MESSAGE_REFRESH_INTERVAL = 30;
		Config.ARTICLE_TEXT_MAX_LENGTH = 140;
		Config.PIC_MAX_SIZE = 150;
		Config.PIC_QUALITY = 70;
		Config.FETCH_LIMIT = 60;
		Config.MAX_REPORT = 5;
	}

	@After
	public void backgroundWorkDone() throws Exception {
		// The cast requires POOL to be a ThreadPoolExecutor.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) getStatic(CThreadUtils.class, "POOL");
		// getActiveCount counts threads running a task, so the wait ends once none is running.
		waitFor("the background work", () -> pool.getActiveCount() == 0);
	}

	/**
	 * Runs the main looper's due work, and gives background threads time, until the condition
	 * holds; fails after ten seconds.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is on the wall clock, not the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs only the tasks due now; delayed ones wait for advance.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Gives background threads time to run between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws AssertionError, so the method never returns normally past the deadline.
		fail("timed out waiting for " + what);
	}

	/** As waitFor, for the first non-null value. */
	protected static <T> T waitFor(String what, Supplier<T> value) {
		// A one-slot array carries the value out of the lambda, which cannot assign a local.
		Object[] found = new Object[1];
		waitFor(what, () -> (found[0] = value.get()) != null);
		@SuppressWarnings("unchecked")
		T result = (T) found[0];
		return result;
	}

	/** Lets the main looper's clock run on, so delayed work comes due. */
	protected static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The launcher's start: the splash until it opens the home screen, which is returned. */
	protected static <T extends Activity> T startApp(Class<T> home) {
		return open(home, splashToHome());
	}

	/** Launches the splash as the launcher does; the intent it opens the home screen with. */
	protected static Intent splashToHome() {
		// setup takes the splash through create, start and resume, as a launch does.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// getNextStartedActivity returns the next started intent and removes it from the queue, so
		// the poll sees it once.
		return waitFor("the splash to open the home screen",
				() -> shadowOf(start).getNextStartedActivity());
	}

	/** The backend's Config row of that name, or null; read as the app reads it. */
	protected static AVObject configRow(String name) throws AVException {
		// find blocks this thread until the backend answers, and the first match is taken if
		// several share the name.
		List<AVObject> rows = new AVQuery<AVObject>("Config").whereEqualTo("name", name).find();
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Changes the value of the backend's Config row of that name. */
	protected static void setConfig(String name, String value) throws AVException {
		// The row must exist, or the put throws NullPointerException on null.
		AVObject row = configRow(name);
		row.put("value", value);
		row.save();
	}

	/** Signs in the seed's user hehe. */
	protected static AVUser signInHehe() {
		// The callback is empty; success is seen through getCurrentUser, which stays null until
		// the login completes.
		AVUser.logInInBackground("hehe", "hehe123", new LogInCallback<AVUser>() {
			@Override
			public void done(AVUser user, AVException e) {
			}
		});
		return waitFor("the sign-in", AVUser::getCurrentUser);
	}

	/** Takes the device's network away, or gives it back; the backend fails requests without it. */
	protected static void setOnline(boolean online) {
		ConnectivityManager network = (ConnectivityManager) CApp.sharedInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what ConnectivityManager reports with no connection.
		shadowOf(network).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Every shown text below view, in drawing order, one a line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collectTexts(view, sb);
		return sb.toString();
	}

	private static void collectTexts(View view, StringBuilder sb) {
		// An invisible or gone view is skipped along with its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so an empty label adds no blank line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth first in index order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		// getDeclaredField finds only fields declared on cls itself, private ones included, not
		// inherited ones.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		// A null receiver reads a static field.
		return field.get(null);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
