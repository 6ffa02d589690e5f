/*
 * Returns the external cache directory, or the internal one when external storage is unavailable;
 * it needs APLike.mCtext to be set.
 */
package com.telterix.CheersApp.models.addcommercial.utils;

import com.telterix.CheersApp.bases.APLike;

import java.io.File;

/**
 * 应用缓存目录：优先外部缓存目录（相机应用可写入），不可用时用内部缓存目录
 */
public class CacheUtils {

	public static File getCacheDir() {
		File dir = APLike.mCtext.getExternalCacheDir();
		return dir != null ? dir : APLike.mCtext.getCacheDir();
	}
}
