package com.zalrorio.capp;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Library wide settings.
 */
public final class CConfig {

	/** 调试模式, as the app's BuildConfig.DEBUG */
	public static final boolean DEBUG = false;

	/**
	 * Precise to the millisecond and carrying the zone offset, so a date formatted and parsed back
	 * compares equal to the original.
	 */
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US);

	/** 错误信息广播, see ErrHandleUtils.sendErrInfo */
	public static final String RECEIVER_ERROR = "com.zalrorio.capp.RECEIVER_ERROR";
	/** 无网络广播, see ErrHandleUtils.sendNotNetReceiver */
	public static final String RECEIVER_NOT_NET_WARN = "com.zalrorio.capp.RECEIVER_NOT_NET_WARN";
}
