package cn.fennoren.hehe.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class AvatarView extends View {

	// No initializer: one would drop the avatar that the base constructor's background sets.
	private Bitmap mAvatarBitmap;
	private int mAvatarSize;

	public AvatarView(Context context) {
		this(context, null);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getImageSize(context, attrs);
	}

	private void getImageSize(final Context context, final AttributeSet attrs) {
		int[] attrsArray = new int[] { android.R.attr.layout_width };
		TypedArray typeArray = context.obtainStyledAttributes(attrs, attrsArray);
		// Pixel size of layout_width, used as the avatar's square side; -1 if absent.
		mAvatarSize = typeArray.getDimensionPixelSize(0, -1);
		typeArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing a recycled bitmap throws, so it is skipped.
		if (mAvatarBitmap != null && !mAvatarBitmap.isRecycled()) {
			canvas.drawBitmap(mAvatarBitmap, 0, 0, null);
		}
	}

	public void setAvatar(Bitmap bm) {
		this.mAvatarBitmap = roundImage(bm);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		// Only bitmap backgrounds become the avatar; anything else is dropped, never passed to
		// super.
		if (background != null && background instanceof BitmapDrawable) {
			setAvatar(((BitmapDrawable) background).getBitmap());
		}
	}

	private Bitmap roundImage(Bitmap bitmap) {
		// Without a layout_width (a view made in code, or a background applied by the base
		// constructor before the size is read) the bitmap's width is the side. An odd size loses
		// a pixel: 97 gives centre 48 and radius 48.
		int w = mAvatarSize > 0 ? mAvatarSize : bitmap.getWidth(), h = w;
		Rect dstRect = new Rect(0, 0, w, h);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);

		final Canvas canvas = new Canvas(output);

		// The circle must be drawn first: SRC_IN then keeps the scaled bitmap only where the
		// circle is opaque.
		canvas.drawCircle(w / 2, h / 2, w / 2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, dstRect, paint);

		return output;
	}
}
