/*
 * Checks the two logs by reading their files back. CLog is pointed at a temporary folder through
 * its static file fields, which freshLogs saves and restoreLogs puts back together with the max
 * size. Log's cache and version code are cleared before each test, and its record thread is
 * stopped after. Log's hourly file is found by the hour taken before writing or the current one.
 * Its bytes are deciphered with a fresh RC4 under FileUtil.FILE_KEY and matched line by line,
 * while the crash file is read as plain UTF-8.
 */
package cn.fennoren.hehe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.HandlerThread;

import cn.fennoren.hehe.common.util.FileUtil;
import cn.fennoren.hehe.common.util.Log;

import com.zalrorio.capp.CConfig;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.socket.RC4;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two logs. CLog.record keeps its file newest entry first within maxSize KB;
 * cn.fennoren.hehe.common.util.Log writes hourly log files enciphered with RC4 under FileUtil's
 * key, and plain crash files.
 */
public class LogTest extends AppHarness {

	/** CLog's file fields, which point at /sdcard/CLog, the host's root on this machine. */
	private static final String[] CLOG_FILES = { "folder", "save", "log", "temp" };

	/**
	 * A fresh temporary folder for each test, removed by JUnit afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * CLog's original file fields, taken before each test and put back after, so a test that
	 * points them at the temporary folder leaves no trace for the next one.
	 */
	private final Object[] clogFiles = new Object[CLOG_FILES.length];
	private int clogMaxSize;

	@Before
	public void freshLogs() throws Exception {
		for (int i = 0; i < CLOG_FILES.length; i++) {
			clogFiles[i] = getStatic(CLog.class, CLOG_FILES[i]);
		}
		clogMaxSize = CLog.getMaxSize();
		// as a new process has them
		((StringBuilder) getStatic(Log.class, "mLogCache")).setLength(0);
		setStatic(Log.class, "mVersionCode", 0);
	}

	@After
	public void restoreLogs() throws Exception {
		CLog.setEnable(false); // deletes the folder, here the temporary one
		for (int i = 0; i < CLOG_FILES.length; i++) {
			setStatic(CLog.class, CLOG_FILES[i], clogFiles[i]);
		}
		CLog.setMaxSize(clogMaxSize);
		// The field stays null when no test wrote through Log; quitting and clearing it lets the
		// next test's first write start its own thread.
		HandlerThread thread = (HandlerThread) getStatic(Log.class, "mRecordThread");
		if (thread != null) {
			thread.quit();
			thread.join(5000);
			setStatic(Log.class, "mRecordThread", null);
		}
	}

	@Test
	public void clogRecordKeepsTheNewestEntryFirstWithinItsSize() throws Exception {
		File folder = tmp.newFolder("CLog");
		setStatic(CLog.class, "folder", folder);
		setStatic(CLog.class, "save", new File(folder, "SaveString.txt"));
		setStatic(CLog.class, "log", new File(folder, "Log.txt"));
		setStatic(CLog.class, "temp", new File(folder, "Temp.txt"));
		File log = new File(folder, "Log.txt");

		// With DEBUG off and CLog not enabled, record must write nothing at all.
		assertFalse(CConfig.DEBUG);
		assertFalse(CLog.isEnable());
		CLog.record("while disabled");
		assertFalse(log.exists());

		CLog.setEnable(true);
		// The limit is 3 KB. Each entry is about 240 bytes: the timestamp and "  [Infos]  " prefix
		// of about 30 plus "entry N " and 200 dots. So 40 entries, about 9.6 KB, overflow it and
		// the oldest must be dropped.
		CLog.setMaxSize(3);
		char[] pad = new char[200];
		Arrays.fill(pad, '.');
		for (int i = 0; i < 40; i++) {
			CLog.record("entry " + i + " " + new String(pad));
		}

		// Newest first: the last entry, 39, is the first line and 38 follows it.
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  \\[Infos\\]  entry 39 \\.+"));
		assertTrue(lines.get(1).endsWith("]  entry 38 " + new String(pad)));
		// about 1 KB of the newest entry and 2 KB of the older ones are kept
		assertTrue(log.length() <= 3 * 1024 + 256);
		assertTrue(log.length() > 2 * 1024);
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertFalse(text.contains("entry 0 "));
		// record's temporary file must not be left behind after a write.
		assertFalse(new File(folder, "Temp.txt").exists());
	}

	@Test
	public void logWritesItsHourlyFileEncipheredWithChineseMasked() throws Exception {
		// Taken before writing so hourly still finds the file if the hour turns during the test.
		String before = hour();
		for (int i = 0; i < 400; i++) {
			Log.d("feed", "第" + i + "条 loaded", 42);
		}
		// The writes happen on the record thread, so it must finish its queue before the file is
		// read.
		stopRecordThread();

		File file = hourly(logDir(), "pblog_wecall_", before, ".log");
		byte[] raw = Files.readAllBytes(file.toPath());
		String plain = decipher(raw);
		// The raw bytes must not show the plain text, or the file was not enciphered.
		assertFalse(new String(raw, StandardCharsets.UTF_8).contains("loaded"));

		String[] lines = plain.split("\r\n", -1);
		assertEquals("", lines[lines.length - 1]); // whole lines only
		// Each Chinese character of "第0条" shows as one "*", so the message becomes "*0* loaded",
		// followed by the number given and the tag.
		assertTrue(lines[0], lines[0].matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|1\\|\\|\\*0\\* loaded\\|42 tag:feed"));
		assertTrue(lines[12].endsWith("|1||*12* loaded|42 tag:feed"));
		// written once the cache passes 10 KB; the rest waits in the cache
		assertTrue(plain.length() > 10 * 1024);
		assertTrue(lines.length - 1 < 400);
		// RC4 adds no bytes, and the masked text is all ASCII, so the file's length equals the
		// text's UTF-8 length.
		assertEquals(plain.getBytes(StandardCharsets.UTF_8).length, raw.length);
	}

	@Test
	public void logCWritesTheLogAndThePlainCrashFile() throws Exception {
		// The hour before the call, in case the crash file lands in the next hour.
		String before = hour();
		Log.c("crash", "崩溃了 at Home", new IllegalStateException("boom"));

		String plain = decipher(Files.readAllBytes(hourly(logDir(), "pblog_wecall_", before, ".log").toPath()));
		// In the log the Chinese is masked to "***" and the stack trace follows the message; the
		// crash file below keeps the Chinese.
		assertTrue(plain, plain.matches("(?s)\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|1\\|\\|\\*\\*\\* at Home"
				+ "\\|java.lang.IllegalStateException: boom\n\tat .*\r\n"));
		File crash = hourly(new File(Environment.getExternalStorageDirectory(), "fennoren/hehe/crash"),
				"pbcrash_wecall_", before, ".crash");
		String crashText = new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8);
		assertTrue(crashText, crashText.startsWith("|崩溃了 at Home|java.lang.IllegalStateException: boom\n"));
	}

	/** The file name's hour part: month, day and hour of day 1 to 24. */
	private static String hour() {
		return new SimpleDateFormat("MMddkk", Locale.US).format(new Date());
	}

	/** The file of this hour, or of the hour before when the clock has just passed the hour. */
	private static File hourly(File dir, String prefix, String before, String suffix) {
		// Tries the current hour first and falls back to the one taken before writing; with
		// neither present the assertion fails with the path.
		File file = new File(dir, prefix + hour() + suffix);
		if (!file.exists()) {
			file = new File(dir, prefix + before + suffix);
		}
		assertTrue(file.getPath(), file.exists());
		return file;
	}

	private static File logDir() {
		return new File(Environment.getExternalStorageDirectory(), "fennoren/hehe/log");
	}

	/** Lets the record thread write what it was sent, and ends it. */
	private static void stopRecordThread() throws Exception {
		HandlerThread thread = (HandlerThread) getStatic(Log.class, "mRecordThread");
		// quitSafely lets messages already queued run before the thread ends, so every write sent
		// has reached the file.
		thread.quitSafely();
		thread.join(5000);
		assertFalse(thread.isAlive());
		setStatic(Log.class, "mRecordThread", null);
	}

	/** One write's bytes deciphered: RC4 from the start of its key stream, under FileUtil's key. */
	private static String decipher(byte[] data) throws Exception {
		// RC4 enciphers and deciphers alike in place, so it works on a copy and the raw bytes stay
		// for the comparison below.
		byte[] copy = data.clone();
		new RC4((String) getStatic(FileUtil.class, "FILE_KEY")).crypt(ByteBuffer.wrap(copy), 0, copy.length);
		// Fails if the bytes were unchanged, which would mean the file held plain text.
		assertFalse(Arrays.equals(copy, data));
		return new String(copy, StandardCharsets.UTF_8);
	}
}
