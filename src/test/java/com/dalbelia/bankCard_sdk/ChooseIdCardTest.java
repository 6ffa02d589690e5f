/*
 * Drives NewUIRealNameAU through the OCR SDK's activities under Robolectric. Each test starts from
 * a fresh screen built in open(). The scan activities are built from the intents the screen itself
 * started, and their result codes and intents are fed back through receiveResult, so the screen's
 * own result handling runs. The last test checks that Utils' waiting dialog ends up closed.
 */
package com.dalbelia.bankCard_sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.dalbelia.smartvision_in.Utils;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.realname.RealNameScreenTest;
import com.telterix.CheersApp.models.realname.ui.activity.NewUIRealNameAU;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import dalbelia.idcard.android.RecogService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The OCR sample code as the real-name screen uses it: an ID card read from a picture, the camera scanners. */
public class ChooseIdCardTest extends RealNameScreenTest {

    @Before
    public void open() {
        // Assigns the inherited screen field. setup() takes the activity through create, start and
        // resume, so its views accept clicks.
        screen = Robolectric.buildActivity(NewUIRealNameAU.class).setup().get();
    }

    /** The front of an ID card, as a photo in the gallery. */
    private static File idCardPicture() throws Exception {
        // Draws a white 1000 by 520 image with five black text lines, 95 pixels apart starting at
        // y 80, giving the recognizer a card-shaped picture; the last line holds the ID constant.
        BufferedImage image = new BufferedImage(1000, 520, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1000, 520);
        g.setColor(Color.BLACK);
        // Latin and Chinese glyphs (Debian: fonts-dejavu-core, fonts-droid-fallback)
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        String[] lines = {"姓名 张三", "性别 男  民族 汉", "出生 1990年3月7日", "住址 北京市东城区景山前街4号", "公民身份号码 " + ID};
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 40, 80 + i * 95);
        }
        // Written as a JPEG to the app's cache dir so it can be passed on as a file Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "idcard.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    public void idCardPictureFillsNameAndNumber() throws Exception {
        // Opens the photo-source dialog and picks the gallery; the screen must then start the
        // ChooseIdCard action.
        screen.findViewById(R.id.ll_real_camera_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_library).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalbelia.bankCard_sdk.ChooseIdCard", scan.getAction());

        // Binds RecogService to the instance set up here, so a bindService for that component
        // connects under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecogService.class),
                Robolectric.setupService(RecogService.class).onBind(null));
        ChooseIdCard choose = Robolectric.buildActivity(ChooseIdCard.class, new Intent(scan)).setup().get();
        // ChooseIdCard opens the gallery itself, and answering that request with the picture's Uri
        // hands it the image to read.
        Intent gallery = shadowOf(choose).getNextStartedActivity();
        shadowOf(choose).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(idCardPicture())));
        // Waits until ChooseIdCard finishes, at which point its result is set.
        await(choose::isFinishing);

        // Hands ChooseIdCard's own result code and intent back to the screen.
        shadowOf(screen).receiveResult(scan, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("张三", text(R.id.smrz_name).getText().toString());
        assertEquals(ID, text(R.id.smrz_sfz).getText().toString());
    }

    @Test
    public void camerasThatReadNothingLeaveTheFormAsItIs() throws Exception {
        // the ID-card camera answers the SDK's failure, which the screen shows
        screen.findViewById(R.id.ll_real_camera_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photographic).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalbelia.bankCard_sdk.ScaningIdCard", scan.getAction());
        // The camera is set up but reads no frame, and its result goes straight back; the name
        // field must stay empty afterwards.
        Activity camera = Robolectric.buildActivity(ScaningIdCard.class, new Intent(scan)).setup().get();
        toast("识别失败", () -> shadowOf(screen).receiveResult(scan, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent()));
        assertEquals("", text(R.id.smrz_name).getText().toString());

        // the bank-card camera, once the camera permission asked for it is granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With the permission denied, a tap asks for the camera permission instead of starting the
        // scanner. Granting it and replaying onRequestPermissionsResult must then start
        // ScaningBankCard.
        screen.findViewById(R.id.iv_bank_card_cmera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent bankScan = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalbelia.bankCard_sdk.ScaningBankCard", bankScan.getAction());
        assertEquals("YOUR_DEV_CODE", bankScan.getStringExtra("devCode"));
        // A known number in the card field lets the test see that neither failure overwrites it.
        text(R.id.smrz_card_num).setText(CARD);
        Activity bankCamera = Robolectric.buildActivity(ScaningBankCard.class, new Intent(bankScan)).setup().get();
        toast("识别失败", () -> shadowOf(screen).receiveResult(bankScan, shadowOf(bankCamera).getResultCode(),
                shadowOf(bankCamera).getResultIntent()));
        // and so is a failure that comes without card info
        toast("识别失败", () -> shadowOf(screen).receiveResult(bankScan, Activity.RESULT_OK, new Intent().putExtra("error", "识别失败")));
        assertEquals(CARD, text(R.id.smrz_card_num).getText().toString());
    }

    @Test
    public void waitingDialogIsClosedWhenShownTwiceOrClosedBeforeItShows() throws Exception {
        // before counts the dialogs already shown, so that only the dialogs from this test are
        // checked.
        Activity activity = Robolectric.setupActivity(Activity.class);
        int before = ShadowDialog.getShownDialogs().size();
        Utils.showDialog(activity);
        Utils.showDialog(activity);
        Utils.closeDialog();
        // Shows and closes from a background thread. The join and the main-looper idle let any
        // work posted to the main thread run before the check.
        Thread worker = new Thread(() -> {
            Utils.showDialog(activity);
            Utils.closeDialog();
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog.isShowing());
        }
    }
}
