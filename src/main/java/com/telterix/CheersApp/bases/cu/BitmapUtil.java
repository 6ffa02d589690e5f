/*
 * Decodes, downsamples and JPEG-compresses Android bitmaps. The decode methods first learn an
 * image's size, turn it into an inSampleSize through one of the two private ratio helpers, then
 * decode again with a fresh Options that holds only that sample size. compressToSizeRange picks a
 * JPEG quality from the size of a first quality-80 encoding in whole kilobytes, and
 * saveCompressedToFile writes those bytes to a path. Every method is static and no state is shared
 * between calls.
 */
package com.telterix.CheersApp.bases.cu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {


    /**
     * 根据传入的高度对图片进行采样缩放
     *
     * @param targetHeight 用于计算采样率的目标高度
     * @param width        图片宽度
     * @param height       图片高度
     */
    public static Bitmap scaleBitmap(Bitmap m, int targetHeight, Context context, int width, int height) {

        // The bitmap is re-encoded as JPEG at quality 100 so the bytes can be decoded again with a
        // sample size.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] mbmpdata = out.toByteArray();

        BitmapFactory.Options op = new BitmapFactory.Options();
        // op is never passed to a decoder. Its outWidth and outHeight are set by hand so the size
        // helper reads the caller's width and height. For example, height 200 with targetHeight 50
        // gives a sample size of 4.
        op.outHeight = height;
        op.outWidth = width;
        BitmapFactory.Options op2 = new BitmapFactory.Options();
        // The sample size comes only from the caller's height and targetHeight; the dimensions of
        // m itself are never read.
        op2.inSampleSize = calculateSampleSizeByHeight(op, targetHeight);
        op2.inJustDecodeBounds = false;
        Bitmap in = BitmapFactory.decodeByteArray(mbmpdata, 0, mbmpdata.length, op2);
        return in;

    }


    /**
     * 根据宽高对图片数据进行采样解码
     *
     * @param targetWidth  目标宽度
     * @param targetHeight 目标高度
     */
    public static Bitmap decodeScaledBytes(byte[] new_data, int targetWidth, int targetHeight, Context cnt) {


        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inInputShareable = true;
        op.inPurgeable = true;
        // With inJustDecodeBounds the first decode only fills op.outWidth and op.outHeight and
        // returns no pixels, so the real size is known before memory is spent on a full decode.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(new_data, 0, new_data.length, op);
        // A fresh Options is used for the real decode, so only inSampleSize carries over and the
        // purgeable flags set on op do not apply to it.
        BitmapFactory.Options op2 = new BitmapFactory.Options();
        op2.inSampleSize = calculateSampleSize(op, targetWidth, targetHeight);
        op2.inJustDecodeBounds = false;
        Bitmap in = BitmapFactory.decodeByteArray(new_data, 0, new_data.length, op2);
        return in;

    }

    /**
     * 根据宽高对图片文件进行采样解码
     *
     * @param targetWidth  目标宽度
     * @param targetHeight 目标高度
     */
    public static Bitmap decodeScaledFile(String path, int targetWidth, int targetHeight) {


        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inInputShareable = true;
        op.inPurgeable = true;
        // This is the same two-pass pattern as decodeScaledBytes, so the file is read twice: once
        // for bounds and once for the sampled pixels.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        BitmapFactory.Options op2 = new BitmapFactory.Options();
        op2.inSampleSize = calculateSampleSize(op, targetWidth, targetHeight);
        op2.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, op2);

    }


    /**
     * 对图像进行压缩并保存
     */
    public static void saveCompressedToFile(Bitmap bitmap, int minKB, int maxKB, String filePath) {
        byte[] bdata = compressToSizeRange(bitmap, minKB, maxKB);
        FileOutputStream fos = null;
        File file = null;
        try {
            file = new File(filePath);
            // FileOutputStream truncates an existing file, so an older image at filePath is
            // replaced by the new bytes.
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);

            fos.write(bdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // An IOException is only printed, and the caller gets no signal that the write did not
            // happen.
            e.printStackTrace();
        }
    }



    /**
     * 对图像进行压缩
     *
     * @param bitmap 要压缩的图像
     * @param minKB  最小多少k
     * @param maxKB  最大多少k
     */
    public static byte[] compressToSizeRange(Bitmap bitmap, int minKB, int maxKB) {

        // A reversed range yields null before any compression is done.
        if (maxKB < minKB) {
            return null;
        }


        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);//进行第一次压缩

        // Size is counted in whole kilobytes by integer division, so 1023 bytes counts as 0 KB.
        int now_kb = out.toByteArray().length / 1024;//目前大小

        if (now_kb < minKB) {//第一次压缩后小于minKB直接返回第一次压缩的结果
            out.toByteArray();

        } else if (now_kb <= maxKB) {//在范围内直接返回第一次压缩的结果
            out.toByteArray();

        } else {//大于最大大小

            // The bands test the quality-80 size itself, not maxKB. For example, 140 KB with maxKB
            // 100 is re-encoded at quality 45. Any size outside 90 to 189 KB, such as 60 KB with
            // maxKB 50 or 400 KB, falls to quality 20. The new size is not checked against the
            // range again.
            if (now_kb < 130 && now_kb >= 90) {

                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.toByteArray();

            } else if (now_kb < 150 && now_kb >= 130) {

                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 45, out);
                out.toByteArray();

            } else if (now_kb < 170 && now_kb >= 150) {

                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                out.toByteArray();

            } else if (now_kb < 190 && now_kb >= 170) {

                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, out);
                out.toByteArray();

            } else {

                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
                out.toByteArray();

            }
        }

        // Whichever branch ran, out holds only the last encoding, and that is the array returned.
        return out.toByteArray();

    }


    /**
     * 根据宽高计算采样率
     *
     * @param options Options
     * @param reqW    想要的宽度
     * @param reqH    想要的高度
     * @return int
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqW, int reqH) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Sampling starts only when either side exceeds its target, and the smaller of the two
        // rounded ratios is used. For a 3000 by 4000 image with targets 770 and 1024, the ratios
        // 3.90 and 3.91 both round to 4, giving 4.
        if (height > reqH || width > reqW) {

            final int heightRatio = Math.round((float) height / (float) reqH);
            final int widthRatio = Math.round((float) width / (float) reqW);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }
        return inSampleSize;
    }

    /**
     * 根据高度计算采样率
     *
     * @param options Options
     * @param reqH    想要的高度
     * @return int
     */
    private static int calculateSampleSizeByHeight(BitmapFactory.Options options, int reqH) {
        final int height = options.outHeight;
        int inSampleSize = 1;
        // The ratio is rounded, not floored: height 130 with reqH 50 gives 2.6, which becomes 3,
        // while height 60 gives 1.2, which becomes 1.
        if (height > reqH) {
            inSampleSize = Math.round((float) height / (float) reqH);
        }
        return inSampleSize;
    }


}
