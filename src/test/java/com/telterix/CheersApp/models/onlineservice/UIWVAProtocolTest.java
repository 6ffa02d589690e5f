/*
 * Opens UIWVAProtocol with a title and an agreement URL, then checks the header, the back and
 * close buttons, and how its WebChromeClient answers the page's JavaScript dialogs. For the close
 * message, a native alert appears: its negative button cancels the page's request and keeps the
 * screen, while its positive button answers ok and finishes the screen. Any other message is
 * cancelled at once. web, lastUrl, alert, confirm and ok come from PageTest.
 */
package com.telterix.CheersApp.models.onlineservice;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.PageTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UIWVAProtocol: the agreement page with its title, back and close, and the page's own close prompt. */
public class UIWVAProtocolTest extends PageTest {

    private UIWVAProtocol open() {
        return Robolectric.buildActivity(UIWVAProtocol.class, intent(UIWVAProtocol.class).putExtra("title", "用户协议")
                .putExtra("url", AppConfig.agentBaseUrl + "html/agreement.html")).setup().get();
    }

    /**
     * Idling the main looper after the click runs any posted work, such as finishing, before the
     * assertions.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void agreementClosesOnItsPrompt() {
        UIWVAProtocol screen = open();
        WebView web = web(screen, R.id.wv);
        assertEquals("用户协议", ((TextView) screen.findViewById(R.id.h_header_title)).getText().toString());
        assertEquals(AppConfig.agentBaseUrl + "html/agreement.html", lastUrl(web));
        // With web history available, the left header button goes back a page instead of closing.
        shadowOf(web).setCanGoBack(true);
        screen.findViewById(R.id.h_left_tv).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        JsResult kept = confirm(web, "是否关闭窗口?");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(kept).wasCancelled() && !screen.isFinishing());
        // A JsPromptResult with a no-op receiver lets the test call onJsPrompt directly, and true
        // means the client took the prompt.
        JsPromptResult asked = new JsPromptResult(r -> { });
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://page", "是否关闭窗口?", "", asked));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(asked).wasCancelled());
        // the page's other dialogs are answered at once
        assertTrue(shadowOf(alert(web, "已阅读")).wasCancelled() && shadowOf(confirm(web, "同意?")).wasCancelled());
        // The separate close button finishes the screen whatever the page's history holds.
        screen.findViewById(R.id.h_left_close).performClick();
        assertTrue(screen.isFinishing());

        // A fresh screen is opened because the first one is already finishing.
        UIWVAProtocol other = open();
        JsResult closing = alert(web(other, R.id.wv), "是否关闭窗口?");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok(closing) && other.isFinishing());
    }
}
