package com.pelvevia.dgmath.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * What HTMLImageGetter gives Html.fromHtml for an image: empty until the image has loaded, then
 * HTMLImageGetter sets bitmap and the bounds, and it draws that bitmap.
 */
public class ImageUrlDrawable extends Drawable {
	/**
	 * Set by HTMLImageGetter after loading; while it is null, draw() paints nothing.
	 */
	public Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			// Drawn unscaled at the canvas origin, not at the bounds' left and top.
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, whatever the bitmap holds, so views behind it still get
		// drawn.
		return PixelFormat.TRANSLUCENT;
	}
}
