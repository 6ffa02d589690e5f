/*
 * Loads images scaled down towards a requested size, and writes bitmaps to disk as JPEG files kept
 * near a size range in KB. decodeSampledBitmap first reads only the image bounds, passes them to
 * calculateSampleSize to get a sample factor, and then decodes with that factor. compressToFile
 * encodes at quality 100. When that output is above maxPostSize and outside the 90–190 KB bands,
 * it re-enters itself with the static quality lowered by one each time until a result fits. The
 * call that reaches the end recycles the bitmap and writes the bytes. Both static fields are
 * shared by every call.
 */
package com.telterix.CheersApp.bases.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telterix.CheersApp.bases.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: 按尺寸采样加载图片, 以及把图片压缩为JPEG并保存到文件
 */
public class ImageCompressor {
	/**
	 * Decremented by each fallback compression and reset to 90 once a file is written, so every
	 * call starts from 90.
	 */
	private static int quality = 90;
	/**
	 * Set by calculateSampleSize to 2 when the height ratio gives the sample size, including a tie
	 * with the width ratio, and to 1 when the width ratio does; left unchanged when no scaling is
	 * needed.
	 */
	private static int scaleFlag = 0;

	/**
	 * 根据图片的路径加载相应大小的图片
	 */
	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inInputShareable = true;
		options.inPurgeable = true;
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass decodes no pixels and only fills outWidth and
		// outHeight, which calculateSampleSize reads.
		BitmapFactory.decodeFile(path, options);
		// 用只读取尺寸得到的宽高计算采样比例, 再用新的参数真正解码
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = calculateSampleSize(options, width, height);
		decodeOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, decodeOptions);
	}

	/**
	 * 把bitmap压缩为JPEG并写入savePath, 写入后回收bitmap
	 * 
	 * @param bitmap         要压缩的图片
	 * @param miniPostSize   大小下限(KB)
	 * @param maxPostSize    大小上限(KB)
	 * @param savePath       保存路径
	 */
	public static void compressToFile(Bitmap bitmap, int miniPostSize,
			int maxPostSize,String savePath) {
		// Inverted bounds or a null bitmap return at once, so nothing is written and the bitmap is
		// not recycled.
		if(maxPostSize<miniPostSize||bitmap==null) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩到原来的100%
        // Integer division into KB: 150000 bytes gives 146, so up to 1023 extra bytes still
        // compare as the same size.
        int bitmapSize= baos.toByteArray().length / 1024;
        if (bitmapSize < miniPostSize) {
        	baos.toByteArray();//如果压缩后比设置的最小值还要小，则直接保存
        }else if(bitmapSize <= maxPostSize){//在上下限之间则直接保存
        	baos.toByteArray();
        }else if (bitmapSize>=90&&bitmapSize<130) {
               baos.reset();
               bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
               baos.toByteArray();
        }else if(bitmapSize>=130&&bitmapSize<150){
               baos.reset();
               bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
               baos.toByteArray();
        }else if(bitmapSize>=150&&bitmapSize<170){
               baos.reset();
               bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
               AppConfig.logInfo("option=100-->Size:" + baos.toByteArray().length / 1024);
        } else if(bitmapSize>=170&&bitmapSize<190){
           baos.reset();
           bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
           baos.toByteArray();
         }else{
        	 AppConfig.logInfo("else");
                baos.reset();//这里按quality压缩，把压缩后的数据存放到baos中
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // The decrement stays in the static field, so the next recursive call encodes one
                // step lower: with max 100 and a 300 KB first result, quality 90 is tried, then
                // 89, 88 and so on until a result is at most 100 KB.
                quality--;
                int length = baos.toByteArray().length / 1024;
               // 仍大于上限时降低质量重新压缩, 由递归调用负责保存
               if(length>maxPostSize) {
                   // The recursive call starts again at quality 100, lands in this branch again
                   // with the lowered quality, and writes the file itself; returning here keeps
                   // this level from writing its larger bytes.
                   compressToFile(bitmap, miniPostSize, maxPostSize,savePath);
                   return;
               }
        }
		quality = 90;
		// Recycling before the write works because baos already holds the encoded bytes; the
		// caller must not use the bitmap after this method.
		bitmap.recycle();
		try {
			File f = new File(savePath);
			if(!f.exists()){
				f.createNewFile();
			}
			// Opening the stream this way replaces any existing content of the file.
			FileOutputStream out = new FileOutputStream(f);
			out.write(baos.toByteArray());
			out.flush();
			out.close();
		} catch (IOException e) {
		}
	}

	
	/**
	 * 计算得到一个合适的inSampleSize, 取宽高缩放比例中较小的一个
	 */
	private static int calculateSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		int inSampleSize = 1;
		// 原来图片的大小
		int height = options.outHeight;
		int width = options.outWidth;
		// 如果原照片大于想要的大小
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);

			// Worked case: a 2000x3000 image with 1000x1000 requested gives width ratio 2 and
			// height ratio 3, so inSampleSize is 2 and scaleFlag is 1; images already within both
			// limits keep 1.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			if (inSampleSize == heightRatio) {
				scaleFlag = 2;
			} else {
				scaleFlag = 1;
			}
		}
		return inSampleSize;
	}
	
}
