/*
 * Buffers tagged, levelled log lines and appends them in batches to one log file per hour, with a
 * forced path for critical lines that also copies them to a crash file. d and w flatten their
 * arguments with converArrayToString and pass them to saveLogToSdCard, which starts RecordThread
 * once; its handler then calls saveLogToFile off the caller's thread. saveLogToFile is
 * synchronized and owns the static mLogCache text, flushing it past 10 KB or when forced.
 * sLogLevel gates debug and warn output, and sStopLogTime adds a cut-off for debug only.
 */
package cn.fennoren.hehe.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateFormat;

import cn.fennoren.hehe.CApp;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;

public final class Log {

    public static final String TAG = "log";
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;
    public static final String LOG_FILE_DIR = "log";
    public static final String CRASH_FILE_DIR = "crash";
    public static final String CRASH_FILE_NAME = "pbcrash_wecall_";
    private static final String LOG_FILE_NAME = "pblog_wecall_";
    private static final int LOG_MAX_SIZE = 1024 * 1024;// 日志大小最大为1M
    private static final String KEY_CRASH = "key_crash";
    private static final String KEY_CRASH_UPLOAD_INDEX = "key_crash_upload_index";
    public static boolean sIsSaveCrash = true;
    /**
     * Levels at or above this value are written; with LEVEL_DEBUG both d and w pass.
     */
    private static int sLogLevel = LEVEL_DEBUG;
    /**
     * Zero means no cut-off; otherwise debug lines stop once the current time reaches this
     * millisecond value.
     */
    private static long sStopLogTime = 0;
    private static RecordThread mRecordThread;
    private static String mProcessName = "";
    private static int mVersionCode;
    /**
     * Serves both as the lock for starting the record thread and as the pending text buffer that
     * saveLogToFile appends to and clears.
     */
    private static StringBuilder mLogCache = new StringBuilder();
    /**
     * Month, day and hour of day (1-24), so log and crash file names change every hour.
     */
    private static final String FORMATSTR_FOR_LOG_FILE = "MMddkk";

    private static class RecordThread extends HandlerThread implements Handler.Callback {
        /**
         * Failure count shared by all instances; once it exceeds 3, after the fourth failed write,
         * every later line is dropped.
         */
        public static int excepitonTime = 0;
        private final int MSG = 1;
        private Handler mLoaderThreadHandler;

        public RecordThread(String name) {
            super(name);
        }

        public void save(String tag, String result, int level) {
            try {
                // The handler is created on first use from the thread's looper; getLooper waits
                // until the started thread has one, so start must come first.
                if (mLoaderThreadHandler == null) {
                    mLoaderThreadHandler = new Handler(getLooper(), this);
                }

                Message msg = Message.obtain();
                msg.what = MSG;
                // The tag is appended after the text, so a file line reads "...text tag:name".
                msg.obj = result + " tag:" + tag;
                msg.arg1 = level;
                mLoaderThreadHandler.sendMessage(msg);
            } catch (Exception e) {
                androidLog("gyz", e);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG:
                    String log = (String) msg.obj;
                    // Returning false here leaves the line unwritten with no retry.
                    if (log == null || excepitonTime > 3) {
                        return false;
                    }
                    try {
                        saveLogToFile(log, msg.arg1, false);
                    } catch (Exception e) {
                        androidLog("gyz", e);
                        excepitonTime++;
                    }
                    return true;
            }
            return true;
        }

    }

    /**
     * Verbose calls are accepted and discarded.
     */
    public static void v(String tag, Object... datas) {
    }

    /**
     * debug 级日志
     */
    public static void d(String tag, Object... datas) {
        if (tag == null || datas == null) {
            return;
        }

        // Same test as isDLogOpened: the level must allow debug, and either no stop time is set or
        // it has not yet passed.
        if (sLogLevel <= LEVEL_DEBUG && (sStopLogTime == 0 || System.currentTimeMillis() < sStopLogTime)) {
            saveLogToSdCard(tag, converArrayToString(tag, datas), LEVEL_DEBUG);
        }
    }

    /**
     * warn 级日志
     */
    public static void w(String tag, Object... datas) {
        if (tag == null || datas == null) {
            return;
        }

        // Warn output is not subject to sStopLogTime.
        if (sLogLevel <= LEVEL_WARN) {
            saveLogToSdCard(tag, converArrayToString(tag, datas), LEVEL_WARN);
        }
    }

    /**
     * error 级日志，按 warn 级写入
     */
    public static void e(String tag, Object... datas) {
        // The arguments are flattened first and then flattened again by w, so each value gains an
        // extra bar: e(t, "a", "b") writes "||a|b". With null data the flattened "" still reaches
        // w and writes "|".
        w(tag, converArrayToString(tag, datas));
    }

    /**
     * 某些比较重要的log 不能不打印出来
     */
    public static void c(String tag, Object... datas) {
        if (tag == null || datas == null) {
            return;
        }

        // Unlike d and w, this runs on the caller's thread and forces a flush of the whole pending
        // cache, this line included.
        String result = converArrayToString(tag, datas);
        try {
            saveLogToFile(result, LEVEL_ERROR, true);
            // The crash file gets the flattened text only, without the time and version prefix the
            // log line carries.
            if (sIsSaveCrash) {
                saveCrashInfoToSdCard(result);
            }
        } catch (Throwable t) {
        }
    }

    public static void updateLogConfig() {
    }

    public static boolean isSeverOpenLog() {
        return true;
    }

    /**
     * Callers can test this before building costly debug arguments.
     */
    public static boolean isDLogOpened() {
        return sLogLevel <= LEVEL_DEBUG && (sStopLogTime == 0 || System.currentTimeMillis() < sStopLogTime);
    }

    public static void startCrashMonitorService() {
        d("crash", "启动startCrashMonitorService");
    }

    public static void println(String tag, long time) {
    }

    public static void androidLog(String tag, Throwable e) {
    }

    public static void androidLog(String tag, String str) {
    }

    private static void saveCrashInfoToSdCard(final String exString) {
        StringBuffer result = new StringBuffer();
        try {
            result.append(exString);

            String date = date2String(new Date(), FORMATSTR_FOR_LOG_FILE);
            // Appends to the crash file for the current hour; a failure is reported through w
            // rather than thrown.
            FileUtil.writeSDFile(getCrashFile(date), result.toString().getBytes("UTF-8"), true);
        } catch (Exception e) {
            w("crash", e);
        }
    }

    private static void saveLogToSdCard(String tag, String result, int level) {
        // Checked again inside the lock so two racing first callers start only one thread.
        if (mRecordThread == null) {
            synchronized (mLogCache) {
                if (mRecordThread == null) {
                    mRecordThread = new RecordThread(TAG);
                    mRecordThread.start();
                }
            }
        }
        if (mRecordThread != null) {
            mRecordThread.save(tag, result, level);
        }
    }

    /**
     * Returns null for a null throwable; otherwise the full trace, followed by each cause in the
     * chain printed again in full.
     */
    private static String getThrowableInfo(Throwable throwable) {
        String content = null;
        if (throwable != null) {
            Writer info = null;
            PrintWriter pw = null;
            try {
                info = new StringWriter();
                pw = new PrintWriter(info);
                throwable.printStackTrace(pw);
                Throwable cause = throwable.getCause();
                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause = cause.getCause();
                }
            } catch (Exception ex) {
                androidLog("gyz", ex);
            } finally {
                if (pw != null) {
                    pw.close();
                }
                if (info != null) {
                    try {
                        info.close();
                    } catch (IOException e) {
                        androidLog("gyz", e);
                    }
                }
            }
            // Closing a StringWriter keeps its text, so the trace is read after cleanup.
            if (info != null) {
                content = info.toString();
            }
        }
        return content;
    }

    /**
     * The directory path and file prefix are joined without adding a separator.
     */
    private static File getCrashFile(String date) {
        StringBuffer info = new StringBuffer();
        info.append(FileUtil.getRootSubDirPath(CRASH_FILE_DIR));
        info.append(CRASH_FILE_NAME);
        info.append(date);
        info.append(".crash");
        return new File(info.toString());
    }

    /**
     * The tag is not used. Null items are skipped and every other item is preceded by "|", so
     * ("a", null, 5) gives "|a|5", and an empty array gives "".
     */
    private static String converArrayToString(String tag, Object[] objects) {
        if (objects == null || objects.length == 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        int size = objects.length;
        Object item = null;
        for (int i = 0; i < size; ++i) {
            item = objects[i];
            // Skipping nulls means a call whose items are all null produces "".
            if (item == null) {
                continue;
            }
            buffer.append("|");
            if (item instanceof Throwable) {
                buffer.append(getThrowableInfo((Throwable) item));
            } else {
                buffer.append(item.toString());
            }
        }
        return buffer.toString();
    }

    /**
     * Yields "" for a null date or when formatting throws.
     */
    private static String date2String(Date date, String pattern) {
        String s = "";
        try {
            s = date == null ? "" : DateFormat.format(pattern, date).toString();
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Always returns null.
     */
    public static String date2String(long timeStamp) {
        return null;
    }

    /**
     * Each line is "MM-dd kk:mm:ss|versionCode|text" ending in CRLF. The level argument is not
     * used.
     */
    private static synchronized void saveLogToFile(String result, int level, boolean force) throws Exception {
        StringBuffer info = new StringBuffer();
        long currentTime = System.currentTimeMillis();
        info.append(date2String(new Date(currentTime), ("MM-dd kk:mm:ss")));
        info.append("|");
        info.append(getVersionCode());

        info.append("|");
        char temp;
        int length = result.length();
        for (int i = 0; i < length; i++) {
            temp = result.charAt(i);
            if (temp >= '\u4e00' && temp <= '\u9fa5') {
                info.append('*');// 中文字符替换为*
            } else {
                info.append(temp);
            }
        }
        info.append("\r\n");
        mLogCache.append(info);

        // Lines accumulate until the cache passes 10240 characters; force writes at once even when
        // the cache holds a single line.
        if (mLogCache.length() > 1024 * 10 || force) {

            Date logdate = new Date();
            StringBuffer filePath = new StringBuffer(FileUtil.getRootSubDirPath(LOG_FILE_DIR));
            filePath.append(LOG_FILE_NAME);
            filePath.append(date2String(logdate, FORMATSTR_FOR_LOG_FILE));
            filePath.append(".log");
            File file = new File(filePath.toString());
            // The last argument is false once the hourly file already exceeds LOG_MAX_SIZE (1 MiB)
            // and true otherwise.
            if (file.length() > Log.LOG_MAX_SIZE) {
                FileUtil.writeSDFileEncrpte(file, mLogCache.toString().getBytes("UTF-8"), false);
            } else {
                FileUtil.writeSDFileEncrpte(file, mLogCache.toString().getBytes("UTF-8"), true);
            }
            // Cleared only after the write returns; if the write throws, the text stays cached and
            // is written with the next flush.
            mLogCache.setLength(0);
        }
    }

    private static int getVersionCode() {
        // A failed lookup leaves 0, so the lookup is retried on every line and 0 is written
        // meanwhile.
        if (mVersionCode < 1) {
            try {
                String pkName = CApp.sharedInstance().getPackageName();
                mVersionCode = CApp.sharedInstance().getPackageManager().getPackageInfo(pkName, 0).versionCode;
            } catch (Throwable t) {
            }
        }

        return mVersionCode;
    }

    /**
     * Returns the current thread's frames, one per line, between two marker lines.
     */
    public static String getCallStack() {
        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
        StringBuilder sb = new StringBuilder();
        sb.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>").append("\r\n");
        // Only the calling thread's entry is read from the map of every thread's trace.
        StackTraceElement[] stackTrace = stackTraces.get(Thread.currentThread());
        for (StackTraceElement s : stackTrace) {
            sb.append(s.toString()).append("\r\n");
        }
        sb.append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append("\r\n");
        return sb.toString();
    }
}
