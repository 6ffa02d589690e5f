/*
 * Checks the recommend-register screen UIShar against the server. Once its replies land, it shows
 * the user's recommender number, the register link and a 300-pixel QR code, and it copies the link
 * to the clipboard. Its header button opens RecommendDialog: that dialog's save writes the picture
 * under AppConfig.sharePicDir and asks the media scanner to index it, and its share hands over to
 * ShareDialog. With a replaced login key the screen shows neither the link nor the QR code.
 */
package com.telterix.CheersApp.models.recommendregister;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;
import com.telterix.CheersApp.models.recommendregister.dialog.RecommendDialog;
import com.telterix.CheersApp.models.recommendregister.ui.activity.UIShar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendTest extends AppTest {
    private Application app;
    private Store.User me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = loggedIn("13800000001");
    }

    /** Opened as the home page's recommend command opens it. */
    private UIShar open() {
        return Robolectric.buildActivity(UIShar.class, new Intent(app, UIShar.class).putExtra("title", "推荐注册")).setup().get();
    }

    private static String text(UIShar a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLinkAndQrCopiesSavesAndShares() throws Exception {
        UIShar shar = open();
        ImageView qr = (ImageView) shar.findViewById(R.id.shar_ewm_ima);
        // The QR bitmap and the recommender number come from separate replies, so both are awaited
        // before anything is read.
        await(() -> qr.getDrawable() != null && !text(shar, R.id.shar_tjrdm).isEmpty());
        assertEquals(me.recommenderNo, text(shar, R.id.shar_tjrdm));
        String link = text(shar, R.id.shar_net_edi);
        // The link is the server's base address followed by the registration page path.
        assertEquals(server.base() + "/alliance-source/h5/register.html", link);
        assertEquals(300, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        shar.findViewById(R.id.shar_net_copy).performClick();
        assertEquals(link, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // The header's right text opens the bottom sheet, which is then read back as the latest
        // dialog.
        shar.findViewById(R.id.h_right_tv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof RecommendDialog);
        sheet.findViewById(R.id.tv_save).performClick();
        // The save toast carries the written file's path after a fixed prefix, so stripping the
        // prefix yields the path to check.
        String saved = ShadowToast.getTextOfLatestToast().replace("图片已经保存到", "");
        assertTrue(saved.startsWith(AppConfig.sharePicDir) && new File(saved).length() > 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals("file://" + saved, sent.get(sent.size() - 1).getDataString());

        sheet.findViewById(R.id.tv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // Sharing closes the sheet and leaves the share dialog showing in its place.
        assertTrue(!sheet.isShowing() && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void staleSessionShowsNeitherLinkNorQr() throws Exception {
        // Issuing a new login key leaves the app holding a stale one, so the server refuses both
        // of its requests.
        server.store.newLoginKey(me);
        UIShar shar = open();
        // Two requests and two toasts are awaited. The replies can land in either order, so the
        // last toast may be either message.
        await(() -> server.received.size() == 2 && ShadowToast.shownToastCount() == 2);
        assertTrue(Arrays.asList("获取二维码失败", "登录已失效，请重新登录").contains(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(shar, R.id.shar_tjrdm));
        assertNull(((ImageView) shar.findViewById(R.id.shar_ewm_ima)).getDrawable());
    }
}
