/*
 * Drives the new real-name form end to end. open reaches it the way the home tab does, through the
 * dialog CommonUtils.checkRealNameStatus shows for an INIT user, and waits for the bank and
 * province spinners to load. fill completes a valid form, picking regions in an order that checks
 * the bank's city list and the courier's city list stay apart. One test submits, reopens and finds
 * the fields restored; the other breaks one field at a time to see each refusal, then has the
 * server refuse a taken ID number and a stale login.
 */
package com.telterix.CheersApp.models.realname;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.onlineservice.UIWVAProtocol;
import com.telterix.CheersApp.models.realname.ui.activity.NewUIRealNameAU;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import backend.RealNameData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewRealNameTest extends RealNameScreenTest {

    /** Opens the screen as the home tab does for a user not verified yet: RealNameDialog's button. */
    private void open() throws Exception {
        // INIT makes checkRealNameStatus show the dialog whose button opens the form.
        APLike.realNameStatus = "INIT";
        // A plain activity hosts the dialog; the intent it starts is used to build the form.
        Activity home = Robolectric.setupActivity(Activity.class);
        CommonUtils.checkRealNameStatus(home, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        screen = Robolectric.buildActivity(NewUIRealNameAU.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Spinner entries load asynchronously, so picks must wait for them.
        awaitEntries(R.id.real_sp_khh);
        awaitEntries(R.id.real_sp_khh_1);
    }

    /** A valid form; the regions are picked in the order that once mixed up the two city lists. */
    private void fill() throws Exception {
        open();
        text(R.id.smrz_name).setText("张三");
        text(R.id.smrz_sfz).setText(ID);
        pick(R.id.real_sp_khh, "中国工商银行");
        pick(R.id.real_sp_khh_1, "广东省");
        // The bank-city list depends on the chosen province, so it is awaited after that pick.
        awaitEntries(R.id.real_sp_khh_2);
        // The courier province is picked between the bank province and the bank city; the bank
        // city must still come from the bank province's list.
        pick(R.id.sp_realname_courier_province, "浙江省");
        awaitEntries(R.id.sp_realname_courier_city);
        pick(R.id.real_sp_khh_2, "深圳市");
        chooseBranch("福田");
        text(R.id.smrz_card_num).setText(CARD);
        // The courier city is picked twice, and the saved address must use the last pick.
        pick(R.id.sp_realname_courier_city, "宁波市");
        pick(R.id.sp_realname_courier_city, "杭州市");
        text(R.id.smrz_kddz).setText("西湖路1号");
        takePhoto(R.id.smrz_ima_zm);
        takePhoto(R.id.smrz_ima_sfzzm);
    }

    private Object header(int spinnerId) {
        // After a reopen the saved choice is expected at position 0 of each spinner.
        return ((Spinner) screen.findViewById(spinnerId)).getItemAtPosition(0);
    }

    private void send() {
        screen.findViewById(R.id.smrz_btn_send).performClick();
    }

    @Test
    public void newUserSubmitsAndFindsItFilledInAgain() throws Exception {
        fill();
        submit();
        await(screen::isFinishing);
        assertEquals("资料提交成功，请耐心等待管理员审核", ShadowToast.getTextOfLatestToast());
        assertEquals("AUDITING", APLike.realNameStatus);
        assertEquals("AUDITING", user.realNameStatus);
        Map<String, String> saved = server.store.part(RealNameData.class).submitted.get(user.phone);
        assertEquals(ID, saved.get("identityCardId"));
        // The branch name joins bank, city and branch, and the bank city is saved as a code rather
        // than its name.
        assertEquals("中国工商银行深圳福田支行", saved.get("branchBankName"));
        assertEquals("440300", saved.get("openBankPlaceCity"));
        assertEquals("浙江省杭州市西湖路1号", saved.get("postAddress"));

        savedInfoAfterDestroyFillsNothing(NewUIRealNameAU.class);
        open();
        // Saved data loads asynchronously after reopening, so the ID box is awaited first.
        await(() -> ID.equals(text(R.id.smrz_sfz).getText().toString()));
        assertEquals("张三", text(R.id.smrz_name).getText().toString());
        assertEquals(CARD, text(R.id.smrz_card_num).getText().toString());
        assertEquals("浙江省杭州市西湖路1号", text(R.id.smrz_kddz).getText().toString());
        assertEquals("中国工商银行", header(R.id.real_sp_khh));
        assertEquals("广东省", header(R.id.real_sp_khh_1));
        await(() -> "深圳市".equals(header(R.id.real_sp_khh_2)));
        // Both ID photos are fetched again by the paths saved with the submission.
        await(() -> imagesFetched().containsAll(Arrays.asList(saved.get("identityCardFile1"), saved.get("identityCardFile2"))));

        screen.findViewById(R.id.tv_protocol).performClick();
        Intent agreement = shadowOf(screen).getNextStartedActivity();
        assertEquals(UIWVAProtocol.class.getName(), agreement.getComponent().getClassName());
        // The agreement page is fetched from its URL and must contain the agreement's title.
        try (InputStream page = new URL(agreement.getStringExtra("url")).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("星联用户使用协议"));
        }
        anotherProvinceDropsTheCity();
        assertLogHoldsNoIdOrCard();
    }

    @Test
    public void checksRefuseBadInputAndTheServerATakenIdNumberOrStaleLogin() throws Exception {
        fill();
        toast("身份证号格式错误", () -> {
            // A locally refused ID number; the fields are restored after each case so only one
            // field is wrong at a time.
            text(R.id.smrz_sfz).setText("110101199003074259");
            send();
        });
        text(R.id.smrz_sfz).setText(ID);
        toast("银行卡号有误", () -> {
            text(R.id.smrz_card_num).setText("6222020200001234563");
            send();
        });
        text(R.id.smrz_card_num).setText(CARD);
        CheckBox agree = (CheckBox) screen.findViewById(R.id.cb);
        toast("请同意'星联用户使用协议'", () -> {
            agree.setChecked(false);
            // With the agreement unchecked the second send button is refused.
            screen.findViewById(R.id.smrz_btn_send2).performClick();
        });
        agree.setChecked(true);

        // another user has submitted this ID number: leaving the ID box tells so, and the server refuses it
        Map<String, Map<String, String>> submitted = server.store.part(RealNameData.class).submitted;
        submitted.put("13800000002", Collections.singletonMap("identityCardId", ID));
        toast("该身份证号已被其他账户实名认证", () -> {
            // Moving focus from the ID box to the name box runs the server's ID check.
            text(R.id.smrz_sfz).requestFocus();
            text(R.id.smrz_name).requestFocus();
        });
        // Submitting is refused by the server as well.
        toast("该身份证号已被其他账户实名认证", this::submit);
        submitted.remove("13800000002");
        // With the other record gone, a stale key is the only remaining fault.
        server.store.newLoginKey(user);
        toast("登录已失效，请重新登录", this::submit);
        assertFalse(screen.isFinishing());
        // The refusals leave the screen open and the status at INIT.
        assertEquals("INIT", user.realNameStatus);
    }
}
