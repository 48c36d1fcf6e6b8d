package cn.fennoren.hehe.common.util;

import android.os.Environment;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.common.config.FileDefine;

import com.zalrorio.capp.socket.RC4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileUtil {
	/**
	 * The key that writeSDFileEncrpte enciphers with.
	 */
	private static final String FILE_KEY = "fennoren_hehe_log";

	public static void createPath(String path) {
		new File(path).mkdirs();
	}

	public static void createDir(String dir) {
		new File(dir).mkdirs();
	}

	/**
	 * For example "voicemsg" gives "<files dir>/voicemsg".
	 */
	public static String getDataFilesPath(String name) {
		return CApp.sharedInstance().getFilesDir().getPath() + "/" + name;
	}

	/**
	 * For example "log" gives "<external storage>/fennoren/hehe/log/", made when missing.
	 */
	public static String getRootSubDirPath(String name) {
		String path = Environment.getExternalStorageDirectory().getPath() + "/" + FileDefine.FILE_DIR + "/"
				+ name + "/";
		createPath(path);
		return path;
	}

	public static void writeSDFile(File file, byte[] data, boolean append) throws IOException {
		checkAndCreadFile(file);
		FileOutputStream out = new FileOutputStream(file, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes as writeSDFile does, with the bytes enciphered by RC4 under FILE_KEY.
	 */
	public static void writeSDFileEncrpte(File file, byte[] data, boolean append) throws IOException {
		new RC4(FILE_KEY).crypt(ByteBuffer.wrap(data), 0, data.length);
		writeSDFile(file, data, append);
	}

	/**
	 * Makes the file and its folders when missing; true when it exists afterwards.
	 */
	public static boolean checkAndCreadFile(File file) {
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.exists();
	}
}
