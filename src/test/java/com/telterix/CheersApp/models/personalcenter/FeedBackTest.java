/*
 * Tests the feedback screen for a logged-in user. Text longer than 200 characters is cut to 200,
 * and the server stores it with the phone and the client type. Blank text is refused on the screen
 * without any request being sent.
 */
package com.telterix.CheersApp.models.personalcenter;

import android.widget.EditText;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIFeedBack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedBackTest extends AppTest {
    private UIFeedBack feedback;
    private EditText content;

    @Before
    public void openFeedback() {
        loggedIn("13800000007");
        feedback = Robolectric.buildActivity(UIFeedBack.class).setup().get();
        content = feedback.findViewById(R.id.et_feedback_content);
    }

    @Test
    public void feedbackOfAtMost200CharactersIsSaved() throws Exception {
        // 250 characters are typed, but the field keeps only 200, and the saved content equals
        // that cut text.
        char[] long250 = new char[250];
        Arrays.fill(long250, '好');
        content.setText(new String(long250));
        assertEquals(200, content.getText().length());
        feedback.findViewById(R.id.btn_feedback_commit).performClick();
        await(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Store.Feedback saved = server.store.feedback().get(0);
        assertEquals("13800000007", saved.phone);
        assertEquals("ANDROID", saved.clientType);
        assertEquals(content.getText().toString(), saved.content);
    }

    @Test
    public void blankFeedbackIsRefused() {
        // Spaces alone count as empty, so the text is trimmed before it is checked.
        content.setText("   ");
        feedback.findViewById(R.id.btn_feedback_commit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());
        assertFalse(feedback.isFinishing());
    }
}
