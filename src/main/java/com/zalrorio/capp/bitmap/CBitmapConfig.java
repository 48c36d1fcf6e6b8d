/*
 * Image loading settings as public mutable fields; timeout is in milliseconds.
 */
package com.zalrorio.capp.bitmap;

import android.graphics.Bitmap;

public final class CBitmapConfig {
	public int timeOut = 5 * 1000;// 连接超时
	public static String cachePath = "/CLibrary/";
	public int width = 0; // 缩放宽
	public int height = 0;// 缩放高

	/**
	 * Disk cache limit in bytes: 1024 × 1024 × 10 = 10,485,760.
	 */
	public int diskCacheSize = 1024 * 1024 * 10;// 10M
	/**
	 * Heap ceiling divided by 1024; a 64 MB heap gives 65536.
	 */
	public int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);

	public boolean openMemoryCache = true;// 是否开启内存缓存
	public boolean openDiskCache = true;// 是否开启磁盘缓存
	public static final boolean isDEBUG = true; // 调试
	public Bitmap loadingBitmap;
	public BitmapCallBack callBack;
	public static final int DEFAULT = Integer.MAX_VALUE;
}
