package com.zalrorio.capp.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: memory cache, then the disk cache in FileUtils.getSaveFolder(CBitmapConfig.cachePath),
 * then the URL (http(s), or file: whose query part is ignored).
 */
public class CBitmap {

	private static CBitmap sInstance;

	private final CBitmapConfig mConfig;
	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mPool = Executors.newFixedThreadPool(3);
	/** The last url asked for each view, so a reused list item shows only its newest picture. */
	private final Map<View, String> mRequests = Collections
			.synchronizedMap(new WeakHashMap<View, String>());

	private CBitmap(CBitmapConfig config) {
		mConfig = config;
		mMemoryCache = new LruCache<String, Bitmap>(config.memoryCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized void init(CBitmapConfig config) {
		sInstance = new CBitmap(config);
	}

	public static CBitmap instance() {
		return sInstance;
	}

	public void display(View view, String url) {
		display(view, url, null);
	}

	/**
	 * Loads off the main thread, then on the main thread an ImageView gets setImageBitmap and any
	 * other view setBackgroundDrawable(BitmapDrawable). The callback hears imgLoading at once,
	 * then imgLoadSuccess or imgLoadFailure on the main thread.
	 */
	public void display(final View view, final String url, final BitmapCallBack callBack) {
		if (callBack != null) {
			callBack.imgLoading(view);
		}
		mRequests.put(view, url);
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String error = null;
				try {
					bitmap = load(url);
				} catch (Exception e) {
					error = e.toString();
				}
				final Bitmap result = bitmap;
				final String errorMsg = error;
				CThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(mRequests.get(view))) {
							return; // the view was given another url meanwhile
						}
						if (result == null) {
							if (callBack != null) {
								callBack.imgLoadFailure(url, errorMsg);
							}
							return;
						}
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(result);
						} else {
							setBackground(view, result);
						}
						if (callBack != null) {
							callBack.imgLoadSuccess(view);
						}
					}
				});
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static void setBackground(View view, Bitmap bitmap) {
		view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
	}

	/** Only the memory cache; null when the url is not in it. */
	public Bitmap getBitmapFromMC(String url) {
		return mMemoryCache.get(url);
	}

	private Bitmap load(String url) throws IOException {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		boolean isLocal = url.startsWith("file:");
		File file = isLocal ? new File(Uri.parse(url).getPath())
				: new File(FileUtils.getSaveFolder(CBitmapConfig.cachePath), md5(url));
		if (!file.exists()) {
			if (isLocal) {
				throw new FileNotFoundException(file.getPath());
			}
			download(url, file);
		}
		bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			if (!isLocal) {
				file.delete();
			}
			throw new IOException("Cannot decode " + url);
		}
		mMemoryCache.put(url, bitmap);
		return bitmap;
	}

	/** Through a temporary file, so a broken download never takes the cache file's name. */
	private void download(String url, File file) throws IOException {
		File temp = File.createTempFile("load", ".tmp", file.getParentFile());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(mConfig.timeOut);
			conn.setReadTimeout(mConfig.timeOut);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				conn.disconnect();
			}
			if (!temp.renameTo(file)) {
				throw new IOException("Cannot write " + file);
			}
		} finally {
			temp.delete();
		}
	}

	private static String md5(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
