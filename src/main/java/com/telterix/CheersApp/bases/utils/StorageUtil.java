/*
 * Measures and clears the app's storage. The static fields resolve the directories once, at class
 * load, from APLike.mCtext's application context, so that context must exist before the class is
 * first used. getFormattedCacheSize adds up the recursive sizes of six directories and formats the
 * total with formatSize, while clearExternalCache deletes only the external cache directory.
 * getExternalCachePath substitutes, and stores, a fixed path under shared external storage when
 * externalCacheDir is empty.
 */
package com.telterix.CheersApp.bases.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.telterix.CheersApp.bases.APLike;

import java.io.File;
import java.math.BigDecimal;

/**
 * App Storage工具类
 */
public class StorageUtil {
	/**
	 * App应用缓存路径前缀
	 */
	private static Context appContext = APLike.mCtext.getApplicationContext();
	public static final String cacheDir = appContext.getCacheDir().getAbsolutePath();
	public static final String filesDir = appContext.getFilesDir().getAbsolutePath();
	/**
	 * Built as a fixed /data/data path from the package name rather than asked from the context.
	 */
	public static final String databaseDir = "/data/data/" + appContext.getPackageName() + "/databases";
	public static final String sharedPrefsDir = "/data/data/" + appContext.getPackageName() + "/shared_prefs";
	// 外部存储不可用时为空, getExternalCachePath 改用默认路径
	public static String externalCacheDir = appContext.getExternalCacheDir() == null ? "" : appContext.getExternalCacheDir().getAbsolutePath();
	/**
	 * The parent of the external Music files directory, which is the app's external files root;
	 * empty when external storage is unavailable.
	 */
	public static final String externalDataDir = appContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC) == null ? "" : appContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getParentFile().getAbsolutePath();

	/**
	 * 清除外部存储应用相关缓存数据
	 */
	public static boolean clearExternalCache() {
		File file = new File(externalCacheDir);
		return deleteRecursive(file);
	}

	/**
	 * 递归删除目录下的所有文件及子目录下所有文件
	 * @param dir
	 */
	private static boolean deleteRecursive(File dir) {
		// A missing directory counts as already deleted and returns true.
		if (dir == null || !dir.exists()) {
			return true;
		}
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// It stops at the first child that fails and returns false, leaving the rest in
				// place. Children go first because File.delete removes only empty directories.
				boolean success = deleteRecursive(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// This also removes the directory itself, so clearExternalCache deletes the cache
		// directory along with its contents.
		return dir.delete();
	}

	/**
	 * 外部缓存目录路径，为空时使用默认路径
	 */
	public static String getExternalCachePath() {
		if (TextUtils.isEmpty(externalCacheDir)) {
			StringBuffer appCacheDir = new StringBuffer();
			appCacheDir.append(Environment.getExternalStorageDirectory().getPath())
					.append("/Android/data/")
					.append("com.telterix.CheersApp")
					.append("/cache/").toString();
			// The fallback is written back into the static field, so later calls skip rebuilding
			// it.
			externalCacheDir = appCacheDir.toString();
		}
		return externalCacheDir;
	}

	/**
	 * 格式化缓存文件大小
	 */
	public static String getFormattedCacheSize() {
		long cacheSize = getDirSize(new File(cacheDir)) + getDirSize(new File(filesDir)) + getDirSize(new File(databaseDir))
				+ getDirSize(new File(sharedPrefsDir)) + getDirSize(new File(getExternalCachePath())) + getDirSize(new File(externalDataDir));
		return formatSize(cacheSize);
	}

	/**
	 * 取得文件夹大小
	 * @param file
	 */
	public static long getDirSize(File file) {
		long size = 0;
		try {
			// listFiles gives null for a missing path or a plain file; the exception that follows
			// is caught, and 0 or the partial sum is returned, never a file's own length.
			File flist[] = file.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getDirSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 转换文件大小
	 * @param fileS
	 */
	public static String formatSize(double fileS) {
		String fileSizeString = "";
		// Each unit is reached by dividing by 1024 again. 500 bytes gives "500.0Byte" because the
		// double is concatenated directly, and 1536 bytes gives "1.50KB".
		double kiloByte = fileS / 1024;
		if (kiloByte < 1) {
			fileSizeString = (fileS) + "Byte";
			return fileSizeString;
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString hands BigDecimal the short decimal form rather than
			// the full binary expansion before the value is rounded half-up to two places.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			fileSizeString = (result1.setScale(2, BigDecimal.ROUND_HALF_UP))
					.toPlainString() + "KB";
			return fileSizeString;
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			fileSizeString = (result2.setScale(2, BigDecimal.ROUND_HALF_UP))
					.toPlainString() + "MB";
			return fileSizeString;
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			fileSizeString = (result3.setScale(2, BigDecimal.ROUND_HALF_UP))
					.toPlainString() + "GB";
			return fileSizeString;
		}
		// Anything from 1024 GB up is shown in TB, again with two decimals.
		BigDecimal result4 = new BigDecimal(teraBytes);
		fileSizeString = (result4.setScale(2, BigDecimal.ROUND_HALF_UP))
				.toPlainString() + "TB";
		return fileSizeString;
	}

}
