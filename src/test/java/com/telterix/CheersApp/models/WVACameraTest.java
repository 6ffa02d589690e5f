/*
 * Tests how WVA gets pictures for its page. The uploadfxcx bridge call and the open_camera@
 * command open a choice dialog that leads to the CA camera or the system album. The result comes
 * back through a javascript:picCallBack URL: base64 PNG data for a camera shot, a file path for an
 * album pick. identifyImg@ commands shoot a number picture and answer with a javascript:identify
 * callback or a failure dialog. The last test drives CA directly for a focus retry and the back
 * key.
 */
package com.telterix.CheersApp.models;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.cu.CM;
import com.telterix.CheersApp.bases.ui.activity.CA;
import com.telterix.CheersApp.bases.utils.ImageBinarizer;
import com.telterix.CheersApp.models.wecome.ui.activity.UIappstart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WVA's photos for a page (uploadfxcx, open_camera@) and number recognition (identifyImg@), through CA or the album. */
public class WVACameraTest extends PageTest {
    /**
     * The page under test, rebuilt before each test after the launcher activity has run; callbacks
     * are read from the last URL its WebView loaded.
     */
    private WVA page;
    private WebView web;

    @Before
    public void open() throws Exception {
        // a fresh install: the launcher puts the app's recognition data in place
        Robolectric.buildActivity(UIappstart.class).setup();
        page = Robolectric.buildActivity(WVA.class, intent(WVA.class).putExtra("url", "customer/addCustomer")).setup().get();
        web = web(page, R.id.wv_01);
    }

    private String callBack() throws Exception {
        // Results reach the page as javascript: URLs loaded into the WebView, so the test waits
        // until the last one is a picCallBack before reading it.
        await(() -> lastUrl(web).startsWith("javascript:picCallBack"));
        return lastUrl(web);
    }

    @Test
    public void cameraPhotoGoesToThePageAsData() throws Exception {
        ((WVA.JsBridge) shadowOf(web).getJavascriptInterface("LocalDevice")).uploadfxcx("2");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.tv_fxcx).getVisibility());
        // Choosing the camera row is what starts CA; shoot then hands it the picture as the photo
        // taken.
        choice.findViewById(R.id.mydialog_camara_camara).performClick();
        shoot(page, picture("photo"));
        // The first argument echoes the "2" given to uploadfxcx, and the image follows as a PNG
        // data URL.
        String prefix = "javascript:picCallBack('2','data:image/png;base64,";
        assertTrue(callBack().startsWith(prefix));
        // The base64 body runs from the end of the prefix to three characters before the end,
        // which drops the closing quote, bracket and semicolon of "...');".
        byte[] png = Base64.decode(lastUrl(web).substring(prefix.length(), lastUrl(web).length() - 3), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(sent.getHeight() > sent.getWidth()); // the landscape shot, turned upright by CA
    }

    @Test
    public void albumPhotoGoesToThePageAsAPath() throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "p.jpg");
        Files.write(picked.toPath(), picture("album"));
        ContentValues row = new ContentValues();
        // Registering the file in MediaStore with its DATA path gives the pick result a content
        // Uri that resolves back to this file.
        row.put(MediaStore.Images.Media.DATA, picked.getPath());
        Intent result = new Intent().setData(page.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));

        assertTrue(ok(confirm(web, "open_camera@file29")));
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("手持身份证样例", ((TextView) choice.findViewById(R.id.mydialog_camara_titile)).getText().toString());
        choice.findViewById(R.id.mydialog_camara_album).performClick();
        ShadowActivity screen = shadowOf(page);
        // The album pick is started only after the click has been handled, so the test waits for
        // it instead of reading it at once.
        await(() -> screen.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        screen.receiveResult(pick.intent, Activity.RESULT_OK, result);
        // Keeps only the first quoted argument when the second is 'file29':
        // "javascript:picCallBack('D/p.jpg','file29')" becomes "D/p.jpg".
        String path = callBack().replaceAll(".*\\('(.*)','file29'\\)", "$1");
        // The page gets a path under AppConfig.spcdDir that names a non-empty file, not the
        // content Uri the album returned.
        assertTrue(path.startsWith(AppConfig.spcdDir) && new File(path).length() > 0);
    }

    /** The page's call back with the number, or the message of the dialog shown instead. */
    private String read(String type, String number) throws Exception {
        // Clears any dialog from an earlier read, so the wait below can't be met by a stale one.
        ShadowDialog.reset();
        // The command's fields are the type, the upload URL and the name of the file part; the
        // same type comes back as the callback's second argument.
        assertTrue(ok(confirm(web, "identifyImg@" + type + "@customer/recognizeCardNo@cardImg")));
        shoot(page, picture(number));
        await(() -> lastUrl(web).startsWith("javascript:identify") || ShadowDialog.getLatestDialog() != null);
        // A dialog wins over the URL, because after a failure the WebView still holds an earlier
        // URL.
        return ShadowDialog.getLatestDialog() != null ? dialogText() : lastUrl(web);
    }

    @Test
    public void numberIsReadOnTheServer() throws Exception {
        // offline, the upload is refused and the page is free for the next one
        ConnectivityManager net = page.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(net).setActiveNetworkInfo(null);
        confirm(web, "identifyImg@0@customer/recognizeCardNo@cardImg");
        shoot(page, picture("6222021234567890"));
        await(() -> page.findViewById(R.id.mask_process_layout).getVisibility() == View.GONE);
        // WVA.loading is static, so every page shares it; it must be back to false after the
        // refused upload.
        assertFalse(WVA.loading);
        shadowOf(net).setActiveNetworkInfo(online);
        assertEquals("javascript:identifyImgCallBack('6222021234567890','0');", read("0", "6222021234567890"));
        // The photo reaches the server as a file part named by the command's last field.
        assertNotNull(server.received.get(server.received.size() - 1).files.get("cardImg"));
    }

    @Test
    public void idNumberIsReadOnTheDevice() throws Exception {
        // The callback carries the number read and then the type, here '1'.
        assertEquals("javascript:identifyImgCallBack('110105198001010016','1');", read("1", "110105198001010016"));
        // the reading starts from a gray copy of the photo
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        int gray = ImageBinarizer.grayscale(red).getPixel(0, 0);
        // Only equal red and blue channels and a level above 60 are checked, so the test doesn't
        // pin the weights the grayscale conversion uses.
        assertTrue(Color.red(gray) > 60 && Color.red(gray) == Color.blue(gray));
    }

    @Test
    public void unreadOrInvalidNumberIsRefused() throws Exception {
        assertEquals(page.getString(R.string.recognize_pic_failed, "未能识别图片中的号码"), read("0", ""));
        // This number differs from the accepted one only in its last digit; it is refused, and the
        // message names the number itself.
        assertEquals(page.getString(R.string.recognize_pic_failed, "110105198001010017"), read("1", "110105198001010017"));
        // Neither refusal loaded a callback, so the WebView still shows the page it opened with.
        assertEquals(AppConfig.agentBaseUrl + "customer/addCustomer", lastUrl(web));
    }

    /**
     * Builds CA with the given needMask extra and checks each CM overlay beside the preview:
     * hidden when the mask is -65536, shown for any other value.
     */
    private static CA camera(int mask) {
        CA ca = Robolectric.buildActivity(CA.class, intent(CA.class).putExtra("needMask", mask)).setup().get();
        ViewGroup screen = (ViewGroup) ca.findViewById(R.id.pre_view).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof CM) {
                assertEquals(mask == -65536 ? View.GONE : View.VISIBLE, screen.getChildAt(i).getVisibility());
            }
        }
        return ca;
    }

    @Test
    public void cameraLetsTheUserRetryOrLeave() throws Exception {
        CA ca = camera(65537);
        Lens.picture = picture("6222021234567890");
        ca.findViewById(R.id.take_pic_btn).performClick();
        // The preview's private camera field is read by reflection, so the test can fire the
        // autofocus callback itself.
        Camera lens = ReflectionHelpers.getField(ca.findViewById(R.id.pre_view), "camera");
        // A failed focus only shows a toast; the screen stays open and the shutter can be pressed
        // again.
        shadowOf(lens).invokeAutoFocusCallback(false, lens);
        assertEquals(ca.getString(R.string.camera_focus_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ca.isFinishing());
        ca.findViewById(R.id.take_pic_btn).performClick();
        shadowOf(lens).invokeAutoFocusCallback(true, lens);
        await(ca::isFinishing);
        // After a good focus, the picture set on Lens.picture is taken and CA finishes with result
        // code 20.
        assertEquals(20, shadowOf(ca).getResultCode());

        CA plain = camera(-65536);
        // The back key on a camera whose overlays are hidden leaves with RESULT_CANCELED.
        plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(plain.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());
    }
}
