// Stands in for the OCR SDK's ID-card recognition service: reads the front of an ID card from an
// image with tesseract's chi_sim data, through the TessBaseAPI replacement.
package dalbelia.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecogService extends Service {
    public static int e;
    public static boolean b;

    /** The folder holding tessdata/chi_sim.traineddata (Debian's tesseract-ocr-chi-sim). */
    private static final String ENGINE_DATA = "/usr/share/tesseract-ocr/5";

    @Override
    public IBinder onBind(Intent intent) {
        return new a();
    }

    public class a extends Binder {

        /**
         * Reads the card in the image at param.g. Failures: f=-1 the image can't be read,
         * h=-100000 the engine can't start, g=-6 no ID number was read.
         */
        public ResultMessage a(c param) {
            ResultMessage result = new ResultMessage();
            Bitmap bitmap = param.g != null && new File(param.g).isFile() ? BitmapFactory.decodeFile(param.g) : null;
            if (bitmap == null) {
                result.f = -1;
                return result;
            }
            TessBaseAPI tess = new TessBaseAPI();
            if (!tess.init(ENGINE_DATA, "chi_sim")) {
                tess.end();
                result.h = -100000;
                return result;
            }
            tess.setImage(bitmap);
            // Spaces and stray marks go; line breaks stay, so each label ends at its line.
            String text = tess.getUTF8Text().replaceAll("[^\\p{L}\\p{N}\\n]", "");
            tess.end();
            String number = find(text, "(\\d{17}[\\dXx])");
            if (number.isEmpty()) {
                result.g = -6;
                return result;
            }
            result.a = new String[] {"证件类型", "姓名", "性别", "民族", "出生", "住址", "公民身份号码"};
            result.b = new String[] {String.valueOf(param.c), find(text, "姓名(.*)"),
                    find(text, "性别(.*?)(?:民族|$)"), find(text, "民族(.*)"), find(text, "出生(.*)"),
                    find(text, "住址([\\s\\S]*?)(?:公民身份号码|\\d{17}[\\dXx])").replace("\n", ""), number};
            for (int i = 1; i < result.b.length; i++) {
                if (!result.b[i].isEmpty()) {
                    result.g++;
                }
            }
            return result;
        }
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }
}
