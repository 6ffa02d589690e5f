/*
 * Decodes an image file at reduced resolution, then scales and rotates it in one step to follow
 * the file's EXIF orientation. decodeSampledBitmap first reads only the image bounds and asks
 * calculateInSampleSize for a down-sampling factor. It then decodes at that factor and applies one
 * Matrix that holds both scale and rotation. If reading EXIF or the transform throws, it decodes
 * again and returns the sampled image untransformed.
 */
package com.telterix.CheersApp.bases.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

public class BitmapSampler {
	private static int sampleFlag;

	public static Bitmap decodeSampledBitmap(String fileName, int reqWidth, int reqHeight) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inInputShareable = true;
		op.inPurgeable = true;
		// Bounds-only pass: the decoder fills outWidth and outHeight without allocating pixels,
		// and calculateInSampleSize reads them.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, op);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A fresh Options object is used, so the real decode carries only the sample size and not
		// the bounds-only or purgeable settings.
		opt.inSampleSize = calculateInSampleSize(op, reqWidth, reqHeight);
		opt.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeFile(fileName, opt);
		Bitmap reviewedSrc = null;
		try {
			ExifInterface exif = new ExifInterface(fileName);
			// A missing tag yields -1, which matches no case, so degress stays 0 and only scaling
			// is applied.
			int exifOri = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			int degress = 0;
			switch (exifOri) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degress = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degress = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degress = 270;
					break;
			}
			Matrix mtr = new Matrix();
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			float scale;
			// For 0 and 270 the smaller ratio is used, so the result fits inside the request: a
			// 1000x500 source with a 400x400 request gets min(0.4, 0.8) = 0.4, giving 400x200. For
			// 90 and 180 the ratios use swapped sides and the larger one is taken.
			if (degress == 0 || degress == 270) {
				scale = Math.min((float) reqWidth / src.getWidth(), (float) reqHeight / src.getHeight());
				mtr.postScale(scale, scale);
			} else {
				scale = Math.max((float) reqWidth / src.getHeight(), (float) reqHeight / src.getWidth());
				mtr.postScale(scale, scale);
			}
			mtr.postRotate(degress);
			reviewedSrc = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mtr, true);
			// createBitmap can hand back the source itself when nothing changes, and recycling it
			// then would destroy the returned bitmap.
			if (reviewedSrc != src) {
				src.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Fallback path: a plain sampled decode with the same options, which returns null for
			// a missing or undecodable file.
			src = BitmapFactory.decodeFile(fileName, opt);
			reviewedSrc = src;
		}
		// 文件不存在或无法解码时返回null
		if (reviewedSrc != null) {
			Log.v("GDee", "宽：" + reviewedSrc.getWidth() + "————高：" + reviewedSrc.getHeight());
		}
		return reviewedSrc;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Sampling happens only when the source exceeds the request in some dimension. Each ratio
		// is rounded and the smaller one wins: 4000x3000 against 1000x1000 gives heightRatio 3 and
		// widthRatio 4, so the factor is 3 and sampleFlag is 2 (ties also give 2).
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			if (inSampleSize == heightRatio) {
				sampleFlag = 2;
			} else {
				sampleFlag = 1;
			}
		}
		return inSampleSize;
	}

}
