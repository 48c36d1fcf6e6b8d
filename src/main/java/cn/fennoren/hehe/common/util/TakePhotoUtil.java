/*
 * Produces intents for capturing a photo into a fixed temp JPEG or picking one from the gallery,
 * and saves bitmaps into the device's camera folder. The capture flow calls getTempJpegFile, whose
 * file URI is handed to the camera as EXTRA_OUTPUT; the crop file sits in the same directory and
 * is only located or deleted here, never written. Both intent builders return null unless external
 * storage is mounted, so callers must check before starting an activity. Saving first goes through
 * MediaStore and resolves the returned content URI back to a file path, falling back to a direct
 * JPEG write when that fails.
 */
package cn.fennoren.hehe.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import cn.fennoren.hehe.CApp;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Builds camera and gallery intents and manages the fixed temp files under "<external
 * storage>/fennoren/hehe". The three request codes are distinct so onActivityResult can tell the
 * flows apart.
 */
public class TakePhotoUtil {
	private final static String TAG = "TakePhotoUtil";
	public static final int PHOTO_PICKED_FROM_GALLARY = 3020;
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_PICKED_WITH_DATA = 3021;

	private Context mContext;
	private int mIconSize = 128;
	private int mIconSizeWidth = 0;
	private int mIconSizeHeight = 0;
	/**
	 * Both temp names are fixed, so every instance shares the same two files and each capture
	 * overwrites the last.
	 */
	private String fileName = ".temp2.jpg";
	private String fileNameCrop = ".temp2_crop.jpg";

	public TakePhotoUtil(Context context) {
		mContext = context;
	}

	public TakePhotoUtil(Context context, int size) {
		mContext = context;
		mIconSize = size;
	}

	public TakePhotoUtil(Context context, int sizeWidth, int sizeHeight) {
		mContext = context;
		mIconSizeWidth = sizeWidth;
		mIconSizeHeight = sizeHeight;
	}

	public Intent takePhoto() {
		Intent takeOrPick = null;
		// Null is returned when storage is not mounted; when only the temp file cannot be made,
		// the camera intent is still returned but without EXTRA_OUTPUT.
		if (checkSDCard()) {
			takeOrPick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File tempFile = getTempJpegFile();
			if (tempFile != null) {
				if (tempFile.exists() && tempFile.canWrite()) {
					tempFile.deleteOnExit();
				}
				// With EXTRA_OUTPUT set, the camera app writes the full-size image to this file
				// instead of returning it in the result intent.
				Uri uri = Uri.fromFile(tempFile);
				if (uri != null) {
					Log.d("photo", uri.toString());
					takeOrPick.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}
			}
		}
		return takeOrPick;
	}

	public Intent getPhotoPickIntent() {
		Intent pickIntent = null;
		if (checkSDCard()) {
			// Before KitKat a generic GET_CONTENT request is used; from KitKat on, ACTION_PICK
			// targets the external images collection directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
				pickIntent.setType("image/*");
			} else {
				pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pickIntent.setType("image/*");
			}
		}
		return pickIntent;
	}

	public static Uri getURIFromIntent(Context context, Intent intent) {
		Uri uri = null;
		// Either branch returns the intent's data URI, which is null when the result carries no
		// data.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			uri = intent.getData();
		} else {
			uri = intent.getData();
		}
		return uri;
	}

	public File getTempJpegFile() {
		final File file = new File(Environment.getExternalStorageDirectory() + "/fennoren/hehe", fileName);
		// Null comes back only when the directory is missing and cannot be created; the file
		// itself need not exist, since its path is what is returned.
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			return null;
		}

		// If an image already at this path reads a non-zero rotation, it is decoded at half
		// resolution (inSampleSize 2, so 4000x3000 becomes 2000x1500), rotated and rewritten at
		// quality 90 before the path is returned.
		int degree = ImageUtils.readPictureDegree(file.getAbsolutePath());

		if (degree != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (bitmap != null) {
				bitmap = ImageUtils.rotateBitmap(degree, bitmap);
			}

			if (bitmap != null) {
				ImageUtils.saveBitmapTo(file.getAbsolutePath(), 90, bitmap);
			}

		}

		return file;
	}

	public void deleteTempJpegFile() {
		final File file = new File(Environment.getExternalStorageDirectory() + "/fennoren/hehe", fileName);
		// Deleting a file that does not exist just returns false, which is ignored.
		file.delete();
	}

	public void deleteTempCropJpegFile() {
		final File file = new File(Environment.getExternalStorageDirectory() + "/fennoren/hehe", fileNameCrop);
		file.delete();
	}

	public File getTempCropJpegFile() {
		final File file = new File(Environment.getExternalStorageDirectory() + "/fennoren/hehe", fileNameCrop);
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			return null;
		}
		return file;
	}

	/**
	 * 检查sd卡存在状态
	 * 
	 * @return true 存在
	 */
	private boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getExportImagePath(String exportType) {
		// An uncreatable camera directory yields an empty string from getSysCameraDirPath, so this
		// method also returns an empty string rather than a root-relative path.
		String path = getSysCameraDirPath();
		if (path != null && path.length() > 0) {
			// For exportType "jpg" this gives "<camera dir>mmexport<current millis>.jpg"; the
			// directory already ends in a slash.
			return path + String.format("%s%d.%s", "mmexport", System.currentTimeMillis(), exportType);
		}
		return "";
	}

	public static void refreshMediaScanner(String path, Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
		Log.d(TAG, String.format("refreshing media scanner on path=%s", path));
	}

	@SuppressLint("NewApi")
	public static String getSysCameraDirPath() {
		String dstPath = "";
		// From Froyo on the public DCIM directory is used; earlier versions build DCIM under the
		// storage root by hand, and both leave a trailing slash before "Camera/".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			dstPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			dstPath += "/";
		} else {
			dstPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			dstPath += "/DCIM/";
		}

		dstPath = dstPath + "Camera/";
		File file = new File(dstPath);
		// The directory must exist or be creatable; otherwise an empty string signals failure.
		if (file.exists() || file.mkdirs()) {
			return dstPath;
		}
		return "";
	}

	public static String saveImageToCamera(Bitmap bitmap) {
		String path = null;
		if (bitmap == null) {
			return path;
		}
		try {
			// insertImage stores the bitmap under a title from the uptime clock and returns a
			// content URI string; any exception, or a path that cannot be resolved, drops through
			// to the file fallback.
			String uriStr = MediaStore.Images.Media.insertImage(CApp.sharedInstance().getContentResolver(), bitmap, String.valueOf(SystemClock.uptimeMillis()), "");
			path = getAbsoluteImagePath(Uri.parse(uriStr));
			if (path != null) {
				refreshMediaScanner(path, CApp.sharedInstance());
				return path;
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
		}
		// Fallback writes the bitmap as a quality-100 JPEG into the camera folder; a failed file
		// creation or any error while writing yields null.
		path = getExportImagePath("jpg");
		try {
			File file = new File(path);
			if (file != null && FileUtil.checkAndCreadFile(file)) {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

				// refresh system
				refreshMediaScanner(path, CApp.sharedInstance());
			} else {
				path = null;
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
			path = null;
		}
		return path;
	}

	public static String getAbsoluteImagePath(Uri uri) {
		String imagePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Only the DATA column is requested; the result is null when there is no cursor or no row,
		// or when an IllegalArgumentException from the column lookup is caught.
		SafeContentResolver resolver = new SafeContentResolver(CApp.sharedInstance());
		SafeCursor cursor = resolver.query(uri, proj, null, null, null);
		try{
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(column_index);
				}
			}
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}finally{
			// Closing here runs on every path, including after the caught exception.
			if(cursor != null){
				cursor.close();
			}
		}
		return imagePath;
	}
}
