/*
 * Robolectric tests of the home screen against the seeded backend. The first checks that articles
 * saved locally are announced, then listed with the backend's newer ones, each row with its style
 * colour and picture. The second drags the list to trigger pull to refresh and checks the toasts
 * and item counts. The third taps the top bar and waits for the list to scroll back to the top.
 * The helpers build touch events and read the list through its adapter, leaving out the header.
 */
package cn.fennoren.hehe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.common.view.PtrListView;
import cn.fennoren.hehe.home.controller.HomeActivity;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.zalrorio.capp.database.CDB;
import com.zalrorio.event.CEventCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home feed, its pull to refresh and the top bar's scroll to the top. */
public class HomeFeedTest extends AppHarness {

	/**
	 * Contents of the five seed articles, newest first; index 4 is the oldest and the only one
	 * with a picture.
	 */
	private static final String[] SEED_NEWEST_FIRST = { "周末去爬山，有人一起吗？", "猫咪又把花盆打翻了……",
			"第一次用这个应用，呵呵。", "加班到深夜，泡面也是香的。", "今天的天空真蓝，出门走走～" };
	/**
	 * The background colour expected for each row, by the same index as SEED_NEWEST_FIRST.
	 */
	private static final String[] SEED_COLOURS = { "#d9a53f", "#9b6bc7", "#5aa469", "#e0795a", "#4a90d9" };

	@Test
	public void feedShowsLocalArticlesThenTheBackendsNewestFirstOnTheirStyleColour() throws Exception {
		// the two oldest articles were downloaded, and saved newest first, before the third was posted
		List<AVObject> seed = new AVQuery<AVObject>("Article").find();
		// The midpoint of the update times of seed.get(1) and seed.get(2) falls after the two
		// oldest and before the third; for 1000 and 3000 it is 2000.
		Date downloaded = new Date((seed.get(1).getUpdatedAt().getTime() + seed.get(2).getUpdatedAt().getTime()) / 2);
		// seed.get(1) goes in before seed.get(0), so CDB holds them newest first, as
		// SEED_NEWEST_FIRST[3] then [4].
		CDB.shareInstance().save(asArticle(seed.get(1), downloaded));
		CDB.shareInstance().save(asArticle(seed.get(0), downloaded));
		// Synchronized because the listener runs on whatever thread dispatches the event.
		List<List<String>> dispatched = Collections.synchronizedList(new ArrayList<>());
		// Registered before startApp so the first articles_updated dispatch is caught;
		// freshProcess has already removed listeners left by other tests.
		CEventCenter.registerEventListener((topic, code, arg1, obj) -> {
			List<String> contents = new ArrayList<>();
			for (Article article : (List<Article>) obj) {
				contents.add(article.getContent());
			}
			dispatched.add(contents);
		}, new String[] { "articles_updated" });

		HomeActivity home = startApp(HomeActivity.class);
		PtrListView list = home.findViewById(R.id.content_list);
		// Five items: the two local articles plus the three the backend adds.
		waitFor("the feed", () -> items(list) == 5);

		// The first dispatch carries only the two local articles, in the order CDB holds them.
		assertEquals(List.of(SEED_NEWEST_FIRST[3], SEED_NEWEST_FIRST[4]), dispatched.get(0));
		assertEquals(List.of(SEED_NEWEST_FIRST), contents(list));
		assertEquals(View.GONE, home.findViewById(R.id.progress).getVisibility());
		ImageView picture = null;
		for (int i = 0; i < 5; i++) {
			View row = row(list, i);
			// Row i shows SEED_NEWEST_FIRST[i], so its colour is SEED_COLOURS[i]; the cast
			// requires a plain colour background.
			assertEquals(Color.parseColor(SEED_COLOURS[i]), ((ColorDrawable) row.getBackground()).getColor());
			ImageView image = row.findViewById(R.id.picture);
			// Only the oldest article has a picture, and its mask shows and hides with it.
			assertEquals(i == 4 ? View.VISIBLE : View.GONE, image.getVisibility());
			assertEquals(image.getVisibility(), row.findViewById(R.id.picture_mask).getVisibility());
			if (i == 4) {
				picture = image;
			}
		}
		// An effectively final copy for the lambda below.
		ImageView thumbnail = picture;
		// The thumbnail loads asynchronously, so the wait lasts until a drawable is set, and the
		// cast requires a BitmapDrawable.
		BitmapDrawable shown = waitFor("the thumbnail", () -> (BitmapDrawable) thumbnail.getDrawable());
		assertNotNull(shown.getBitmap());
	}

	@Test
	public void pullingPastTheHeaderRefreshesWithTheNewCountThenNoMore() throws Exception {
		HomeActivity home = startApp(HomeActivity.class);
		PtrListView list = home.findViewById(R.id.content_list);
		waitFor("the feed", () -> items(list) == 5);
		int header = home.getResources().getDimensionPixelSize(R.dimen.refresh_bar_height);

		// Half the header height is not far enough to start a refresh.
		drag(list, header / 2);
		assertFalse(list.isRefreshing());

		// Lets the clock move on before the new article is saved, so its time differs from those
		// already read.
		Thread.sleep(5);
		AVObject article = new AVObject("Article");
		AVUser author = new AVUser();
		// Only a pointer to the seed user with this id is set; the user is not loaded.
		author.setObjectId("5460a1c0e4b0a1b2c3d40003");
		article.put("author", author);
		article.put("style", 2);
		article.put("content", "刚刚发的一条");
		article.save();

		// Ten pixels past the header height starts a refresh.
		drag(list, header + 10);
		assertTrue(list.isRefreshing());
		waitFor("the refresh to end", () -> !list.isRefreshing());
		assertEquals("刚刚发的一条", contents(list).get(0));
		// The new-count toast is posted with a delay, so none shows yet; advance(1000) brings it
		// due.
		assertNull(ShadowToast.getTextOfLatestToast());
		advance(1000);
		// load_list_new_count formatted with 1, for the one article the refresh brought.
		assertEquals(home.getString(R.string.load_list_new_count, 1), ShadowToast.getTextOfLatestToast());
		assertEquals(6, items(list));

		// A second refresh with nothing new keeps six items and shows load_list_nomore with no
		// delay.
		drag(list, header + 10);
		assertTrue(list.isRefreshing());
		waitFor("the refresh to end", () -> !list.isRefreshing());
		assertEquals(home.getString(R.string.load_list_nomore), ShadowToast.getTextOfLatestToast());
		assertEquals(6, items(list));
	}

	@Test
	public void aTapOnTheTopBarScrollsToTheTop() {
		HomeActivity home = startApp(HomeActivity.class);
		PtrListView list = home.findViewById(R.id.content_list);
		waitFor("the feed", () -> items(list) == 5);
		// Selecting the last item and letting 100 ms pass scrolls away from the top; a first
		// visible position above 2 proves it.
		list.setSelection(4);
		advance(100);
		assertTrue(list.getFirstVisiblePosition() > 2);

		View bar = home.findViewById(R.id.topbar);
		tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		// Up to 300 frames of 16 ms, about 4.8 s of looper time, for the smooth scroll to reach
		// position 0.
		for (int i = 0; i < 300 && list.getFirstVisiblePosition() > 0; i++) {
			advance(16);
		}
		assertEquals(0, list.getFirstVisiblePosition());
	}

	/** A finger put down near the top of the view, moved down by dy in steps and lifted. */
	private static void drag(View view, float dy) {
		// All events share one down time; each move comes 20 ms after the last, and the up comes
		// at 120 ms.
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = 20;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// With dy 100 the finger moves from y 20 through 40, 60, 80 and 100 to 120, where it
			// is lifted.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The click is posted rather than run inside the up event, so advance(0) runs the tasks
		// due now to deliver it.
		advance(0);
	}

	/**
	 * Copies a backend row into a local Article of the kind CDB saves; a row without a picture
	 * gets a null URL, and the download date is the one passed in.
	 */
	private static Article asArticle(AVObject row, Date downloaded) {
		Article article = new Article();
		article.setObjectId(row.getObjectId());
		article.setAuthorId(row.getAVObject("author").getObjectId());
		article.setContent(row.getString("content"));
		article.setStyle(row.getInt("style"));
		article.setCommentCount(row.getLong("commentCount"));
		AVFile picture = row.getAVFile("picture");
		article.setPictureUrl(picture == null ? null : picture.getUrl());
		article.setDownloadDate(downloaded);
		return article;
	}

	/** The articles in the list, the header left out. */
	private static int items(PtrListView list) {
		// The adapter counts the header view too, so it is subtracted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static List<String> contents(PtrListView list) {
		List<String> contents = new ArrayList<>();
		for (int i = 0; i < items(list); i++) {
			// Adapter positions are shifted by the header count to reach item i.
			contents.add(((Article) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getContent());
		}
		return contents;
	}

	/** The row the list shows for item i. */
	private static View row(PtrListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// A null convertView makes the adapter build a fresh row.
		return adapter.getView(i + list.getHeaderViewsCount(), null, list);
	}
}
