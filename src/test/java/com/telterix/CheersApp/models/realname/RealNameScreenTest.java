package com.telterix.CheersApp.models.realname;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import backend.Req;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the real-name screen tests share: a logged-in user with the camera allowed, and the form's steps. */
public abstract class RealNameScreenTest extends AppTest {
    protected static final String ID = "110101199003074258";
    protected static final String CARD = "6222020200001234562";

    protected Store.User user;
    protected Activity screen;

    @Before
    public void logIn() {
        user = loggedIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    protected TextView text(int id) {
        return (TextView) screen.findViewById(id);
    }

    /** Picks the entry from the spinner, as the user would. */
    protected void pick(int id, String entry) {
        Spinner spinner = (Spinner) screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(entry + " is not offered");
    }

    protected void awaitEntries(int spinnerId) throws Exception {
        await(() -> ((Spinner) screen.findViewById(spinnerId)).getCount() > 1);
    }

    /** Types into the branch box and picks the first branch the search shows. */
    protected void chooseBranch(String typed) throws Exception {
        // a search typed while the screen waits for another reply (its progress dialog shows) is dropped
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        text(R.id.et_branch_bank).setText(typed);
        ListView list = (ListView) screen.findViewById(R.id.lv_branch_bank);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** Takes a photo: the camera the screen starts writes its picture where the screen asked. */
    protected void takePhoto(int viewId) throws Exception {
        screen.findViewById(viewId).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        joinThreads(screen.getClass().getName() + "$TakePhotoThread"); // it marks the camera busy after starting it
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView view = (ImageView) screen.findViewById(viewId);
        await(() -> view.getDrawable() != null);
    }

    /** Submits and confirms the dialog. */
    protected void submit() {
        screen.findViewById(R.id.smrz_btn_send).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Runs the step and waits for the toast it shows. */
    protected static void toast(String text, Runnable step) throws Exception {
        ShadowToast.reset();
        step.run();
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The photo paths the app has fetched from getImg. */
    protected Set<String> imagesFetched() {
        Set<String> urls = new HashSet<String>();
        synchronized (server.received) {
            for (Req r : server.received) {
                if (r.path.endsWith("/getImg")) {
                    urls.add(r.param("url"));
                }
            }
        }
        return urls;
    }

    /** The screen is destroyed, as on a rotation, before its saved-info reply comes: the reply fills nothing. */
    protected void savedInfoAfterDestroyFillsNothing(Class<? extends Activity> type) throws Exception {
        synchronized (server.store) { // the stand-in's getRealNameInfo waits for the store
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            screen = controller.get();
            awaitEntries(R.id.real_sp_khh);
            awaitEntries(R.id.real_sp_khh_1);
            controller.pause().stop().destroy();
        }
        joinThreads(type.getName() + "$"); // the screen's request threads, the saved-info one posting its reply
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(R.id.smrz_sfz).getText().toString());
        assertNoProgressShows();
    }

    protected static void assertNoProgressShows() {
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Another bank and province after a city was saved: the branch search and the city header leave that city. */
    protected void anotherProvinceDropsTheCity() throws Exception {
        pick(R.id.real_sp_khh, "中国建设银行");
        pick(R.id.real_sp_khh_1, "浙江省");
        chooseBranch("西湖");
        assertEquals("全部", ((Spinner) screen.findViewById(R.id.real_sp_khh_2)).getItemAtPosition(0));
    }

    private static void joinThreads(String classPrefix) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(classPrefix)) {
                t.join(10000);
            }
        }
    }

    protected static void assertLogHoldsNoIdOrCard() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(ID) || String.valueOf(item.msg).contains(CARD));
        }
    }

    protected static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
