package com.pelvevia.dgmath.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	/**
	 * 外部存储根目录
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The app's own databases folder, made when missing; DataBaseManger keeps dgmath.db there, the
	 * file that DBHelper opens too.
	 */
	public static String getInternalStoragePath(Context context) {
		// The databases folder is found through dgmath.db's path, whether or not the file exists
		// yet.
		File dir = context.getDatabasePath("dgmath.db").getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 外部存储可用空间, 单位: KB
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs statFs = new StatFs(getExternalStoragePath());
		// Long arithmetic keeps large volumes from overflowing. 1000 blocks of 4096 bytes give
		// 4000 KB.
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024;
	}

	/**
	 * Bytes as text in B, KB, MB or GB (1024 each): "0B", "12.50MB"; shortFormat drops the
	 * decimals ("13MB").
	 */
	public static String formatFileSize(long size, boolean shortFormat) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = {"KB", "MB", "GB"};
		double value = size / 1024.0;
		int unit = 0;
		// GB is the largest unit, so 5 TB prints as "5120.00GB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps the decimal point a dot on devices whose locale uses a comma.
		return String.format(Locale.US, shortFormat ? "%.0f" : "%.2f", value) + units[unit];
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFileOrDirectory(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// Children go first, because File.delete does not remove a folder that still has
			// entries.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFileOrDirectory(child);
				}
			}
		}
		file.delete();
	}
}
