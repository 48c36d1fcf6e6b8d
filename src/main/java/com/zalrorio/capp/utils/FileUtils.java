/*
 * Gives a named folder under external storage, creating it and any missing parents.
 */
package com.zalrorio.capp.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/** The folder under external storage, made when missing. */
	@SuppressWarnings("deprecation")
	public static File getSaveFolder(String folderName) {
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		// The result is ignored; mkdirs also returns false when the folder already exists.
		folder.mkdirs();
		return folder;
	}
}
