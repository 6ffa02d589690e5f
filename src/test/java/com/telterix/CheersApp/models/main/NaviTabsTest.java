/*
 * Checks UINavi's bottom tab bar. Each tab runs its screen in the activity's LocalActivityManager
 * under a tag: "main", "xinyongka" or "do". The chosen tab's label turns #FF1014 and the others
 * #808080, and destroying UINavi makes exits() report that the app ended. color reads a label's
 * current text color.
 */
package com.telterix.CheersApp.models.main;

import android.graphics.Color;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.credit.ui.activity.UICreditCard;
import com.telterix.CheersApp.models.home.ui.activity.UISubMain;
import com.telterix.CheersApp.models.main.ui.activity.UINavi;
import com.telterix.CheersApp.models.partner.ui.activity.PartnerAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NaviTabsTest extends AppTest {

    private static int color(UINavi navi, int id) {
        return ((TextView) navi.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void eachTabRunsItsScreenAndTheChosenOneIsRed() throws Exception {
        loggedIn("13800000010");
        final ActivityController<UINavi> controller = Robolectric.buildActivity(UINavi.class).setup();
        UINavi navi = controller.get();
        // Right after setup, the "main" tag already holds a running UISubMain.
        assertTrue(navi.getLocalActivityManager().getActivity("main") instanceof UISubMain);

        navi.findViewById(R.id.main_xinyongka).performClick();
        // Tapping the credit tab creates its activity under "xinyongka", and that activity's
        // header shows sub_xinyongka.
        UICreditCard credit = (UICreditCard) navi.getLocalActivityManager().getActivity("xinyongka");
        assertEquals(navi.getString(R.string.sub_xinyongka), ((TextView) credit.findViewById(R.id.h_header_title)).getText().toString());
        assertEquals(Color.parseColor("#FF1014"), color(navi, R.id.xinyongka_textview));
        assertEquals(Color.parseColor("#808080"), color(navi, R.id.open_textview));

        navi.findViewById(R.id.main_touzi).performClick();
        // main_touzi selects tab index 1, whose tag "do" holds PartnerAty, and its selection greys
        // the credit label again.
        assertEquals(1, navi.getTabHost().getCurrentTab());
        assertTrue(navi.getLocalActivityManager().getActivity("do") instanceof PartnerAty);
        assertEquals(Color.parseColor("#808080"), color(navi, R.id.xinyongka_textview));
        navi.findViewById(R.id.main_open).performClick();
        // main_open takes the tab host back to index 0.
        assertEquals(0, navi.getTabHost().getCurrentTab());

        // closing the main screen ends the app
        assertTrue(exits(() -> controller.pause().stop().destroy()));
    }
}
