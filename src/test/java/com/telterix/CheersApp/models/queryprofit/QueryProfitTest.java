/*
 * Checks the profit screen reached from the home screen that HomeTest sets up. Commissions set on
 * the store's user are shown with two decimals, two of the rows open WVA pages named by their url
 * extra, and a lost session shows the server's expiry message as a toast.
 */
package com.telterix.CheersApp.models.queryprofit;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.WVA;
import com.telterix.CheersApp.models.home.HomeTest;
import com.telterix.CheersApp.models.home.ui.activity.UISubMain;
import com.telterix.CheersApp.models.queryprofit.ui.activity.UIQueryProfit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.AccountEndpoints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QueryProfitTest extends HomeTest {

    private static String text(UIQueryProfit screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void myProfitShowsTheServersCommissionsAndOpensIncomePages() throws Exception {
        // The screen must show each value with two decimals, so 20.5 reads 20.50 and 10 reads
        // 10.00.
        user.customerCommission = new BigDecimal("10");
        user.productCommission = new BigDecimal("20.5");
        user.recommenderCommission = new BigDecimal("3");
        // Confirming the my_profit entry starts the profit screen; started returns that intent,
        // which is then built into a live activity.
        confirm(home(), "my_profit");
        UIQueryProfit profit = Robolectric.buildActivity(UIQueryProfit.class, started(UIQueryProfit.class)).setup().get();
        assertEquals("10.00", text(profit, R.id.quety_profit_sh_text));
        assertEquals("3.00", text(profit, R.id.quety_profit_rg_text));
        assertEquals("20.50", text(profit, R.id.quety_profit_chanpin_text));
        // the merchant row is for user type "1" only
        assertEquals(View.GONE, profit.findViewById(R.id.query_profit_sh_lin).getVisibility());
        // Parallel arrays: clicking rows[i] must open WVA with pages[i] as its url.
        int[] rows = {R.id.query_profit_tg_lin, R.id.query_profit_chanpin_lin};
        String[] pages = {"income/expandList", "income/productList"};
        for (int i = 0; i < rows.length; i++) {
            profit.findViewById(rows[i]).performClick();
            Intent page = shadowOf(profit).getNextStartedActivity();
            assertEquals(WVA.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("url"));
        }
    }

    @Test
    public void myProfitWithALostSessionShowsTheServersMessage() throws Exception {
        UISubMain home = home();
        // The key changes after home is built, so only the profit request uses a stale key.
        server.store.newLoginKey(user);
        confirm(home, "my_profit");
        // The toast must be the server's own expiry text, AccountEndpoints.EXPIRED.
        await(() -> AccountEndpoints.EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
    }
}
