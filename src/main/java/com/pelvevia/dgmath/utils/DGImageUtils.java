package com.pelvevia.dgmath.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Loads images through Universal Image Loader, which MyApplication initialises.
 */
public class DGImageUtils {

	/**
	 * Shows the image at url in imageView once it has loaded.
	 * @param cacheInMemory 是否缓存到内存
	 * @param cacheOnDisk 是否缓存到磁盘
	 */
	public static void imageAsyncLoaderDisplay(ImageView imageView, String url, boolean cacheInMemory,
			boolean cacheOnDisk) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * The same, with the corners rounded by radius pixels (a radius of half the side or more gives a
	 * circle, as the avatars use).
	 */
	public static void asyncLoaderDisplayWithRoundedCorner(ImageView imageView, String url, boolean cacheInMemory,
			boolean cacheOnDisk, float radius) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer((int) radius)).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * A copy of bitmap scaled to width x height.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Each axis scales on its own, so the aspect ratio is not kept. 200x100 to 100x100 gives
		// factors 0.5 and 1.0.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// true turns on filtering for a smoother result. The source bitmap is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
