/*
 * Covers posting from PostActivity end to end against the test backend. openPost starts home,
 * signs in and taps the right top-bar button. It opens the PostActivity that home starts and
 * pauses home so it can be resumed later. pickPicture answers the gallery pick with a content URI
 * served by Gallery, which points at a PNG written into the cache folder. The tests cover text
 * with a picture shown first in the refreshed feed, over-limit and empty text refused while a
 * picture alone is accepted, and a post that failed offline going through on the next tap.
 */
package cn.fennoren.hehe.post.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.home.controller.HomeActivity;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PostActivityTest extends AppHarness {

	/** The gallery's part: one picked picture, a real PNG in the cache folder. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Every query answers the same single row whatever the URI, so the id in the picked
			// URI does not matter; pickPicture writes the file itself.
			File file = new File(getContext().getCacheDir(), "sky.png");
			MatrixCursor cursor = new MatrixCursor(new String[] {
					MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME });
			cursor.addRow(new Object[] { file.getPath(), file.getName() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Set by openPost and kept so that a test can resume the same home activity after posting.
	 */
	private HomeActivity home;

	private PostActivity openPost() {
		home = startApp(HomeActivity.class);
		signInHehe();
		home.findViewById(R.id.topbar_right).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing home here lets the test call onResume on it later, which the first test relies
		// on to bring the new post into the feed.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		return open(PostActivity.class, intent);
	}

	private static void pickPicture(PostActivity post) throws Exception {
		// The file must exist before the pick result is delivered, because the row Gallery returns
		// names this path.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(post.getCacheDir(), "sky.png"));
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		post.findViewById(R.id.add_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Delivers the gallery's answer as if the picker had returned; the picture view must then
		// be visible.
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/7")));
		assertEquals(View.VISIBLE, post.findViewById(R.id.picture).getVisibility());
	}

	@Test
	public void postsTextAndPictureAndFeedShowsItFirst() throws Exception {
		PostActivity post = openPost();
		pickPicture(post);
		((TextView) post.findViewById(R.id.content)).setText("山顶的风");
		post.findViewById(R.id.topbar_right).performClick();
		waitFor("the post", post::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		List<AVObject> found = new AVQuery<AVObject>("Article").whereEqualTo("content", "山顶的风").find();
		assertEquals(1, found.size());
		assertEquals(AVUser.getCurrentUser().getObjectId(), found.get(0).getAVObject("author").getObjectId());
		String url = found.get(0).getAVFile("picture").getUrl();
		// The stored file's URL must end with the picked name, and its path must point at a
		// non-empty file.
		assertTrue(url, url.endsWith("sky.png") && new File(Uri.parse(url).getPath()).length() > 0);

		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		ListView list = home.findViewById(R.id.content_list);
		waitFor("the post first in the feed", () -> {
			advance(20);
			// The feed text must begin with the new post's content followed by 0.
			return texts(list).startsWith("山顶的风\n0\n");
		});
	}

	@Test
	public void overLimitAndEmptyPostsAreRefusedButAPictureAloneGoes() throws Exception {
		PostActivity post = openPost();
		TextView content = post.findViewById(R.id.content);
		TextView tips = post.findViewById(R.id.content_tips);
		// Builds 145 copies of one character; the tip shows -5, which means the limit is 140,
		// since 140 - 145 = -5.
		content.setText(new String(new char[145]).replace('\0', '呵'));
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals("-5", tips.getText().toString());
		post.findViewById(R.id.topbar_right).performClick();
		assertEquals("内容超出字数限制", ShadowToast.getTextOfLatestToast());

		content.setText("");
		assertEquals(View.GONE, tips.getVisibility());
		post.findViewById(R.id.topbar_right).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		// Neither refused tap reached the backend, so the Article count is still 5.
		assertEquals(5, new AVQuery<AVObject>("Article").find().size());

		pickPicture(post);
		post.findViewById(R.id.topbar_right).performClick();
		waitFor("the picture-only post", post::isFinishing);
		assertEquals(6, new AVQuery<AVObject>("Article").find().size());
	}

	@Test
	public void aPostThatFailsStaysShownAndGoesOnTheNextTap() throws Exception {
		PostActivity post = openPost();
		pickPicture(post);
		// With the backend offline the tap must fail, leave the activity open and keep the
		// picture's bitmap usable, so the same tap can be repeated once back online.
		setOnline(false);
		post.findViewById(R.id.topbar_right).performClick();
		waitFor("the failure", () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		ImageView picture = post.findViewById(R.id.picture);
		assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
		assertFalse(post.isFinishing());

		setOnline(true);
		post.findViewById(R.id.topbar_right).performClick();
		waitFor("the post", post::isFinishing);
		// Six articles means the failed attempt stored nothing and the retry stored one.
		assertEquals(6, new AVQuery<AVObject>("Article").find().size());
	}
}
