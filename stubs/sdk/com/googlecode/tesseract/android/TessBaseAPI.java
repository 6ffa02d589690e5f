// Replaces tess-two's TessBaseAPI, whose natives are Android's: hands on to the system's tesseract
// through tess4j's TessAPI.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.io.File;
import java.nio.ByteBuffer;

public class TessBaseAPI {
    private final TessAPI api = TessAPI.INSTANCE;
    private final ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();
    private boolean ready;

    /**
     * datapath is the folder that holds tessdata/, where language + ".traineddata" must be.
     */
    public boolean init(String datapath, String language) {
        ready = api.TessBaseAPIInit3(handle, new File(datapath, "tessdata").getPath(), language) == 0;
        return ready;
    }

    /**
     * Hands the bitmap to the engine as 8-bit RGB.
     */
    public void setImage(Bitmap bitmap) {
        if (!ready) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer rgb = ByteBuffer.allocateDirect(pixels.length * 3);
        for (int pixel : pixels) {
            rgb.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel);
        }
        rgb.flip();
        api.TessBaseAPISetImage(handle, rgb, width, height, 3, width * 3);
    }

    /**
     * The text read from the image, without the line breaks that end it; empty when the engine did not
     * start or read nothing.
     */
    public String getUTF8Text() {
        Pointer text = ready ? api.TessBaseAPIGetUTF8Text(handle) : null;
        if (text == null) {
            return "";
        }
        String result = text.getString(0, "UTF-8").trim();
        api.TessDeleteText(text);
        return result;
    }

    public void clear() {
        api.TessBaseAPIClear(handle);
    }

    public void end() {
        api.TessBaseAPIEnd(handle);
        api.TessBaseAPIDelete(handle);
    }
}
