/*
 * Checks the face-liveness step of real-name verification. Before each test a submitted real-name
 * record is stored with an ID-front image whose bytes come from the same frame file the liveness
 * detector sees. check opens the screen for a name and ID number, starts the detector, and, when
 * the frame exists, waits for the detector to finish and hands its result back to the screen.
 * Outcomes are read from toasts, whether the screen finishes, and the real-name status in APLike
 * and the store.
 */
package com.telterix.CheersApp.models.realname;

import android.app.Activity;
import android.content.Intent;

import com.cytalin.liveness.sample.SampleLivenessActivity;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.models.realname.ui.activity.FaceRecognitionAty;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.RealNameData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FaceRecognitionTest extends RealNameScreenTest {
    /**
     * Whether this file exists decides if the detector finishes with a result.
     */
    private final File frame = new File(RuntimeEnvironment.getApplication().getFilesDir(), "liveness_frame.jpg");

    /** The user has submitted the real-name form with a photo of the ID card's front. */
    @Before
    public void submitted() throws Exception {
        Map<String, String> info = new HashMap<String, String>();
        info.put("name", "张三");
        info.put("identityCardId", ID);
        info.put("identityCardFile1", "upload/idcard/front.jpg");
        server.store.part(RealNameData.class).submitted.put(user.phone, info);
        // The stored ID photo and the detector's frame share the same bytes, so matching ID data
        // can pass.
        server.store.putImage("upload/idcard/front.jpg", Files.readAllBytes(jpeg(frame).toPath()));
    }

    /** Starts the check for the name and ID number; the detector's camera sees the frame file, if any. */
    private Activity check(String name, String idCard) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceRecognitionAty.class)
                .putExtra("name", name).putExtra("idcard", idCard);
        screen = Robolectric.buildActivity(FaceRecognitionAty.class, intent).setup().get();
        screen.findViewById(R.id.btn_detection_start).performClick();
        // Robolectric does not launch started activities, so the detector is built from a copy of
        // the intent the screen started.
        Intent liveness = shadowOf(screen).getNextStartedActivity();
        Activity detector = Robolectric.buildActivity(SampleLivenessActivity.class, new Intent(liveness)).setup().get();
        // Without a frame the detector never finishes, so no result is passed back.
        if (frame.exists()) {
            await(detector::isFinishing);
            shadowOf(screen).receiveResult(liveness, shadowOf(detector).getResultCode(), shadowOf(detector).getResultIntent());
        }
        return detector;
    }

    @Test
    public void matchingIdDataPassesTheCheck() throws Exception {
        // Name and ID number match the submitted record.
        check("张三", ID);
        assertEquals("实名认证已通过", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("SUCCESS", APLike.realNameStatus);
        assertEquals("SUCCESS", user.realNameStatus);
    }

    @Test
    public void otherIdDataOrNoFaceFailsTheCheck() throws Exception {
        // the server allows three failed checks
        for (int i = 0; i < 3; i++) {
            // A different name with the same ID number fails each time.
            check("李四", ID);
            assertEquals("活体识别失败，请重新认证", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            // Each failed check must leave no progress dialog showing.
            assertNoProgressShows(); // the failed check's loading dialog is gone with its screen
        }
        // After three failures the app's status stays SUBMISSION.
        assertEquals("SUBMISSION", APLike.realNameStatus);
        check("张三", ID);
        // A fourth attempt, even with matching data, is refused for the limit and the store resets
        // the status to INIT.
        assertEquals("识别次数达到限制", ShadowToast.getTextOfLatestToast());
        assertEquals("INIT", user.realNameStatus);

        frame.delete();
        // With the frame gone the detector stays open and the latest toast is the detection
        // failure.
        assertFalse(check("张三", ID).isFinishing());
        assertEquals("活体检测失败", ShadowToast.getTextOfLatestToast());
    }
}
