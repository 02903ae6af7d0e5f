package com.pelvevia.dgmath.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's cache folders: the internal one and, when external storage is mounted, the external
 * one (where Universal Image Loader keeps its disk cache when it can).
 */
public class DataCleanManagerUtils {

	/**
	 * 缓存大小, as FileUtils.formatFileSize gives it ("0B", "1.25MB").
	 */
	public static String getTotalCacheSize(Context context) {
		long size = 0;
		for (File dir : getCacheDirs(context)) {
			size += getFolderSize(dir);
		}
		return FileUtils.formatFileSize(size, false);
	}

	/**
	 * Empties the cache folders, keeping the folders themselves.
	 */
	public static void clearAllCache(Context context) {
		for (File dir : getCacheDirs(context)) {
			// listFiles gives null for a folder that cannot be read; that folder is skipped.
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					FileUtils.deleteFileOrDirectory(child);
				}
			}
		}
	}

	private static File[] getCacheDirs(Context context) {
		File externalCacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir may still return null. Then only the internal cache is counted
			// and cleared.
			externalCacheDir = context.getExternalCacheDir();
		}
		if (externalCacheDir == null) {
			return new File[]{context.getCacheDir()};
		}
		return new File[]{context.getCacheDir(), externalCacheDir};
	}

	private static long getFolderSize(File file) {
		// A null or missing file counts as 0 bytes.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}
}
