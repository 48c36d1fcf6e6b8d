/*
 * Checks rules that need no screen flow, each against CApp's shared instance. The install cases
 * set the package's versionCode to 3 and leave an article and saved styles behind, store a
 * version, then run onCreate again. They compare what initInstall kept. Other tests check that the
 * splash reuses saved styles and config while the Config row is unchanged, along with the friend
 * cache's path. They also check Article.getThumbnailUrl's URL form and argument checks, and the
 * profile row's split comment count with its red span.
 */
package cn.fennoren.hehe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.common.config.FileDefine;
import cn.fennoren.hehe.common.model.Style;
import cn.fennoren.hehe.home.controller.ContentListAdapter;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.zalrorio.capp.database.CDB;
import com.zalrorio.capp.utils.SystemTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/**
 * The rules: install bookkeeping, the saved styles, file paths, thumbnail URLs, the profile's comment
 * count.
 */
public class RulesTest extends AppHarness {

	// CApp.initInstall, run as a start does, with versionCode 3 installed

	@Test
	public void storedVersionZeroIsAFreshInstall() throws Exception {
		// Stored 0 counts as a fresh install: the database is emptied and the preferences are
		// cleared down to AppVersion 3.
		startWithStoredVersion(0);

		assertEquals(0, CDB.shareInstance().findAll(Article.class, null, false).size());
		assertEquals(Map.of("AppVersion", 3), common().getAll());
	}

	@Test
	public void aLowerStoredVersionIsAnUpgrade() throws Exception {
		// Stored 2 is below 3, so the article and styles stay and only AppVersion is raised.
		startWithStoredVersion(2);

		assertEquals(1, CDB.shareInstance().findAll(Article.class, null, false).size());
		assertEquals(Map.of("AppVersion", 3, "styles", "{\"1\":\"#123456\"}"), common().getAll());
	}

	@Test
	public void aHigherStoredVersionChangesNothing() throws Exception {
		// Stored 4 is above the installed 3, so neither the article nor the stored version is
		// touched.
		startWithStoredVersion(4);

		assertEquals(1, CDB.shareInstance().findAll(Article.class, null, false).size());
		assertEquals(Map.of("AppVersion", 4, "styles", "{\"1\":\"#123456\"}"), common().getAll());
	}

	/** Leaves an article and saved styles behind, then starts CApp again. */
	private static void startWithStoredVersion(int stored) throws Exception {
		CApp app = CApp.sharedInstance();
		// The shadow package manager's package info sets the installed versionCode, and
		// getAPPVersion must read back that 3 for the cases to mean anything.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
		assertEquals(3, SystemTool.getAPPVersion(app));
		Article article = new Article();
		article.setObjectId("local-1");
		article.setDownloadDate(new Date());
		CDB.shareInstance().save(article);
		// commit writes before returning, so onCreate reads exactly this stored version and
		// styles.
		common().edit().clear().putInt("AppVersion", stored).putString("styles", "{\"1\":\"#123456\"}").commit();

		// Running onCreate again repeats the start's install check against what was just stored.
		app.onCreate();
	}

	private static SharedPreferences common() {
		return CApp.sharedInstance().getSharedPreferences("common", 0);
	}

	// Style and StartActivity: the saved copy while the backend's Config is unchanged

	@Test
	public void stylesAndConfigComeFromTheSavedCopyWhileTheConfigRowIsUnchanged() throws Exception {
		// The first start saves the styles and config and the Config row's updatedAt.
		splashToHome();
		AVObject style1 = new AVQuery<AVObject>("Style").whereEqualTo("name", 1).find().get(0);
		style1.put("value", "#000000");
		style1.save();
		// Only the maxReport row changes; the supportAppVersion row, whose updatedAt the splash
		// saved, is untouched.
		setConfig("maxReport", "9");

		// a new process: nothing in memory
		((Map<?, ?>) getStatic(Style.class, "STYLES")).clear();
		Config.MAX_REPORT = 5;
		splashToHome();
		// The old "#4a90d9" and maxReport 2 come back, not the backend's new "#000000" and 9, so
		// the second start used the saved copy.
		assertEquals("#4a90d9", Style.getStyleValue("1"));
		assertEquals(5, Style.getStyles().size());
		assertEquals(2, Config.MAX_REPORT);
	}

	// FileDefine: a user's friend cache sits in the files folder, beside "all"

	@Test
	public void theFriendCacheIsAFileInTheFilesFolder() {
		// Two folders up from the apn cache file is the files folder; for user 5 the friend cache
		// is "5_friend_cache.dat" there.
		File root = new File(FileDefine.getApnCacheFilePath()).getParentFile().getParentFile();
		assertEquals(new File(root, "5_friend_cache.dat").getPath(), FileDefine.getFriendCacheFilePath(5));
	}

	// Article.getThumbnailUrl

	@Test
	public void thumbnailUrlChecksItsArguments() {
		Article article = new Article();
		// A missing or empty picture URL gives null before the sizes are checked, so even -1 and 0
		// pass on an empty one.
		assertNull(article.getThumbnailUrl(false, 200, 100, 80));
		article.setPictureUrl("");
		assertNull(article.getThumbnailUrl(false, -1, -1, 0));

		article.setPictureUrl("file:///pic.png");
		// false gives imageView mode 1 and true mode 2; width and height of 0 are accepted, and
		// quality runs from 1 to 100.
		assertEquals("file:///pic.png?imageView/1/w/200/h/100/q/80", article.getThumbnailUrl(false, 200, 100, 80));
		assertEquals("file:///pic.png?imageView/2/w/0/h/0/q/1", article.getThumbnailUrl(true, 0, 0, 1));
		assertEquals("file:///pic.png?imageView/1/w/1/h/1/q/100", article.getThumbnailUrl(false, 1, 1, 100));
		// A negative width or height, or a quality of 0 or 101, throws.
		assertThrows(IllegalArgumentException.class, () -> article.getThumbnailUrl(false, -1, 100, 80));
		assertThrows(IllegalArgumentException.class, () -> article.getThumbnailUrl(false, 200, -1, 80));
		assertThrows(IllegalArgumentException.class, () -> article.getThumbnailUrl(false, 200, 100, 0));
		assertThrows(IllegalArgumentException.class, () -> article.getThumbnailUrl(false, 200, 100, 101));
	}

	// ContentListAdapter in profile mode: the old count, "+", and the new count in text_red

	@Test
	public void profileCountShowsOldPlusNewWithTheNewPartInRed() {
		// The articles use style 1, so its colour is set before the rows are built.
		Style.setStyle("1", "#4a90d9");
		ArrayList<Article> articles = new ArrayList<>();
		// The count shown is the old count, count minus new, then "+" and the new count. For
		// example, 10 with 3 new shows "7+3" with "+3" red, and 100 with 95 new shows "5+95".
		articles.add(commented(10, 3));
		articles.add(commented(100, 95));
		// With no new comments only the count, "4", shows, with no red span and the comment button
		// gone.
		articles.add(commented(4, 0));
		ContentListAdapter adapter = new ContentListAdapter(articles);
		adapter.setAsMyProfile(true);
		FrameLayout parent = new FrameLayout(CApp.sharedInstance());
		int red = CApp.sharedInstance().getResources().getColor(R.color.text_red);

		assertCount(adapter.getView(0, null, parent), "7+3", 1, red);
		assertCount(adapter.getView(1, null, parent), "5+95", 1, red);
		View plain = adapter.getView(2, null, parent);
		assertCount(plain, "4", -1, red);
		assertEquals(View.GONE, plain.findViewById(R.id.btn_comment).getVisibility());
	}

	private static Article commented(long count, long newCount) {
		Article article = new Article();
		article.setContent("呵呵");
		article.setStyle(1);
		article.setCommentCount(count);
		article.setNewCommentCount(newCount);
		return article;
	}

	/** The count's text, and the one red span from redFrom to its end (none when redFrom < 0). */
	private static void assertCount(View row, String text, int redFrom, int red) {
		CharSequence shown = ((TextView) row.findViewById(R.id.comment_count)).getText();
		assertEquals(text, shown.toString());
		// A plain String has no spans, so it counts as none.
		ForegroundColorSpan[] spans = shown instanceof Spanned
				? ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class)
				: new ForegroundColorSpan[0];
		if (redFrom < 0) {
			assertEquals(0, spans.length);
			return;
		}
		assertEquals(1, spans.length);
		assertEquals(red, spans[0].getForegroundColor());
		// The span must cover exactly the text from redFrom to the end, such as "+3" of "7+3".
		assertEquals(text.substring(redFrom),
				shown.subSequence(((Spanned) shown).getSpanStart(spans[0]), ((Spanned) shown).getSpanEnd(spans[0]))
						.toString());
	}
}
