/*
 * Checks PreviewActivity for a picture article and for a text article. Each is opened with the
 * intent the home feed starts when the article's row is tapped. A picture article shows a loading
 * view until its image is set, then hides it along with the text view, and a tap on the picture
 * closes the activity. A text article shows only its text.
 */
package cn.fennoren.hehe.home.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.model.LikeTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PreviewActivityTest extends AppHarness {

	/**
	 * Starts home, waits for all 6 feed items, and taps the row that LikeTest.row finds for
	 * articleId. It returns the started intent after checking that it targets PreviewActivity.
	 */
	private static Intent tap(String articleId) {
		HomeActivity home = startApp(HomeActivity.class);
		ListView list = home.findViewById(R.id.content_list);
		waitFor("the feed", () -> list.getCount() == 6);
		View row = LikeTest.row(list, articleId);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void showsThePictureOnceLoadedAndATapCloses() {
		// The activity is only created here, so the loading view is checked before start and
		// resume run.
		ActivityController<PreviewActivity> controller =
				Robolectric.buildActivity(PreviewActivity.class, tap("5460b2d0e4b0a1b2c3d40011")).create();
		PreviewActivity preview = controller.get();
		View loading = preview.findViewById(R.id.loading);
		ImageView picture = preview.findViewById(R.id.contentPicture);
		assertEquals(View.VISIBLE, loading.getVisibility());
		controller.start().resume().visible();
		waitFor("the picture", () -> loading.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		assertEquals(View.GONE, preview.findViewById(R.id.contentText).getVisibility());

		picture.performClick();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void showsTheTextOfATextArticle() {
		PreviewActivity preview = open(PreviewActivity.class, tap("5460b2d0e4b0a1b2c3d40015"));
		TextView text = preview.findViewById(R.id.contentText);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("周末去爬山，有人一起吗？", text.getText().toString());
		assertEquals(View.GONE, preview.findViewById(R.id.contentPicture).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.loading).getVisibility());
	}
}
