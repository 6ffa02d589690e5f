/*
 * Tests the electronic signing screens against the test server. Before each test a merchant is
 * added for the logged-in user, and a contract picture is stored for it. signing builds the intent
 * these screens expect, sign draws a level stroke on a pad, and tap sends a short touch. The tests
 * cover signing and submitting a contract with a check of the cut-out signature uploaded, refusals
 * of an empty, misplaced or rejected signature, signing full screen and handing the result back,
 * and sending a site photo that confirms the signed contract.
 */
package com.telterix.CheersApp.models.agreement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.models.PageTest;
import com.telterix.CheersApp.models.agreement.ui.activity.EP;
import com.telterix.CheersApp.models.agreement.ui.activity.EPFS;
import com.telterix.CheersApp.models.agreement.ui.activity.EPP;
import com.telterix.CheersApp.models.agreement.ui.activity.EPTP;
import com.telterix.CheersApp.models.agreement.ui.activity.ESFS;
import com.telterix.CheersApp.models.agreement.ui.view.ElecSign;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import backend.Req;
import backend.WebData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-signature screens: EP signs a merchant's contract and submits it, EPP and EPFS preview, ESFS signs full
 * screen, EPTP adds a photo.
 */
public class ElecSignTest extends PageTest {
    /**
     * The merchant whose contract is signed; its signature field stays null until a signature is
     * accepted and then names the stored image.
     */
    private WebData.Customer merchant;
    /**
     * Store path of the contract picture; a test can point it at a missing picture before building
     * a screen.
     */
    private String contract;

    @Before
    public void contract() {
        merchant = server.store.part(WebData.class).add(user.phone);
        contract = "contract/" + merchant.contractNo + ".png";
        server.store.putImage(contract, picture("合同 " + merchant.contractNo));
    }

    /** The intent WVA builds for sign_contract@picPath@customerNo@contractNo. */
    private Intent signing(Class<?> screen, String contractNo) {
        return intent(screen).putExtra("picPath", contract).putExtra("customerNo", merchant.id).putExtra("contractNo", contractNo);
    }

    /** Draws the screen as a device does, then a stroke across the pad at the height given (0 to 1). */
    private static void sign(Activity screen, int canvas, float height) {
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        View pad = screen.findViewById(canvas);
        // height is a fraction of the pad's height, so 0.45f on a 200 px pad puts the stroke at y
        // = 90.
        float y = pad.getHeight() * height;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        // Moves are sent at x = 10, 20, ... while below the width, so a 95 px pad ends at 90; down
        // and up come at 2 and at the width less 2.
        for (int x = 10; x < pad.getWidth(); x += 10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pad.getWidth() - 2, y, 0));
    }

    private static boolean shows(Activity screen, int image) {
        return ((ImageView) screen.findViewById(image)).getDrawable() != null;
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Lets the main looper run 500 ms ahead, so the click handling that follows the touch has
        // happened.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void contractIsSignedAndSubmitted() throws Exception {
        EP ep = Robolectric.buildActivity(EP.class, signing(EP.class, merchant.contractNo)).setup().get();
        // The contract picture appears only after loading, so the test waits until it is shown.
        await(() -> shows(ep, R.id.es_img_01));
        tap(ep.findViewById(R.id.es_img_01));
        EPFS full = Robolectric.buildActivity(EPFS.class, shadowOf(ep).getNextStartedActivity()).setup().get();
        assertTrue(shows(full, R.id.es_img_02));
        // A second tap opens the full preview again.
        tap(ep.findViewById(R.id.es_img_01));
        assertTrue(shows(Robolectric.buildActivity(EPFS.class, shadowOf(ep).getNextStartedActivity()).setup().get(), R.id.es_img_02));

        // a stroke across the contract number, drawn on its baseline's upper side
        sign(ep, R.id.es_canvas_01, 0.45f);
        View pad = ep.findViewById(R.id.es_canvas_01);
        Bitmap drawn = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        // A copy of the pad as drawn, taken before submit, to compare with what is uploaded.
        pad.draw(new Canvas(drawn));
        ep.findViewById(R.id.h_right_tv).performClick();
        await(ep::isFinishing);
        assertEquals(ep.getString(R.string.es_submit_succ), ShadowToast.getTextOfLatestToast());
        // A signed contract asks the main screen to refresh through APLike.isRefMain.
        assertTrue(APLike.isRefMain);
        Req sent = server.received.get(server.received.size() - 1);
        assertEquals(merchant.contractNo, sent.param("contractNo"));
        byte[] signature = server.store.image(merchant.signature);
        // the stroke box, 5 px around the stroke's points (x from 10, one height), cut from the pad at its size
        Bitmap cut = BitmapFactory.decodeByteArray(signature, 0, signature.length);
        // top is the box's upper edge: the stroke's y less the 5 px margin, which fits a box 10
        // high.
        int top = (int) (pad.getHeight() * 0.45f) - 5;
        assertEquals(10, cut.getHeight());
        // The box runs from x = 5 to 5 px past the last move; on a 95 px pad the moves end at 90,
        // so the width is 90, which is (95 - 1) / 10 * 10.
        assertEquals((pad.getWidth() - 1) / 10 * 10, cut.getWidth());
        for (int x = 0; x < cut.getWidth(); x++) {
            for (int y = 0; y < cut.getHeight(); y++) {
                // the ink is the stroke's (the upload is black and white), the hint's grey goes
                int ink = Color.red(drawn.getPixel(5 + x, top + y));
                // Mid-grey pixels are skipped; only clearly dark (below 64) or clearly light
                // (above 150) pad pixels must land on the same side of 128 in the upload.
                if (ink < 64 || ink > 150) {
                    assertEquals(ink < 64, Color.red(cut.getPixel(x, y)) < 128);
                }
            }
        }

        EPP preview = Robolectric.buildActivity(EPP.class, intent(EPP.class).putExtra("picPath", merchant.signature)).setup().get();
        await(() -> shows(preview, R.id.es_img_02));
        // Tapping the preview closes it.
        tap(preview.findViewById(R.id.es_img_02));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void unsignedOrRefusedContractIsNotTaken() throws Exception {
        EP ep = Robolectric.buildActivity(EP.class, signing(EP.class, merchant.contractNo)).setup().get();
        await(() -> shows(ep, R.id.es_img_01));
        ep.findViewById(R.id.h_right_tv).performClick();
        // Submitting an empty pad gives the first tip.
        assertEquals(ep.getString(R.string.es_sign_tips_1), ShadowToast.getTextOfLatestToast());
        // A stroke near the top of the pad (0.05) gets the water-mask tip instead of being sent.
        sign(ep, R.id.es_canvas_01, 0.05f);
        ep.findViewById(R.id.h_right_tv).performClick();
        assertEquals(ep.getString(R.string.es_sign_tips_via_water_mask), ShadowToast.getTextOfLatestToast());
        // Clearing the pad brings back the empty-pad tip.
        ep.findViewById(R.id.es_clear_canvas).performClick();
        ep.findViewById(R.id.h_right_tv).performClick();
        assertEquals(ep.getString(R.string.es_sign_tips_1), ShadowToast.getTextOfLatestToast());

        // A contract number the server doesn't know: after a valid stroke the screen closes with
        // the server's message.
        EP other = Robolectric.buildActivity(EP.class, signing(EP.class, "HT0")).setup().get();
        sign(other, R.id.es_canvas_01, 0.45f);
        other.findViewById(R.id.h_right_tv).performClick();
        await(other::isFinishing);
        assertEquals("合同不存在", ShadowToast.getTextOfLatestToast());
        // The key is changed through the first screen, and the screen built after it uses that
        // key.
        APLike.setLoginKey(ep, "stale");
        EP later = Robolectric.buildActivity(EP.class, signing(EP.class, merchant.contractNo)).setup().get();
        sign(later, R.id.es_canvas_01, 0.45f);
        later.findViewById(R.id.h_right_tv).performClick();
        await(later::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // None of the refused tries stored a signature.
        assertNull(merchant.signature);

        // Points signing at a picture the store lacks.
        contract = "contract/none.png";
        EP missing = Robolectric.buildActivity(EP.class, signing(EP.class, merchant.contractNo)).setup().get();
        // Without its contract picture, the pad is disabled once loading gives up.
        await(() -> !missing.findViewById(R.id.es_canvas_01).isEnabled());
        Robolectric.buildActivity(EPP.class, intent(EPP.class).putExtra("picPath", contract)).setup();
        await(() -> "获取签名图片失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fullScreenSignatureIsReturned() throws Exception {
        EP ep = Robolectric.buildActivity(EP.class, signing(EP.class, merchant.contractNo)).setup().get();
        await(() -> shows(ep, R.id.es_img_01));
        // As in the refusal test, a stroke at 0.05 alone does not hit the hint.
        sign(ep, R.id.es_canvas_01, 0.05f);
        ep.findViewById(R.id.es_to_full_screen).performClick();
        ShadowActivity.IntentForResult full = shadowOf(ep).getNextStartedActivityForResult();
        ESFS pad = Robolectric.buildActivity(ESFS.class, full.intent).setup().get();
        sign(pad, R.id.es_canvas_02, 0.55f);
        pad.findViewById(R.id.sign_sure_01).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // The full-screen result is handed back to EP by hand, as the system would hand it.
        shadowOf(ep).receiveResult(full.intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        // After the result, EP's pad hits the hint, and EP stays open.
        assertTrue(((ElecSign) ep.findViewById(R.id.es_canvas_01)).isHintHit() && !ep.isFinishing());
    }

    @Test
    public void photoConfirmsTheSignedContract() throws Exception {
        File signature = new File(Environment.getExternalStorageDirectory(), "s_es.jpg");
        Files.write(signature.toPath(), picture("签名"));
        EPTP screen = Robolectric.buildActivity(EPTP.class, signing(EPTP.class, merchant.contractNo)
                .putExtra("esFilePath", signature.getPath())).setup().get();
        screen.findViewById(R.id.h_right_tv).performClick();
        // Submitting before a photo is taken gives the first photo tip.
        assertEquals(screen.getString(R.string.es_take_pic_tips1), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ep_take_pic_again).performClick();
        ShadowActivity shadow = shadowOf(screen);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the Uri in EXTRA_OUTPUT, so the test puts the photo there before
        // answering RESULT_OK.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), picture("现场照片"));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> shows(screen, R.id.ep_tp_show_img));
        // offline, or refused: the page stays with its files for the next try
        ConnectivityManager net = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        screen.findViewById(R.id.h_right_tv).performClick();
        // Offline, the submit leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(net).setActiveNetworkInfo(online);
        APLike.setLoginKey(screen, "stale");
        screen.findViewById(R.id.h_right_tv).performClick();
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload keeps the screen open and the signature file on the device.
        assertTrue(!screen.isFinishing() && signature.exists());
        APLike.setLoginKey(screen, user.loginKey);
        screen.findViewById(R.id.h_right_tv).performClick();
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.es_submit_succ), ShadowToast.getTextOfLatestToast());
        assertNotNull(server.store.image("contract/" + merchant.contractNo + "_confirm.jpg"));
        // After a good upload, the signature file on the device is removed and the photo is stored
        // as the contract number followed by _confirm.jpg.
        assertFalse(signature.exists());
    }
}
