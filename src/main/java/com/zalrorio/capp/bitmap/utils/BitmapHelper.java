package com.zalrorio.capp.bitmap.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapHelper {

	/** Recycles the bitmap unless it is null or already recycled. */
	public static void doRecycledIfNot(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Scales the bitmap to cover width x height and cuts off what sticks out on both sides. The
	 * result is always a new bitmap, so it may be recycled without touching the source.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int width, int height) {
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		float scaledWidth = scale * source.getWidth();
		float scaledHeight = scale * source.getHeight();
		float left = (width - scaledWidth) / 2;
		float top = (height - scaledHeight) / 2;
		Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(dest).drawBitmap(source, null,
				new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return dest;
	}
}
