/*
 * Logs to logcat and appends to text files under a folder on external storage. Every output path
 * is gated by the static enable flag, and file writes also need writeToSD. The show methods derive
 * the logcat tag from a stack frame whose index is held in the shared static move: callers set it
 * just before calling show, and show resets it to 1. Entries go through record, write or
 * saveStringToFile to save, which puts the newest text first and keeps only a bounded amount of
 * the older content.
 */
package com.zalrorio.capp.log;

import android.util.Log;

import com.zalrorio.capp.CConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志输出模块<br>
 * 1.支持设置全局输出开关<br>
 * 2.支持输出类型筛选<br>
 * 3.DEBUG版本支持保存到本地文件(支持设置最大保存容量)<br>
 * 4.支持显示当前调用方的SOURCE信息(支持设置自定义跳转PACKAGE名称)<br>
 * 5.控制台输出信息可双击跳转,保存到本地文件用于多线程时会出现写入混乱<br>
 * 6.只需检查CONFIG常量DEBUG的布尔值,即可确定是否为调试模式<br>
 * 
 */
public class CLog {

	/**
	 * HH is the 24-hour hour field.
	 */
	private static final String FORMATSTR = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 默认输出TAG名
	 */
	private static String TAG = "CLog";

	/**
	 * DEBUG时才打印调试LOG
	 */
	private static boolean enable = CConfig.DEBUG;

	/**
	 * 默认写到SD卡中
	 */
	private static boolean writeToSD = true;

	/**
	 * 显示DEBUG版数据库操作信息
	 */
	private static boolean showDBInfo = true;

	/**
	 * 显示DEBUG版SOCKET操作信息
	 */
	private static boolean showSocketInfo = true;

	/**
	 * 显示CLOG信息
	 */
	private static boolean showCLogInfo = true;

	/**
	 * 决定是否输出至LOGCAT
	 */
	private static boolean isShowToLogCat = true;

	/**
	 * 默认包名
	 */
	private static String packageName = "com.zalrorio.CLibrary";

	/**
	 * 存储文本最大容量
	 */
	private static int maxSize = 1000;
	/**
	 * 调试信息保存文件夹
	 */
	private static File folder = new File("/sdcard/"
			+ CLog.class.getSimpleName());

	/**
	 * 存储文件保存路径
	 */
	private static File save = new File(folder.getPath() + "//SaveString.txt");

	/**
	 * 日志保存路径
	 */
	private static File log = new File(folder.getPath() + "//Log.txt");

	/**
	 * 临时文件保存路径
	 */
	private static File temp = new File(folder.getPath() + "//Temp.txt");

	/**
	 * 确定调用者在调用栈中的位置 NomalShow--1 RecordAndShow--2
	 */
	private static int move = 1;

	/**
	 * LOG信息类型
	 * 
	 * 
	 */
	public static enum CLogType {
		// 详细,调试,信息,警告,错误,数据库,SOCKET
		V(2), D(3), I(4), W(5), E(6), DB(7), SOCKET(8);

		/**
		 * V through E carry the android.util.Log priority numbers (VERBOSE 2 to ERROR 6); the show
		 * methods switch on the constant itself, not on this value.
		 */
		private int value = 0;

		private CLogType(int value) {

			this.value = value;
		}

		public int getValue() {

			return value;
		}
	}

	/**
	 * 以INFO级别显示,仅DEBUG模式下有效
	 * 
	 * @param infos
	 */
	public static void show(Object infos) {

		if (enable) {
			// Index 2 skips both show methods, so the tag names the caller.
			move = 2;
			// A null message becomes an empty string, so toString in the two-argument show cannot
			// fail.
			if (infos == null) {
				infos = "";
			}
			show(CLogType.I, infos.toString());
		}
	}

	/**
	 * 输入LOG信息,仅DEBUG模式下有效
	 * 
	 * @param logType
	 *            LOG类型
	 * @param infos
	 *            信息内容
	 */
	public static void show(CLogType logType, Object infos) {

		/** 写入LOG */
		if (enable && isShowToLogCat) {
			/** DEBUG时 数据库输出为INFO级别 */
			if (logType == CLogType.DB) {
				// DB and SOCKET output can each be switched off on its own; otherwise it is logged
				// at INFO level, so neither reaches the switch below.
				if (!showDBInfo) {
					return;
				}
				logType = CLogType.I;
			} else if (logType == CLogType.SOCKET) {
				if (!showSocketInfo) {
					return;
				}
				/** DEBUG时 SOCKET输出为INFO级别 */
				logType = CLogType.I;
			}

			/** 调用CALLEE信息 */
			StackTraceElement ste = new Exception().getStackTrace()[move];
			// Resetting here means a direct call to this method, without a preceding move
			// assignment, takes frame 1, the method that called show.
			move = 1;
			String TAG = CLog.TAG;
			if (ste.getFileName() != null) {
				TAG = ste.getMethodName() + ":" + ste.getLineNumber() + "_"
						+ ste.getFileName().substring(0, ste.getFileName().indexOf("."));
			}

			switch (logType) {
				case V :
					// int v(String tag, String message);
					Log.v(TAG, infos.toString());
					break;
				case D :
					// int d(String tag, String message);
					Log.d(TAG, infos.toString());
					break;
				case I :
					// int i(String tag, String message);
					Log.i(TAG, infos.toString());
					break;
				case W :
					// int w(String tag, String message);
					Log.w(TAG, infos.toString());
					break;
				case E :
					// int e(String tag, String message);
					Log.e(TAG, infos.toString());
					break;
			}
		}
	}

	/**
	 * @param tag
	 *            设定调试TAG字行
	 * @param infos
	 *            信息字行
	 */
	public static void d(String tag, Object infos) {

		if (enable) {
			// These tagged variants use the given tag as is, with no stack lookup and no file
			// output.
			Log.d(tag, infos.toString());
		}
	}

	/**
	 * @param tag
	 *            设定调试TAG字行
	 * @param infos
	 *            信息字行
	 */
	public static void e(String tag, Object infos) {

		if (enable) {
			Log.e(tag, infos.toString());
		}
	}

	/**
	 * @param tag
	 *            设定调试TAG字行
	 * @param infos
	 *            信息字行
	 */
	public static void v(String tag, Object infos) {

		if (enable) {
			Log.v(tag, infos.toString());
		}
	}

	/**
	 * @param tag
	 *            设定调试TAG字行
	 * @param infos
	 *            信息字行
	 */
	public static void w(String tag, Object infos) {

		if (enable) {
			Log.w(tag, infos.toString());
		}
	}

	/**
	 * @param tag
	 *            设定调试TAG字行
	 * @param infos
	 *            信息字行
	 */
	public static void i(String tag, Object infos) {

		if (enable) {
			if (infos == null) {
				// Unlike d, e, v and w, a null message here is logged as the text "null".
				Log.i(tag, "null");
			} else {
				Log.i(tag, infos.toString());
			}
		}
	}

	/**
	 * 以LOG模式显示并保存信息
	 * 
	 * @param infos
	 */
	public static void record(Object infos) {

		move = 2;
		// A null message is recorded as an empty string, as show does.
		if (infos == null) {
			infos = "";
		}
		// Frame 2 inside show is the caller of record, because record sets move to 2 first.
		show(CLogType.D, infos.toString());
		saveInfoToLog(infos.toString(), false);
	}

	/**
	 * 异常处理
	 * 
	 * @param e
	 *            异常
	 */
	public static void handleException(Exception e) {

		e.printStackTrace();
	}

	/**
	 * 显示并保存LOG(仅调试)
	 * 
	 * @param type
	 *            日志信息类型
	 * @param infos
	 *            信息
	 */
	public static void record(CLogType type, Object infos) {

		move = 2;
		if (infos == null) {
			infos = "";
		}
		show(type, infos.toString());
		// Only the E type marks the saved line as an error; every other type is saved as [Infos].
		saveInfoToLog(infos.toString(), (type == CLogType.E));
	}

	/**
	 * 保存LOG(仅调试)
	 * 
	 * @param infos
	 *            信息
	 * @param isError
	 *            isError
	 */
	public static void write(Object infos, boolean isError) {

		// Nothing is checked here; save itself does nothing and returns true unless both writeToSD
		// and enable are set.
		saveInfoToLog(infos.toString(), isError);
	}

	/**
	 * 保存信息至本地文件
	 * 
	 * @param infos
	 *            信息
	 * @param isError
	 *            错误
	 * @return 是否成功
	 */
	private static boolean saveInfoToLog(String infos, boolean isError) {

		// 获取当前时间
		DateFormat sdf = new SimpleDateFormat(FORMATSTR);
		String t = sdf.format(new Date());

		// The prefix is the 19-character timestamp plus an 11-character label, two spaces, [Error]
		// or [Infos], and two spaces.
		String element = t + (isError ? "  [Error]" + "  " : "  [Infos]"
				+ "  ")
				+ infos;
		return save(log, element);
	}

	/**
	 * 保存字符串至本地文件
	 * 
	 * @param toSave
	 *            加入保存的字符串
	 * @return 是否成功
	 */
	public static boolean saveStringToFile(String toSave) {

		if (enable) {
			// 获取当前时间
			DateFormat sdf = new SimpleDateFormat(FORMATSTR);
			String t = sdf.format(new Date());

			// 调用者
			// Index 1 is the frame that called saveStringToFile.
			StackTraceElement ste = new Exception().getStackTrace()[1];
			String caller = (ste.getFileName() == null)
					? ""
					: "\nCaller:\n"
							+ ste.getFileName().substring(0,
									ste.getFileName().indexOf("."))
							+ "_"
							+ ste.getMethodName()
							+ ":"
							+ ste.getLineNumber();

			String toSaveStr = "\n-------------------- " + t
					+ " --------------------" + caller
					+ "\nString:\n" + toSave
					+ "\n--------------------------   End   --------------------------";

			return save(save, toSaveStr);
		}

		return false;
	}

	/**
	 * 取调用者调用栈信息
	 * 
	 * @return 调用者信息
	 */
	public static String showCallerInfo() {

		if (!enable) {
			return "";
		} else {
			// Frame 0 is this method and frame 1 its caller, so frame 2 is the code that called
			// the method that called showCallerInfo.
			StackTraceElement ste = new Exception().getStackTrace()[2];
			String info = "";
			move = 2;
			// The label depends on whether the class name contains packageName anywhere, not only
			// as a prefix.
			if (ste.getClassName().indexOf(packageName) != -1) {
				info = "<-Callee    ↙Caller,Double Click Goto Source";
			} else {
				info = "<-Callee    ↙Caller(Nonnative)";
			}

			show(CLogType.D, info);
			// show reset move to 1, so it is set again for the second line.
			move = 2;
			show(CLogType.D,
					("at " + ste.getClassName() + "."
							+ ste.getMethodName())
							+ ((ste.getFileName() == null)
									? "(UnKnow Source)"
									: "(" + ste.getFileName()
											+ ":" + ste.getLineNumber() + ")"));

			return ste.getClassName() + "." + ste.getMethodName();
		}
	}

	/**
	 * 将字符串写至本地运行文件f中
	 * 
	 * @param f
	 *            文件
	 * @param toSaveStr
	 *            加入保存的字符串
	 * @return 是否成功
	 */
	private static boolean save(File f, String toSaveStr) {

		if (writeToSD && enable) {
			boolean isSuccess = true;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			FileInputStream fis = null;
			BufferedInputStream bis = null;

			try {
				// The new text goes to temp first; the old file's content is then appended after
				// it and temp is renamed over f, so the newest entry ends up at the top.
				folder.mkdirs();
				// Size is counted in 1024-byte blocks. With maxSize 1000 and a new entry under 1
				// KB, the count starts at 1 and old blocks 1 to 999 are copied; block 1000 raises
				// it to 1001 and stops the copy.
				int sizeInKb = 1;
				if (f.exists()) {
					fis = new FileInputStream(f);
					bis = new BufferedInputStream(fis);
				}
				FileWriter fw = new FileWriter(temp);
				BufferedWriter bw = new BufferedWriter(fw);
				PrintWriter output = new PrintWriter(bw);

				if (f == log) {
					// Log entries indent each continuation line so that multi-line messages stay
					// grouped under their prefix.
					output.write(toSaveStr.replace("\n", "\n                              ") + "\n");
				} else {
					output.write(toSaveStr + "\n");
				}

				try {
					// 防止temp未来得及写完复制产生异常
					if (temp.exists()) {
						// The writers are closed here so that the new text is flushed to temp
						// before its length is read and before temp is reopened for appending.
						output.close();
						bw.close();
						fw.close();
					}

				} catch (Exception e) {
					if (showCLogInfo) {
						show("Exception Occur!");
					}
					isSuccess = false;
				}

				sizeInKb += (temp.length() / 1024);// 将当前存储的调试内容大小加入记录
				if (f.exists()) {
					fos = new FileOutputStream(temp, true);
					bos = new BufferedOutputStream(fos);
					byte[] b = new byte[1024];
					int len;
					while ((len = bis.read(b)) != -1) {
						sizeInKb++;// 不超过最大长度才布置复制
						if (sizeInKb > maxSize) {
							break;
						}
						bos.write(b, 0, len);
					}
				}

				// On the record path frame 0 is show, then save, saveInfoToLog and record, so
				// index 4 names the code that called record.
				move = 4;
				if (showCLogInfo) {
					show(CLogType.D, "Successfully to Save " + ((f == log)
							? "Log"
							: "String"));
				}

			} catch (Exception e) {
				move = 4;
				if (showCLogInfo) {
					show(CLogType.D, "Successfully to Save " + ((f == log)
							? "Log"
							: "String"));
				}
				// Whatever is logged here, this flag makes the method return false and skip the
				// rename.
				isSuccess = false;
			} finally {
				try {
					if (bis != null) {
						bis.close();
						fis.close();
					}
					if (bos != null) {
						bos.flush();
						bos.close();
						fos.close();
					}
				} catch (Exception e) {
					if (showCLogInfo) {
						show("Exception Occur!");
					}
					isSuccess = false;
				}
			}

			// The rename replaces f with temp; if it fails, the method returns false.
			if (isSuccess) {
				// 能成功执行到这一步说明文件句柄已经释放,直接重命名临时文件名为真正文件名
				return temp.renameTo(f);
			} else {
				return false;
			}
		} else {
			// Reports success when file writing is switched off, so callers can't tell whether
			// anything was written.
			return true;
		}
	}

	/**
	 * 递归删除所有文件
	 * 
	 * @param f
	 *            删除所有文件夹和文件
	 */
	private static void deleteFolder(File f) {
		// Deletes depth first, so each directory is empty by the time delete is called on it.
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			} else {
				deleteFolder(files[i]);
			}
		}
		f.delete();
	}

	public static boolean isEnable() {

		return enable;
	}

	public static void setEnable(boolean enable) {

		CLog.enable = enable;
		// Turning logging off also deletes the whole folder, including the saved log and string
		// files.
		if (!enable && folder.exists()) {
			deleteFolder(folder);
		}
	}

	public static int getMaxSize() {

		return maxSize;
	}

	public static void setMaxSize(int maxSize) {

		// The unit is the 1024-byte block counted in save, so the old content kept is about
		// maxSize KB at most.
		CLog.maxSize = maxSize;
	}

	public static String getPackageName() {

		return packageName;
	}

	public static void setPackageName(String packageName) {

		// showCallerInfo checks whether the caller's class name contains this text.
		CLog.packageName = packageName;
	}

}
