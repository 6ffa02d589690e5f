/*
 * Turns a bitmap into gray levels and then into black and white, keeping the working image in
 * static fields that every method shares. grayscale calls loadPixels to fill width, height and
 * pixels, then buildGrayBitmap replaces each array entry with its 0–255 gray value. binarize reads
 * those values, so grayscale must run on the same image first. binarize cuts the image into nine
 * vertical strips, finds an iterative mean-split threshold per strip, lowers it by 21 and writes
 * black or white into the shared array. Because the state is static, work on two images must not
 * interleave.
 */
package com.telterix.CheersApp.bases.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageBinarizer {
    private static int width;
    private static int height;
    /**
     * Row-major, index width*row+column: it holds ARGB colors after loadPixels, gray levels after
     * buildGrayBitmap and black/white colors after binarize.
     */
    private static int[] pixels;

    public static Bitmap binarize(Bitmap input) {
        Bitmap ret = null;
        for (int k = 0; k < 9; k++) {
            // Integer division tiles the columns exactly once: with width 100 the strips are 0–11,
            // 11–22, …, 88–100.
            final int colStart = width*k/9;
            final int colEnd = width*(k+1)/9;
            int[] extremum = new int[2];
            findMinMax(extremum, colStart, colEnd);
            // Subtracting 21 moves pixels just below the computed split to white.
            final int threshold = findThreshold(extremum[0], extremum[1], colStart, colEnd) - 21;
            // Each call builds a full bitmap from the shared array; only the last one is kept, and
            // by then all nine strips have been rewritten in place.
            ret = thresholdColumns(threshold, colStart, colEnd);
        }
        // The input is recycled here, so callers must not use it afterwards.
        input.recycle();
        return ret;
    }

    /**
     * 拾取，将非目标颜色转化为黑白显示
     * @param threshold
     * @param colStart
     * @param colEnd
     */
    private static Bitmap thresholdColumns(int threshold, int colStart, int colEnd) {
        for (int i = colStart; i < colEnd; i++) {
            for (int j = 0; j < height; j++) {
                if (pixels[width*j+i] < threshold) {
                    pixels[width*j+i] = Color.rgb(0, 0, 0);
                } else {
                    pixels[width*j+i] = Color.rgb(255, 255, 255);
                }
            }
        }

        Bitmap binImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        binImage.setPixels(pixels, 0, width, 0, 0, width, height);

        return binImage;
    }

    /**
     * 根据result找出合适的阈值
     * @param lower
     * @param upper
     * @param colStart
     * @param colEnd
     */
    private static int findThreshold(int lower, int upper, int colStart, int colEnd) {
        // Starts at the midpoint of min and max, then repeatedly sets t to the mean of the two
        // class averages until it stops changing. For the values 10, 20, 200 and 220, t starts at
        // 115; the averages 15 and 210 give 112, and the next pass repeats 112, so 112 is
        // returned.
        int t = (upper+lower)/2;
        int result = 0;
        int count1, count2;
        while (true) {
            count1 = 0;
            count2 = 0;
            double avg1 = 0, avg2 = 0;
            for (int i = colStart; i < colEnd; i++) {
                for (int j = 0; j < height; j++) {
                    int pixel = pixels[width*j+i];
                    // A pixel equal to t falls in neither class and affects neither average.
                    if (pixel < t) {
                        // 低于阈值的按类G1处理
                        avg1 += pixel;
                        count1++;
                    }
                    if (pixel > t) {
                        // 高于阈值的按类G2处理
                        avg2 += pixel;
                        count2++;
                    }
                }
            }
            avg1 /= count1;
            avg2 /= count2;

            // The cast applies to the sum before the division, so 15+210 = 225 becomes 225/2 = 112
            // in integer division.
            result = (int) (avg1+avg2)/2;
            if (t == result) {
                break;
            } else {
                t = result;
            }
        }

        return t;
    }

    /**
     * 求像素点的最小值最大值
     * @param result
     * @param colStart
     * @param colEnd
     */
    private static void findMinMax(int[] result, int colStart, int colEnd) {
        // The start values assume the array holds gray levels in 0–255, as buildGrayBitmap leaves
        // them.
        int min = 255, max = 0;
        for (int i = colStart; i < colEnd; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = pixels[width*j+i];
                if (pixel < min) {
                    min = pixel;
                }
                if (pixel > max) {
                    max = pixel;
                }
            }
        }
        result[0] = min;
        result[1] = max;
    }

    /**
     * 加载位图的像素
     */
    public static void loadPixels(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width*height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * 建立灰度位图，像素数组中保存灰度值(供二值化使用)，位图中是灰色
     */
    private static Bitmap buildGrayBitmap() {
        int[] grayColors = new int[width*height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = pixels[width*j+i];
                float blue = pixel & 0x000000FF;
                float green = (pixel & 0x0000FF00) >> 8;
                float red = (pixel & 0x00FF0000) >> 16;
                //灰度的三项系数(可以调整)
                double redCof = 0.30;
                double greenCof = 0.59;
                double blueCof = 0.11;
                // The weights are 0.30 red, 0.59 green and 0.11 blue, so pure red (255,0,0) gives
                // a gray level of 76.
                int gray = (int) (redCof*red+greenCof*green+blueCof*blue);
                pixel = 0xFF<<24|(gray<<16)|(gray<<8)|gray;
                // Color.red of the gray ARGB returns the gray level itself, which is kept for
                // thresholding; grayColors keeps the opaque gray color for display.
                pixels[width*j+i]  = Color.red(pixel);
                grayColors[width*j+i] = pixel;
            }
        }

        // RGB_565 lowers color precision only in the displayed bitmap; the pixels array keeps the
        // exact 8-bit levels.
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBitmap.setPixels(grayColors, 0, width, 0, 0, width, height);

        return newBitmap;
    }

    /**
     * 灰度化操作
     * @param bitmap
     */
    public static Bitmap grayscale(Bitmap bitmap) {
        loadPixels(bitmap);
        Bitmap bmap = buildGrayBitmap();
        return bmap;
    }
}
