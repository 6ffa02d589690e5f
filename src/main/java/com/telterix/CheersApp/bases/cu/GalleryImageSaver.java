/*
 * Saves images under AppConfig.spcdDir and registers them in the MediaStore images table so the
 * system gallery lists them. Picked photos go through BitmapUtil.decodeScaledFile and are written
 * as PNG. Captured frames are either rotated and size-compressed or cropped and downsampled, then
 * handed to saveToGallery, which writes a JPEG file and calls insertIntoMediaStore. Every inserted
 * row gets the same bucket name, which deleteGalleryImages uses to remove them all, and file names
 * come from timestamps to the second.
 */
package com.telterix.CheersApp.bases.cu;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * 专门用来将图片保存到系统相册中去使用
 */
public class GalleryImageSaver {


    /**
     * 将设备中的照片缩小保存到指定路径，并返回文件对象
     */
    public static File saveChoosePhoto(Context cnt, String photoPath) {


        FileOutputStream fos = null;

        // The photo is decoded at a sample size aiming near 770 by 1024. bmp is null if the file
        // can't be decoded, and an empty file is then still created and registered.
        Bitmap bmp = BitmapUtil.decodeScaledFile(photoPath, 770, 1024);


        String fileFullName = AppConfig.spcdDir + DateFormat.format("yyyy-MM-dd_kk.mm.ss", new Date()).toString() + "choose.png";

        File file = null;
        try {

            File dir=new File(AppConfig.spcdDir);
            if (!dir.exists()){
                dir.mkdirs();
            }

            file = new File(fileFullName);
            // createNewFile returns false when a file with the same-second name already exists.
            // Nothing is written then, yet the existing file is still registered and returned.
            if (file.createNewFile()) {

                fos = new FileOutputStream(file);
                if (bmp != null) {
                    // The quality argument does not change PNG output, which is lossless.
                    bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
                }

                fos.flush();
            }


            insertIntoMediaStore(cnt, fileFullName, System.currentTimeMillis());

        } catch (Exception e) {

            // Any exception, including one from the MediaStore insert, makes the method return
            // null.
            file = null;

        } finally {

            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (Throwable localThrowable) {
            }

            // bmp is recycled here on every path, so it must not escape this method.
            if(bmp!=null){
                bmp.recycle();
            }
        }
        return file;
    }


    /**
     * 裁剪并保存照片到相册
     */
    public static Uri cropAndSaveToGallery(Context cnt, long dateTaken, byte[] new_data, CM mCropRegion, CP preview) {

        Uri fileURI = null;

        // -65536 即纯红色
        if (CM.maskType == -65536) {

            // This branch ignores the crop region. The whole frame is decoded near 770 by 1024,
            // turned 90 degrees, compressed toward 200 to 300 KB, and saved as raw bytes.
            Bitmap in = BitmapUtil.decodeScaledBytes(new_data, 770, 1024, cnt);
            Matrix matr = new Matrix();
            matr.postRotate(90);
            Bitmap b2 = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), matr, true);
            in.recycle();

            byte bdata[] = BitmapUtil.compressToSizeRange(b2, 200, 300);
            fileURI = saveToGallery(cnt, dateTaken, null, bdata);

        } else {

            float rateX = preview.scaleX;
            float rateY = preview.scaleY;
            Bitmap in = BitmapFactory.decodeByteArray(new_data, 0, new_data.length);
            // The crop rectangle is multiplied by the preview scale factors to reach pixel
            // coordinates in the decoded image. For example, left 100 with scaleX 2.5 gives x1
            // 250, and the int casts truncate toward zero.
            int x1 = (int) (mCropRegion.rect.left * rateX);
            int y1 = (int) (mCropRegion.rect.top * rateY);
            int w1 = (int) (mCropRegion.rect.width() * rateX);
            int h1 = (int) (mCropRegion.rect.height() * rateY);//只是做了缩小的裁剪

            Bitmap bbb = Bitmap.createBitmap(in, x1, y1, w1, h1);

            // createBitmap can return the source itself when the region covers all of it, so in is
            // recycled only when a separate bitmap was made.
            if (bbb != in) {
                in.recycle();
            } else {
                bbb = in;
            }


            // Crops taller than 50 pixels are downsampled toward height 50; with h1 210 the sample
            // size is round(4.2), which is 4.
            if (h1 > 50) {

                Bitmap in2 = BitmapUtil.scaleBitmap(bbb, 50, cnt, w1, h1);
                if (in2 != bbb) {
                    bbb.recycle();
                } else {
                    in2 = bbb;
                }
                // saveToGallery recycles the bitmap it is given, so neither in2 nor bbb may be
                // used after this call.
                fileURI = saveToGallery(cnt, dateTaken, in2, null);
            } else {
                fileURI = saveToGallery(cnt, dateTaken, bbb, null);
            }
        }

        return fileURI;
    }


    /**
     * 保存照片到相册中
     */
    private static Uri saveToGallery(Context cnt, long dateTaken, Bitmap bitmap, byte[] bdata
    ) {

        Uri fileURI = null;

        if (!CommonUtils.isExternalStorageMounted()) {
            CommonUtils.showToast(cnt, R.string.sdcard_no_exist, 3000);
        } else {
            // Saving is refused when getAvailableStorageMb reports less than 10, and the toast
            // shows that figure.
            long availableSize = CommonUtils.getAvailableStorageMb();
            if (availableSize < 10) {
                CommonUtils.showToast(cnt, cnt.getResources().getString(R.string.sdcard_no_freesize, availableSize), 3000);
            } else {

                OutputStream fos = null;
                // The name is built from dateTaken to the second, so two saves within the same
                // second share one file name.
                String fileFullName = AppConfig.spcdDir + DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString() + ".jpg";
                try {
                    File dir=new File(AppConfig.spcdDir);
                    if (!dir.exists()){
                        dir.mkdirs();
                    }
                    File file = new File(fileFullName);

                    // If the file already exists nothing is written, but its path is still
                    // inserted into the MediaStore below.
                    if (file.createNewFile()) {
                        fos = new FileOutputStream(file);
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } else {
                            fos.write(bdata);
                        }
                        fos.flush();
                    } else {
                        fos = null;
                    }
                } catch (Exception e) {

                    // Returning here still runs the finally block, so the stream is closed and the
                    // bitmap recycled. No MediaStore row is made and null is returned.
                    return fileURI;

                } finally {

                    try {
                        if (null != fos) {
                            fos.close();
                        }
                    } catch (Throwable localThrowable) {
                    }

                    // The bitmap belongs to this method from here on; callers pass null for it
                    // when they save bytes instead.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                }
                fileURI = insertIntoMediaStore(cnt, fileFullName, dateTaken);
            }
        }

        return fileURI;
    }


    /**
     * 将图片插入到MediaStore.Images.Media.EXTERNAL_CONTENT_URI系统相册中
     */
    public static Uri insertIntoMediaStore(Context cnt, String fullPath, long dateTaken) {


        // The display name is everything after the last slash, so a path ending in /a.jpg gives
        // a.jpg.
        String fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1);

        ContentValues values = new ContentValues(6);//保存六条数据
        values.put(Media.TITLE, fileName);//文件名
        values.put(ImageColumns.BUCKET_DISPLAY_NAME, "lefu-pai");//显示的专辑名称
        values.put(ImageColumns.DISPLAY_NAME, fileName);//显示的照片名字
        values.put(ImageColumns.DATE_TAKEN, dateTaken);//拍照时间
        // Only a .png suffix gives image/png; every other path is labelled JPEG.
        values.put(ImageColumns.MIME_TYPE, fullPath.endsWith(".png") ? "image/png" : "image/jpeg");//文件类型
        values.put(ImageColumns.DATA, fullPath);//文件路径


        return cnt.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);

    }


    /**
     * 删除本应用相册中的图片
     */
    public static boolean deleteGalleryImages(Context cnt) {

        String BUCKET_DISPLAY_NAME = "lefu-pai";
        // This selects every row carrying the bucket name written by insertIntoMediaStore, so it
        // covers images from both saveChoosePhoto and saveToGallery.
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "='" + BUCKET_DISPLAY_NAME + "'";

        int delete = cnt.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, selection, null);

        // The result is true when at least one row was removed.
        return delete > 0 ? true : false;

    }


}
