/*
 * Checks CApp's start and the splash's path to home against the test backend. The first test
 * checks three things: the Application is the shared instance and the library context, CBitmap
 * exists, and CDB stores and reads back an Article. The splash tests seed Config rows through
 * setConfig or configRow and let StartActivity run. They then check either the Intent it starts
 * plus the values it copies into Config, Style and the "common" preferences, or the single toast
 * it shows when the config can't be read or the app is too old.
 */
package cn.fennoren.hehe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.common.model.Style;
import cn.fennoren.hehe.home.controller.HomeActivity;

import com.alibaba.fastjson.JSON;
import com.zalrorio.capp.CConfig;
import com.zalrorio.capp.CLibrary;
import com.zalrorio.capp.bitmap.CBitmap;
import com.zalrorio.capp.database.CDB;
import com.zalrorio.capp.utils.PreferenceHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** CApp's start and the splash (StartActivity), its way to the home screen and its errors. */
public class LaunchTest extends AppHarness {

	@Test
	public void appStartsLibraryAndDatabase() throws Exception {
		CApp app = (CApp) RuntimeEnvironment.getApplication();
		assertSame(app, CApp.sharedInstance());
		assertSame(app, CLibrary.getApplicationContext());
		assertNotNull(CBitmap.instance());

		// An article saved through CDB must come back with the same content and the same Date of
		// 1000 ms; with one row stored, findAll's order has no effect here.
		Article article = new Article();
		article.setObjectId("local-1");
		article.setContent("存在本地");
		article.setDownloadDate(new Date(1000));
		CDB.shareInstance().save(article);
		List<Article> stored = CDB.shareInstance().findAll(Article.class, "downloadDate", false);
		assertEquals(1, stored.size());
		assertEquals("存在本地", stored.get(0).getContent());
		assertEquals(new Date(1000), stored.get(0).getDownloadDate());
	}

	@Test
	public void splashLoadsConfigAndStylesFromTheBackendThenOpensHome() throws Exception {
		setConfig("textMax", "100");
		// The splash stores this row's updatedAt in the "common" preferences, formatted with
		// CConfig.SIMPLE_DATE_FORMAT; the assertions below compare against it.
		Date configUpdatedAt = configRow("supportAppVersion").getUpdatedAt();

		Intent intent = splashToHome();

		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(100, Config.ARTICLE_TEXT_MAX_LENGTH);
		// Nothing in this test sets maxReport, so 2 is the backend's value as seeded, copied into
		// Config and the preferences alike.
		assertEquals(2, Config.MAX_REPORT);
		// The backend holds five styles; names 1 and 5 are checked in memory, name 2 in the saved
		// JSON below.
		assertEquals(5, Style.getStyles().size());
		assertEquals("#4a90d9", Style.getStyleValue("1"));
		assertEquals("#d9a53f", Style.getStyleValue("5"));

		CApp app = CApp.sharedInstance();
		assertEquals(100, PreferenceHelper.readInt(app, "common", "textMax"));
		assertEquals(2, PreferenceHelper.readInt(app, "common", "maxReport"));
		assertEquals(CConfig.SIMPLE_DATE_FORMAT.format(configUpdatedAt),
				PreferenceHelper.readString(app, "common", "updatedAt"));
		// The styles are also kept as one JSON object of name to colour, which lets a later start
		// use them while the Config row is unchanged.
		Map<String, Object> saved = JSON.parseObject(PreferenceHelper.readString(app, "common", "styles"));
		assertEquals(5, saved.size());
		assertEquals("#e0795a", saved.get("2"));

		HomeActivity home = open(HomeActivity.class, intent);
		assertNotNull(home.findViewById(R.id.content_list));
	}

	@Test
	public void aStartThatCannotFetchTheConfigFetchesItOnTheNextStart() throws Exception {
		setConfig("textMax", "100");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
		// Only create has run, so the splash's request fails with the backend offline, and
		// init_error is the tip.
		setOnline(false); // once the supported version is asked for
		assertEquals(start.getString(R.string.init_error), waitFor("a tip", () -> ShadowToast.getTextOfLatestToast()));
		// 140 is the length Config keeps when no fetched value replaced it; the 100 set above only
		// arrives on the next successful start.
		assertEquals(140, Config.ARTICLE_TEXT_MAX_LENGTH);

		setOnline(true);
		splashToHome();
		assertEquals(100, Config.ARTICLE_TEXT_MAX_LENGTH);
	}

	@Test
	public void withoutSupportAppVersionRowTheSplashTipsInitErrorAndStays() throws Exception {
		configRow("supportAppVersion").delete();

		assertTipAndNoHome(R.string.init_error);
	}

	@Test
	public void anAppOlderThanSupportAppVersionTipsOutdatedAndStays() throws Exception {
		setConfig("supportAppVersion", "2");

		assertTipAndNoHome(R.string.app_outdate);
	}

	/**
	 * Runs a full splash and reads its tip, then moves the clock 3000 ms: still one toast and no
	 * started activity means the splash neither retries nor goes on to home after the error.
	 */
	private static void assertTipAndNoHome(int tip) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		String shown = waitFor("a tip", () -> ShadowToast.getTextOfLatestToast());
		assertEquals(start.getString(tip), shown);
		advance(3000);
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
