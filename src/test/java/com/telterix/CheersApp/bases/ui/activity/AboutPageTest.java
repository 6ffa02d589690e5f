/*
 * Checks the web page screen CommonWebViewAty as it is opened with a title and a relative url. The
 * url is expected to be resolved against AppConfig.agentBaseUrl, and the page served there must
 * define a version( function. Once loading finishes, the screen is expected to call that function
 * with the version stored through APLike, hide its progress bar, and finish from its left title
 * button. A null url must make it finish at once.
 */
package com.telterix.CheersApp.bases.ui.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutPageTest extends AppTest {

    /**
     * Runs the activity through setup (create, start, resume, visible) with the title and url
     * extras. The url stays relative, so the test can check the prefix the screen puts in front of
     * it.
     */
    private CommonWebViewAty open(String url) {
        // as the me tab's about row builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewAty.class);
        intent.putExtra("title", "关于我们");
        intent.putExtra("url", url);
        return Robolectric.buildActivity(CommonWebViewAty.class, intent).setup().get();
    }

    @Test
    public void aboutPageLoadsAndGetsTheVersion() throws Exception {
        // The version is stored before the page opens because the script call made after
        // onPageFinished carries it: "1.0" becomes javascript:version('1.0').
        APLike.setVersonCode(RuntimeEnvironment.getApplication(), "1.0");
        CommonWebViewAty about = open("html/about.html");
        WebView web = (WebView) about.findViewById(R.id.common_webview);
        String page = AppConfig.agentBaseUrl + "html/about.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.txt_title_content)).getText().toString());
        // Reads the page from the same URL the screen loads. The \A delimiter makes the Scanner
        // return the whole stream as one token.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("function version("));
        }

        // The shadow WebView only records which URLs were loaded, so the test fires onPageFinished
        // itself, as a device's WebView would after loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals("javascript:version('1.0')", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, about.findViewById(R.id.wv_main_progressbar).getVisibility());
        about.findViewById(R.id.h_left_tv).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void noUrlClosesAtOnce() {
        // With no url the screen is already finishing when setup returns.
        assertTrue(open(null).isFinishing());
    }
}
