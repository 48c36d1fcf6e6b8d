/*
 * Tests that UserHelper.showAvatar picks the right avatar URL for each user and size, and that an
 * AvatarView always ends up holding a bitmap. The first test writes four tiny PNGs under the app's
 * files folder so that their file: URIs can be loaded. The show helper then inflates a fresh
 * header view for each case, shows the avatar, and waits until the expected URI appears in
 * CBitmap's memory cache. Private view state is read by reflection.
 */
package cn.fennoren.hehe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.common.view.AvatarView;
import cn.fennoren.hehe.user.model.User;

import com.zalrorio.capp.bitmap.CBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UserHelperTest extends AppHarness {

	/** At the default mdpi: WeChat "/0" becomes "/96" for HD and "/46" for mini. */
	@Test
	public void avatarUrlIsRewrittenForSizeOrDefaults() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// The relative names match the URLs asserted below. Each one needs a real, decodable file
		// behind it.
		for (String name : new String[] { "wx/96", "wx/46", "wb/180/a.png", "wb/50/a.png" }) {
			File file = new File(dir, name);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// A 4×4 ARGB image compressed as PNG at quality 100 is the smallest input that
				// still decodes as a bitmap.
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		String base = Uri.fromFile(dir).toString();
		User user = new User();
		user.setAvatarWeibo(base + "/wb/180/a.png");
		// For a Weibo-only user, the non-HD case expects the "180" path segment to become "50". HD
		// keeps the URL as given.
		show(user, false, base + "/wb/50/a.png");
		show(user, true, base + "/wb/180/a.png");
		// Once a Weixin URL ending in "/0" is set, it takes precedence over the Weibo one for both
		// sizes.
		user.setAvatarWeixin(base + "/wx/0");
		show(user, true, base + "/wx/96");
		show(user, false, base + "/wx/46");

		// A user with no avatar URL passes null, which skips both cache checks. The view must
		// still hold a fallback bitmap.
		AvatarView view = show(new User(), false, null);
		Field avatar = AvatarView.class.getDeclaredField("mAvatarBitmap");
		avatar.setAccessible(true);
		assertNotNull(avatar.get(view));
	}

	/** Made in code, or given a picture background, the avatar view takes the picture's width. */
	@Test
	public void anAvatarViewWithoutLayoutWidthTakesThePicturesWidth() throws Exception {
		Field avatar = AvatarView.class.getDeclaredField("mAvatarBitmap");
		avatar.setAccessible(true);
		AvatarView made = new AvatarView(RuntimeEnvironment.getApplication());
		made.setAvatar(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
		assertEquals(24, ((Bitmap) avatar.get(made)).getWidth());

		AttributeSet background = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.background, "@drawable/ic_launcher").build();
		AvatarView inflated = new AvatarView(RuntimeEnvironment.getApplication(), background);
		assertNotNull(avatar.get(inflated));
	}

	private static AvatarView show(User user, boolean hd, String loaded) {
		// The view is inflated with a null parent and never attached, so only avatar loading is
		// exercised.
		AvatarView view = LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.profile_list_header, null).findViewById(R.id.avatar);
		if (loaded != null) {
			// The expected URI must be absent before the call, so a cache hit afterwards proves
			// this call loaded it. For that reason the four cases use distinct URIs.
			assertNull(CBitmap.instance().getBitmapFromMC(loaded));
		}
		UserHelper.showAvatar(view, user, hd);
		if (loaded != null) {
			waitFor(loaded, () -> CBitmap.instance().getBitmapFromMC(loaded));
		}
		return view;
	}
}
