package com.telterix.CheersApp.models.realname;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.models.realname.ui.activity.UIRealNameAU;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.stream.Collectors;

import backend.RealNameData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older form (three photos), as UISubWo's handler opens it. */
public class OldRealNameTest extends RealNameScreenTest {

    private void open() throws Exception {
        screen = Robolectric.buildActivity(UIRealNameAU.class).setup().get();
        awaitEntries(R.id.real_sp_khh);
        awaitEntries(R.id.real_sp_khh_1);
    }

    @Test
    public void olderFormSubmitsThreePhotosAndReadsThemBack() throws Exception {
        open();
        text(R.id.smrz_name).setText("张三");
        text(R.id.smrz_sfz).setText(ID);
        pick(R.id.real_sp_khh, "中国工商银行");
        pick(R.id.real_sp_khh_1, "广东省");
        awaitEntries(R.id.real_sp_khh_2);
        pick(R.id.real_sp_khh_2, "深圳市");
        chooseBranch("南山");
        text(R.id.smrz_card_num).setText(CARD);
        text(R.id.smrz_kddz).setText("深圳市南山区科技园1号");
        takePhoto(R.id.smrz_ima_zm);
        takePhoto(R.id.smrz_ima_sfzzm);
        takePhoto(R.id.smrz_ima_fm);
        submit();
        await(screen::isFinishing);
        assertEquals("AUDITING", APLike.realNameStatus);
        Map<String, String> saved = server.store.part(RealNameData.class).submitted.get(user.phone);
        assertEquals("中国工商银行深圳南山支行", saved.get("branchBankName"));
        assertEquals("深圳市南山区科技园1号", saved.get("postAddress"));
        for (int n = 1; n <= 3; n++) {
            assertTrue(server.store.image(saved.get("identityCardFile" + n)).length > 0);
        }

        savedInfoAfterDestroyFillsNothing(UIRealNameAU.class);
        open();
        await(() -> ID.equals(text(R.id.smrz_sfz).getText().toString()));
        assertEquals(CARD, text(R.id.smrz_card_num).getText().toString());
        assertEquals("深圳市南山区科技园1号", text(R.id.smrz_kddz).getText().toString());
        await(() -> imagesFetched().containsAll(saved.values().stream()
                .filter(v -> v.startsWith("upload/")).collect(Collectors.toList())));
        anotherProvinceDropsTheCity();
        assertLogHoldsNoIdOrCard();
    }
}
