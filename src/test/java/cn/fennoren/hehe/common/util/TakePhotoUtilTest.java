/*
 * Checks two TakePhotoUtil paths against real files in external storage. The first writes a
 * landscape JPEG tagged with a 90-degree EXIF rotation at the temp path. It expects
 * getTempJpegFile to return that file after rewriting it upright with the tag cleared. The second
 * saves a bitmap through saveImageToCamera and checks the stored picture and the media-scanner
 * broadcast.
 */
package cn.fennoren.hehe.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.CApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;

public class TakePhotoUtilTest extends AppHarness {

	@Test
	public void theTempPictureIsTurnedUprightFromItsExifRotation() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "fennoren/hehe/.temp2.jpg");
		file.getParentFile().mkdirs();
		// The picture is 200 wide by 100 high; turned by 90 degrees it becomes 100 by 200, and the
		// checks below expect half of that, 50 by 100.
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		assertEquals(file, new TakePhotoUtil(CApp.sharedInstance()).getTempJpegFile());
		Bitmap upright = BitmapFactory.decodeFile(file.getPath());
		assertEquals(50, upright.getWidth());
		assertEquals(100, upright.getHeight());
		// The orientation must read UNDEFINED afterwards, so that a reader of the tag does not
		// turn the already turned pixels again.
		assertEquals(ExifInterface.ORIENTATION_UNDEFINED,
				new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
	}

	@Test
	public void saveImageToCameraStoresThePictureInTheMediaStoreAndScansIt() {
		String path = TakePhotoUtil.saveImageToCamera(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(40, saved.getWidth());
		assertEquals(30, saved.getHeight());
		List<Intent> broadcasts = shadowOf(CApp.sharedInstance()).getBroadcastIntents();
		// Only the latest broadcast is checked; it must be the scan request that names the saved
		// path as a file URI.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + path, scan.getDataString());
	}
}
