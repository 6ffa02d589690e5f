/*
 * Tests WVA, the activity that shows agent pages in a WebView. It covers how a page opens with the
 * login cookie and title, walks back through history, routes links and sends forms through the
 * LocalDevice bridge's upload. It also covers downloading and unpacking receipts, taking app
 * broadcasts, and turning confirm, alert and prompt calls into commands that start other screens
 * or into native dialogs. Each test starts on the addCustomer page; open can replace it mid-test,
 * and the helpers then act on the newest page. Requests and stored records are read from the test
 * server's received list and its WebData store.
 */
package com.telterix.CheersApp.models;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.upgrade.ui.activity.AU;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.addcommercial.ui.activity.SIA;
import com.telterix.CheersApp.models.agreement.ui.activity.EP;
import com.telterix.CheersApp.models.discard.HA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Req;
import backend.WebData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WVA: the page, its form submit, receipts and commands (its photos and numbers: WVACameraTest). */
public class WVATest extends PageTest {
    /**
     * Kept so tests can drive the page's lifecycle through pause, resume and destroy.
     */
    private ActivityController<WVA> controller;
    private WVA page;
    private WebView web;
    /**
     * The JavaScript interface registered as "LocalDevice", called directly as the page's script
     * would call it.
     */
    private WVA.JsBridge device;
    /**
     * The server's merchant and receipt store, so tests can seed records and check what a request
     * saved.
     */
    private WebData data;

    private WVA open(Intent intent) {
        // Each call replaces all these fields, so earlier pages stay open but later assertions act
        // on this one.
        controller = Robolectric.buildActivity(WVA.class, intent).setup();
        page = controller.get();
        web = web(page, R.id.wv_01);
        device = (WVA.JsBridge) shadowOf(web).getJavascriptInterface("LocalDevice");
        return page;
    }

    @Before
    public void open() {
        open(intent(WVA.class).putExtra("url", "customer/addCustomer").putExtra("title", "新增商户"));
        data = server.store.part(WebData.class);
    }

    private Intent next() {
        // Takes the next started activity off the queue; it is null when nothing was started,
        // which the show_img test relies on.
        return shadowOf(page).getNextStartedActivity();
    }

    private String title() {
        return ((TextView) page.findViewById(R.id.h_header_title)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the main looper after the click, so the button's handler has taken effect before
        // the test checks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageOpensWithTheLoginAndItsTitle() {
        assertEquals("新增商户", title());
        assertEquals(AppConfig.agentBaseUrl + "customer/addCustomer", lastUrl(web));
        // The login key reaches the page as a LOGINKEY cookie on the agent base URL.
        assertTrue(CookieManager.getInstance().getCookie(AppConfig.agentBaseUrl).contains("LOGINKEY=" + user.loginKey));
        // The user agent ends with a marker and the app's version name; the server also sees the
        // marker on form requests.
        assertTrue(web.getSettings().getUserAgentString().endsWith("LEFUPAI/" + CommonUtils.getVersionName(page)));
        // Without a title extra, message/toDetail still gets its own title, and the messageId is
        // appended as a query parameter.
        open(intent(WVA.class).putExtra("url", "message/toDetail").putExtra("messageId", "7"));
        assertEquals("消息详情", title());
        assertEquals(AppConfig.agentBaseUrl + "message/toDetail?messageId=7", lastUrl(web));
        // A full URL is loaded as given, without the agent base prefix.
        open(intent(WVA.class).putExtra("url", server.base() + "/h5/a.html"));
        assertEquals(server.base() + "/h5/a.html", lastUrl(web));

        assertTrue(ok(confirm(web, "refresh@main")));
        // The reload that refresh@main asks for happens once on resume, and it clears
        // APLike.isRefMain.
        controller.pause().resume();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(APLike.isRefMain);
    }

    @Test
    public void backWalksTheHistoryThenCloses() {
        shadowOf(web).setCanGoBack(true);
        // On addCustomer with history, the back button hands the step to the page's own lfBackAndr
        // script instead of going back in the WebView.
        page.findViewById(R.id.h_left_tv).performClick();
        assertEquals("javascript:lfBackAndr()", lastUrl(web));
        open(intent(WVA.class).putExtra("url", "customer/customerList"));
        shadowOf(web).setCanGoBack(true);
        // Other pages go back in the WebView while it has history, and close once it has none.
        page.findViewById(R.id.h_left_tv).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        page.findViewById(R.id.h_left_tv).performClick();
        assertTrue(page.isFinishing());
        open(intent(WVA.class).putExtra("url", "customer/customerList")).findViewById(R.id.h_left_close).performClick();
        assertTrue(page.isFinishing());
        open(intent(WVA.class).putExtra("url", "pos/buyPos").putExtra("canFinish", true));
        shadowOf(web).setCanGoBack(true);
        // With canFinish set, the back key closes the page even though the WebView could go back.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void linksCallOpenOrLeave() throws Exception {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        assertEquals(Intent.ACTION_DIAL, next().getAction());
        // A link carrying target=_blank leaves the app for a viewer of that URL instead of loading
        // in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://x.example/a?target=_blank");
        assertEquals("http://x.example/a?target=_blank", next().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.agentBaseUrl + "pos/posList");
        assertEquals(AppConfig.agentBaseUrl + "pos/posList", lastUrl(web));
        // A load error replaces the page with a local error page that shows net_error.png.
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "net", AppConfig.agentBaseUrl + "pos/posList");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("net_error.png"));
        assertTrue(exits(() -> {
            shadowOf(web).getWebViewClient().onPageStarted(web, "about:blank", null);
            return null;
        }));
    }

    /** Sends the form as the page does, and waits for the reply to be handled. */
    private Req send(String url, String fields) throws Exception {
        // Resets dialogs and toasts so the caller reads only what this reply produced.
        ShadowDialog.reset();
        ShadowToast.reset();
        // The URL and fields go URL-encoded, as the page sends them; the "3" comes back as
        // pageNo=3 in the page opened after a new merchant is saved.
        device.upload(URLEncoder.encode(url, "UTF-8"), "3", URLEncoder.encode(fields, "UTF-8"));
        // The test waits on the static loading flag first; the mask over the page must then be
        // hidden as well.
        await(() -> !WVA.loading);
        assertEquals(View.GONE, page.findViewById(R.id.mask_process_layout).getVisibility());
        return server.received.get(server.received.size() - 1);
    }

    private static File photo(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), picture(name));
        return file;
    }

    @Test
    public void merchantFormWithPhotosIsSavedThenChanged() throws Exception {
        File front = photo("a.jpg");
        File back = photo("b.jpg");
        // file1 and file2 hold paths of files on the device; file3 holds placeholder text rather
        // than a path.
        Req sent = send("customer/saveCustomer", "customerName=张记&phoneNo=13912345678&file1=" + front + "&file2=" + back
                + "&file3=点击预览");
        assertEquals(user.loginKey, sent.param("loginKey"));
        assertTrue(sent.header("User-Agent").contains("LEFUPAI/"));
        // Only the fields that name real files go as file parts, so file3 is not sent.
        assertEquals(new HashSet<String>(Arrays.asList("file1", "file2")), sent.files.keySet());
        WebData.Customer merchant = data.customers.values().iterator().next();
        assertEquals("张记", merchant.fields.get("customerName"));
        // The stored photo must match, byte for byte, the file named in file2.
        assertArrayEquals(Files.readAllBytes(back.toPath()), server.store.image(merchant.photos.get("file2")));
        // A new merchant sends the page to its modify form, with the id the server gave it and the
        // pageNo passed to upload.
        assertEquals(AppConfig.agentBaseUrl + "customer/tomodify?cid=" + merchant.id + "&pageNo=3", lastUrl(web));

        // With cid set, the same record is changed and no second one is added.
        send("customer/saveCustomer", "cid=" + merchant.id + "&customerName=张记二店&phoneNo=13912345678&file1=点击预览");
        assertEquals("张记二店", merchant.fields.get("customerName"));
        assertEquals(page.getString(R.string.send_success), dialogText());
        // After a change the page goes to the merchant list, with the login key as the whole
        // query.
        assertEquals(AppConfig.agentBaseUrl + "customer/customerList?" + user.loginKey, lastUrl(web));

        send("supplyqualification/saveQualification", "cid=" + merchant.id + "&file5=" + front);
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
        Intent next = next();
        // A qualification save opens a new page on the qualification list with zzbcFinish set.
        assertEquals("supplyqualification/supplyQualificationList?loginKey=" + user.loginKey, next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("zzbcFinish", false));
    }

    @Test
    public void refusedOrFailedFormIsShown() throws Exception {
        send("customer/saveCustomer", "customerName=&phoneNo=13912345678");
        // A refusal's messages are joined by a newline in the failure dialog, and the page's
        // previousError script runs.
        assertEquals(page.getString(R.string.http_data_send_failed, "商户名称不能为空\n营业执照照片不能为空"), dialogText());
        assertEquals("javascript:previousError()", lastUrl(web));
        send("customer/nothing", "customerName=张记");
        // A failed request shows its message as a toast instead, and the page is told FAILED
        // through commitResponse.
        assertEquals(page.getString(R.string.http_data_send_failed, "not found"), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:commitResponse('FAILED')", lastUrl(web));
        assertTrue(data.customers.isEmpty());
    }

    private String download(String file) throws Exception {
        ShadowToast.reset();
        device.downloadTicket(server.base() + "/agentmobile/ticket/download?file=" + file);
        // The download ends with a toast whether it works or not, so the toast is the sign that it
        // is done.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void zipAndRarReceiptsAreUnpacked() throws Exception {
        File slip = new File(AppConfig.fxDir + "xiaoPiao/T2.txt");
        data.receipts.put("T1", Collections.singletonMap("T1.txt", "张记 100.00".getBytes(StandardCharsets.UTF_8)));
        data.receipts.put("T2", Collections.singletonMap(slip.getName(), "李记 8.50".getBytes(StandardCharsets.UTF_8)));
        assertEquals("下载小票成功", download("T1.zip"));
        // Entries are unpacked into the xiaoPiao folder under AppConfig.fxDir.
        assertTrue(new File(AppConfig.fxDir + "xiaoPiao/T1.txt").isFile());
        assertEquals("下载小票成功", download("T2.rar"));
        assertEquals("李记 8.50", new String(Files.readAllBytes(slip.toPath()), StandardCharsets.UTF_8));
        boolean scanned = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The unpacked file must be announced to the media scanner with its file Uri.
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(slip).equals(i.getData());
        }
        assertTrue(scanned);
        // A receipt the store lacks ends in the failure toast.
        assertEquals("下载小票失败", download("T9.zip"));
    }

    @Test
    public void pageClosedWhileAReceiptDownloadsStaysUp() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on the download thread after the page is gone land in crashes instead
        // of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            data.receipts.put("T1", Collections.singletonMap("T1.txt", new byte[1]));
            device.downloadTicket(server.base() + "/agentmobile/ticket/download?file=T1.zip");
            controller.destroy();
            // the thread sends just after it writes the file
            await(() -> new File(AppConfig.fxDir + "fx_piao.zip").length() > 0);
            // Gives the thread time for the work it does after writing the file, before crashes is
            // checked.
            Thread.sleep(1000);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restores the earlier handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void onlyTheAppsOwnMessagesReachThePage() {
        int flags = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Collects the flags of each registered WVA.MessageReceiver.
            flags |= w.broadcastReceiver instanceof WVA.MessageReceiver ? w.flags : 0;
        }
        // The receiver must be registered as not exported, so only broadcasts from inside the app
        // reach it.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
        // A message without a url must pass without breaking the page; the one after it loads its
        // url.
        page.sendBroadcast(new Intent("com.lefu.pai.main.message"));
        ShadowLooper.idleMainLooper();
        page.sendBroadcast(new Intent("com.lefu.pai.main.message").putExtra("url", "pos/posList").putExtra("title", "机具"));
        ShadowLooper.idleMainLooper();
        assertEquals(AppConfig.agentBaseUrl + "pos/posList", lastUrl(web));
    }

    @Test
    public void commandsOpenTheirScreens() throws Exception {
        // sign_contract@ splits at @ into the picture path, merchant number and contract number
        // that EP is opened with.
        assertTrue(ok(confirm(web, "sign_contract@contract/HT1001.png@1001@HT1001")));
        Intent sign = next();
        assertEquals(EP.class.getName(), sign.getComponent().getClassName());
        assertEquals("contract/HT1001.png|1001|HT1001", sign.getStringExtra("picPath") + "|"
                + sign.getStringExtra("customerNo") + "|" + sign.getStringExtra("contractNo"));
        confirm(web, "show_sign_pic@contract/HT1001_sign.jpg");
        assertEquals("contract/HT1001_sign.jpg", next().getStringExtra("picPath"));
        // java| commands split at |: call dials the number, and app opens the scheme URI given.
        confirm(web, "java|call|4000000000");
        assertEquals("tel:4000000000", next().getDataString());
        confirm(web, "java|app|uchat|uchat://chat|http://d.example/uchat.apk");
        assertEquals("uchat://chat", next().getDataString());
        // The java:web: payment command ends in the no-client toast here.
        confirm(web, "java:web:微信支付:0000:n1:p1:s1:wx01:1700000000:wxapp:O1001:9.90");
        assertEquals(page.getString(R.string.app_tip_no_client), ShadowToast.getTextOfLatestToast());

        confirm(web, "check_version@1|http://d.example/app.apk");
        // check_version@1 opens AU for a result, with isForce false.
        ShadowActivity.IntentForResult optional = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AU.class.getName(), optional.intent.getComponent().getClassName());
        assertFalse(optional.intent.getBooleanExtra("isForce", true));
        // For the optional update, result 201482 must not count as an exit.
        assertFalse(exits(() -> {
            shadowOf(page).receiveResult(optional.intent, 201482, null);
            return null;
        }));
        confirm(web, "check_version@2|http://d.example/app.apk");
        ShadowActivity.IntentForResult forced = shadowOf(page).getNextStartedActivityForResult();
        assertTrue(forced.intent.getBooleanExtra("isForce", false));
        // For the forced update, result 201481 does count as an exit, and the download URL is
        // opened afterwards.
        assertTrue(exits(() -> {
            shadowOf(page).receiveResult(forced.intent, 201481, null);
            return null;
        }));
        assertEquals("http://d.example/app.apk", next().getDataString());
    }

    @Test
    public void imageAndOutsidePageOpenInTheirScreens() throws Exception {
        File shot = photo("s.jpg");
        confirm(web, "show_img@" + shot);
        // SIA is built from the intent that show_img@ started, and it must show the picture.
        ActivityController<SIA> sia = Robolectric.buildActivity(SIA.class, next()).setup();
        assertTrue(((ImageView) sia.get().findViewById(R.id.show_img_iv)).getDrawable() != null);
        confirm(web, "show_img@" + shot);
        // A second show_img@ right after, while SIA is still up, starts nothing.
        assertNull(next());
        sia.destroy();
        // A path to a missing file ends in a toast once the screen is built and destroyed.
        Robolectric.buildActivity(SIA.class, intent(SIA.class).putExtra("imagePath", shot + ".none")).setup().destroy();
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());

        confirm(web, "open_page@http://d.example/help.html");
        // open_page@ opens HA, which loads the URL in its own WebView.
        HA outside = Robolectric.buildActivity(HA.class, next()).setup().get();
        WebView other = web(outside, R.id.wv_01);
        assertEquals("http://d.example/help.html", lastUrl(other));
        shadowOf(other).getWebViewClient().onPageStarted(other, "http://d.example/help.html", null);
        // HA shows its mask while a page loads and hides it when loading ends, and the test waits
        // for each change.
        await(() -> outside.findViewById(R.id.mask_process_layout).getVisibility() == View.VISIBLE);
        shadowOf(other).getWebViewClient().onPageFinished(other, "http://d.example/help.html");
        await(() -> outside.findViewById(R.id.mask_process_layout).getVisibility() == View.GONE);
        // Starting about:blank closes HA.
        shadowOf(other).getWebViewClient().onPageStarted(other, "about:blank", null);
        assertTrue(outside.isFinishing());
    }

    @Test
    public void qrImageOfThePageIsSaved() throws Exception {
        // The java:qrcode: alert gives a page path; the image served there is saved, and the
        // folder listed below must then hold one file ending in qr_image.jpg.
        assertTrue(ok(alert(web, "java:qrcode:qrcode/customerQr?cid=" + data.add(user.phone).id)));
        await(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        String[] saved = new File(Environment.getExternalStorageDirectory(), "LeFuBao").list();
        assertTrue(saved.length == 1 && saved[0].endsWith("qr_image.jpg"));
        ShadowToast.reset();
        // An unknown cid ends in the failure toast.
        alert(web, "java:qrcode:qrcode/customerQr?cid=0");
        await(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dialogsAnswerThePage() {
        JsResult logout = confirm(web, "logout");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.app_logout_acqure), shadowOf(dialog).getMessage().toString());
        // Confirming logout answers the JsResult with ok and clears the WebView history.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok(logout) && shadowOf(web).wasClearHistoryCalled());
        // Any other confirm text opens a plain dialog, and its negative button cancels the
        // JsResult.
        JsResult delete = confirm(web, "确定删除吗？");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ok(delete));
        JsResult note = alert(web, "已保存");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok(note));
        // An alert that mentions qrcode without the java:qrcode: prefix is shown as a plain
        // message.
        alert(web, "qrcode 已保存");
        assertEquals("qrcode 已保存", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // error_undefined swaps in the local error page rather than showing a dialog.
        alert(web, "error_undefined");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("net_error.png"));

        // A prompt opens a custom dialog with the message and an edit field; the positive button
        // answers with the text typed.
        JsPromptResult amount = prompt(web, "请输入金额", "1");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入金额", ((TextView) dialog.findViewById(R.id.text_view_prom)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_text_prom)).setText("25");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("25", amount.getStringResult());
    }
}
