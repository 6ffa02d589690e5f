/*
 * Tests the account pages against the test server, for a real-named user with a bank card, a
 * balance of 500.00 and three bills this month. MyAccountAcitivy shows the balances and a bill
 * list that a calendar day and a money-type dialog filter. WithdrawalAty quotes tax for each valid
 * amount before it allows a withdrawal, and it leads on to the success page and back to the
 * account page. WithdrawalProgressAty shows a withdrawal's status as the server settles it. The
 * helpers count and find server requests by path suffix, wait for OkHttp to go idle, and read the
 * list rows as text.
 */
package com.telterix.CheersApp.models.myaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespMoneyTypeDataModel;
import com.telterix.CheersApp.models.myaccount.ui.activity.MyAccountAcitivy;
import com.telterix.CheersApp.models.myaccount.ui.activity.WithdrawalAty;
import com.telterix.CheersApp.models.myaccount.ui.activity.WithdrawalProgressAty;
import com.telterix.CheersApp.models.myaccount.ui.activity.WithdrawalSuccesAty;
import com.telterix.CheersApp.models.myaccount.ui.adapter.AccountListAdapter;
import com.telterix.CheersApp.models.myaccount.ui.dialog.CashTypeDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.MyAccountData;
import backend.Req;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountTest extends AppTest {
    /**
     * The same phone logs in and tags the seeded bills, so the server lists them for this user.
     */
    private static final String PHONE = "13800000011";
    /**
     * Bills are dated in the current month, which the calendar shows on opening, and day strings
     * such as month + "02" then match the queryTime the app sends.
     */
    private final String month = new SimpleDateFormat("yyyy-MM-").format(new Date());
    private Store.User user;
    private MyAccountData data;

    @Before
    public void realNamedUserWithBalanceAndBills() {
        user = loggedIn(PHONE);
        user.realNameStatus = "SUCCESS";
        user.bankName = "中国工商银行";
        user.bankAccountNo = "6222020200001234";
        user.balance = new BigDecimal("500.00");
        user.customerCommission = new BigDecimal("200");
        user.recommenderCommission = new BigDecimal("100");
        data = server.store.part(MyAccountData.class);
        // The seeded bills fall on days 01, 02 and 02, so picking day 2 leaves two rows.
        data.bill(PHONE, "RECMDR_RECMDR_COMM_CREDIT", "PLUS", new BigDecimal("100"), month + "01 09:00:00");
        data.bill(PHONE, "RECMDR_CUST_COMM_CREDIT", "PLUS", new BigDecimal("200"), month + "02 10:00:00");
        data.bill(PHONE, "RECM_PRODUCT_CREDIT", "PLUS", new BigDecimal("50"), month + "02 11:00:00");
    }

    /**
     * The controller is kept so that tests can pause, resume and hand new intents to the same
     * account activity.
     */
    private ActivityController<MyAccountAcitivy> account;

    /** My account as the me tab's row opens it, with its bills loaded. */
    private MyAccountAcitivy openAccount() throws Exception {
        account = Robolectric.buildActivity(MyAccountAcitivy.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAccountAcitivy.class)).setup();
        // The account data arrives without blocking, so the test waits for the balance text before
        // reading anything.
        await(() -> text(account.get(), R.id.tv_myaccount_balance).length() > 0);
        return account.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The bill rows shown, as "title amount". */
    private static List<String> rows(MyAccountAcitivy a) {
        ListView list = (ListView) a.findViewById(R.id.lv_myaccount_list);
        // populateItems creates the row views; without it, getChildCount could report fewer rows
        // than the adapter holds.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_account_titile)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_account_money)).getText());
        }
        return rows;
    }

    private int requests(String path) {
        int n = 0;
        // Requests are added while the test reads the list, so counting is done under the list's
        // own lock.
        synchronized (server.received) {
            for (Req r : server.received) {
                n += r.path.endsWith(path) ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean noCallInFlight() {
        // A zero running-call count on OkHttp's dispatcher means that every request sent has
        // finished, so a late response cannot change the screen after a check.
        return OkHttpUtil.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0;
    }

    private Req last(String path) {
        synchronized (server.received) {
            // The scan runs from newest to oldest, so the most recent matching request wins; null
            // means none matched.
            for (int i = server.received.size() - 1; i >= 0; i--) {
                if (server.received.get(i).path.endsWith(path)) {
                    return server.received.get(i);
                }
            }
        }
        return null;
    }

    /** The calendar's day views on screen with this label (the shown month's day). */
    private static List<View> days(View v, String day, List<View> found) {
        // A view counts only if it is shown and has a visible rect, so day views that are laid out
        // off screen add no extra match for the same label.
        if (v instanceof CheckedTextView && v.isShown() && day.equals(((TextView) v).getText().toString())
                && v.getGlobalVisibleRect(new Rect())) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                days(((ViewGroup) v).getChildAt(i), day, found);
            }
        }
        return found;
    }

    /** Opens the money-type filter and picks the named type. */
    private void pickMoneyType(MyAccountAcitivy a, String name) throws Exception {
        // Remembering the previous dialog lets the wait tell a fresh CashTypeDialog apart from one
        // left by an earlier pick.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.h_right_tv).performClick();
        // the loading dialog shows first, until the types arrive
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof CashTypeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_cash_dialog);
        shadowOf(types).populateItems();
        // The dialog holds ten types, with the all entry first.
        assertEquals(10, types.getChildCount());
        assertEquals("全部", ((TextView) types.getChildAt(0).findViewById(R.id.btn_money_type_name)).getText());
        for (int i = 0; i < types.getChildCount(); i++) {
            View row = types.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.btn_money_type_name)).getText().toString())) {
                row.performClick();
            }
        }
    }

    @Test
    public void myAccountShowsBillsByDateAndMoneyType() throws Exception {
        MyAccountAcitivy a = openAccount();
        // Amounts show two decimals, so the commission 200 becomes ¥200.00.
        assertEquals("账户余额:¥500.00", text(a, R.id.tv_myaccount_balance));
        assertEquals("商户分润:¥200.00", text(a, R.id.tv_myaccount_customer_profit));
        assertEquals("推广分润:¥100.00", text(a, R.id.tv_myaccount_promotion_profit));
        assertEquals(3, rows(a).size());

        // The count taken before the click lets the wait detect the new query for the chosen day.
        int asked = requests("account/accountList");
        List<View> day = days(a.findViewById(R.id.mcv_myaccount_calendar), "2", new ArrayList<View>());
        assertEquals(1, day.size());
        day.get(0).performClick();
        await(() -> requests("account/accountList") > asked && rows(a).size() == 2);
        assertEquals(month + "02", last("account/accountList").param("queryTime"));
        // Day 2 holds the 10:00 merchant bill and the 11:00 product bill, and the later one is
        // listed first.
        assertEquals("产品分润 + 50.00", rows(a).get(0));

        pickMoneyType(a, "商户分润");
        await(() -> rows(a).size() == 1);
        // Picking the merchant type sends its business code, so only the 200 bill is left.
        assertEquals("RECMDR_CUST_COMM_CREDIT", last("account/accountList").param("bussinessCode"));
        assertEquals("商户分润 + 200.00", rows(a).get(0));

        // a new dialog each time: "全部" again, and all types of the day
        pickMoneyType(a, "全部");
        await(() -> rows(a).size() == 2);
        // Picking the all entry sends no bussinessCode at all, and both of day 2's bills return.
        assertNull(last("account/accountList").param("bussinessCode"));

        // a dialog closed twice leaves the caller's list as it was
        List<RespMoneyTypeDataModel> types = new ArrayList<RespMoneyTypeDataModel>();
        types.add(new RespMoneyTypeDataModel());
        CashTypeDialog dialog = new CashTypeDialog(a, types);
        dialog.show();
        dialog.dismiss();
        dialog.dismiss();
        // Dismissing the dialog a second time leaves the caller's list at its single entry.
        assertEquals(1, types.size());

        // a lost session: the server's message
        server.store.newLoginKey(user);
        account.pause().resume();
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    private WithdrawalAty openWithdrawal(Intent intent) throws Exception {
        WithdrawalAty w = Robolectric.buildActivity(WithdrawalAty.class, intent).setup().get();
        // The prompt is filled only once the account data has loaded.
        await(() -> text(w, R.id.tv_account_prompt).length() > 0);
        return w;
    }

    @Test
    public void withdrawPartOfTheBalance() throws Exception {
        // A balance of 2000000.00 leaves room for a seven-digit amount.
        user.balance = new BigDecimal("2000000.00");
        MyAccountAcitivy a = openAccount();
        a.findViewById(R.id.btn_myaccount_withdrawal).performClick();
        // Pausing and stopping the account activity leaves it underneath, as it would be while the
        // withdrawal page is open.
        account.pause().stop();
        WithdrawalAty w = openWithdrawal(shadowOf(a).getNextStartedActivity());
        assertEquals("中国工商银行", text(w, R.id.tv_account_bank_name));
        // The card line keeps only the last four digits of 6222020200001234.
        assertEquals("尾号1234的储蓄卡", text(w, R.id.tv_account_bank_code));
        assertEquals("可提取金额:¥2000000.00", text(w, R.id.tv_account_prompt));

        // seven integer digits keep their cents
        ((EditText) w.findViewById(R.id.ed_account_money)).setText("1234567.89");
        Button ok = (Button) w.findViewById(R.id.btn_account_ok);
        await(ok::isEnabled);
        // The quoted tax is 6% of the amount here: 1234567.89 × 0.06 = 74074.0734, shown as
        // 74074.07.
        assertEquals("代扣税款 :74074.07", text(w, R.id.tv_account_prompt));
        assertEquals("1234567.89", last("account/withdrawDepositFee").param("amount"));
        ok.performClick();
        await(() -> shadowOf(w).peekNextStartedActivity() != null);
        assertEquals("1234567.89", last("account/withdrawDeposit").param("withdrawAmount"));
        assertFalse(ok.isEnabled()); // back on this page, the same withdrawal can't go again
        // 2000000.00 − 1234567.89 leaves a balance of 765432.11.
        assertEquals(new BigDecimal("765432.11"), user.balance);

        WithdrawalSuccesAty done = Robolectric.buildActivity(WithdrawalSuccesAty.class,
                shadowOf(w).getNextStartedActivity()).setup().get();
        assertEquals("¥74074.07", text(done, R.id.tv_account_poundage));
        assertEquals("¥1234567.89", text(done, R.id.tv_account_extract_number));
        // The success page joins a shortened bank name with the card's last four digits.
        assertEquals("中国工商尾号1234", text(done, R.id.tv_account_bank_name_two));
        done.findViewById(R.id.btn_account_succes).performClick();
        assertTrue(done.isFinishing());
        Intent back = shadowOf(done).getNextStartedActivity();
        assertEquals(MyAccountAcitivy.class.getName(), back.getComponent().getClassName());

        // singleTask: the page below takes the intent and reloads
        account.newIntent(back).restart().resume();
        // The reload shows the lowered balance, and the withdrawal appears as a minus row.
        await(() -> "账户余额:¥765432.11".equals(text(a, R.id.tv_myaccount_balance)));
        assertTrue(rows(a).contains("提现 - 1234567.89"));
    }

    @Test
    public void withdrawalRefusesAmountsOutOfRangeAndUnpaidAccounts() throws Exception {
        // The plain intent carries no extras and is reused below for the frozen account.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawalAty.class);
        WithdrawalAty w = openWithdrawal(intent);
        EditText input = (EditText) w.findViewById(R.id.ed_account_money);
        Button ok = (Button) w.findViewById(R.id.btn_account_ok);
        w.findViewById(R.id.ll_account_all_give).performClick();
        // Filling the whole balance sends two quotes, so the test also waits for both to finish
        // before it counts requests.
        await(() -> ok.isEnabled() && noCallInFlight()); // the click asks twice
        assertEquals("500.00", input.getText().toString());
        // 6% of 500.00 gives 30.00.
        assertEquals("代扣税款 :30.00", text(w, R.id.tv_account_prompt));
        int quotes = requests("account/withdrawDepositFee");
        input.setText("600");
        assertEquals("提现金额不得大于账户余额", text(w, R.id.tv_account_prompt));
        input.setText("5");
        assertEquals("提现金额不得少于10.0", text(w, R.id.tv_account_prompt));
        input.setText("");
        assertEquals("可提取金额:¥500.00", text(w, R.id.tv_account_prompt));
        assertFalse(ok.isEnabled());
        assertEquals(quotes, requests("account/withdrawDepositFee"));

        // a quote that comes back after the amount left the range enables nothing
        input.setText("300");
        input.setText("600");
        await(() -> requests("account/withdrawDepositFee") > quotes && noCallInFlight());
        // Idling the main looper runs the late quote's handler before ok is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(ok.isEnabled());

        // the balance falls elsewhere after the quote: the server refuses more than it
        input.setText("300");
        await(ok::isEnabled);
        // The balance drops after 300 was quoted, so only the server's own check stops the
        // withdrawal. It leaves the balance unchanged and starts no success page.
        user.balance = new BigDecimal("200.00");
        ok.performClick();
        await(() -> "提现金额不得大于账户余额".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new BigDecimal("200.00"), user.balance);
        assertNull(shadowOf(w).getNextStartedActivity());

        // an account that may not withdraw: nothing is sent
        user.realNameStatus = "REJECT";
        WithdrawalAty frozen = openWithdrawal(intent);
        ((EditText) frozen.findViewById(R.id.ed_account_money)).setText("100");
        Button frozenOk = (Button) frozen.findViewById(R.id.btn_account_ok);
        await(frozenOk::isEnabled);
        frozenOk.performClick();
        assertEquals("你的账户异常，暂时不能提现", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("account/withdrawDeposit"));
    }

    private WithdrawalProgressAty progress(Intent intent, String state) throws Exception {
        WithdrawalProgressAty p = Robolectric.buildActivity(WithdrawalProgressAty.class, intent).setup().get();
        // A null state skips the wait, for lookups that show no status.
        if (state != null) {
            await(() -> state.equals(text(p, R.id.tv_cash_state)));
        }
        return p;
    }

    @Test
    public void withdrawalProgressShowsItsStatus() throws Exception {
        // The seeded withdrawal of 100.00 takes its amount out of the balance until a failure
        // returns it.
        MyAccountData.Withdrawal paid = data.withdraw(user, new BigDecimal("100.00"));
        MyAccountAcitivy a = openAccount();
        int row = rows(a).indexOf("提现 - 100.00");
        ((ListView) a.findViewById(R.id.lv_myaccount_list)).getChildAt(row).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        WithdrawalProgressAty p = progress(intent, "正在处理");
        // The row's intent carries the record's requestId, and the progress page sends it to
        // withdrawDetails.
        assertEquals(paid.requestId, last("account/withdrawDetails").param("requestId"));
        assertEquals("中国工商银行", text(p, R.id.tv_cash_bank_name));
        // 100.00 minus the 6% tax of 6.00 leaves 94.00 paid out.
        assertEquals("94.00", text(p, R.id.tv_cash_money_number));
        assertEquals(paid.remitPaymentId, text(p, R.id.tv_cash_number));
        // The time shown is createDate without its first five characters, cut off after the
        // sixteenth.
        assertEquals(paid.createDate.substring(5, 16), text(p, R.id.tv_cash_time_one));

        data.settle(user, paid.requestId, "SUCCESS", null);
        // Reopening the same intent after settlement shows the settled state.
        assertEquals("到账成功", text(progress(intent, "提现成功"), R.id.tv_cash_progress_three));

        // a failed one gives the amount back; an unknown one gets the server's message
        data.settle(user, paid.requestId, "FAILED", "银行卡已冻结");
        assertEquals("银行卡已冻结", text(progress(intent, "提现失败"), R.id.tv_myaccount_withdrawal_failure));
        // The failed withdrawal puts the 100.00 back, bringing the balance to 500.00 again.
        assertEquals(new BigDecimal("500.00"), user.balance);
        // An id the server does not know produces its not-found message and no state.
        intent.putExtra(AccountListAdapter.requestIdKey, "W00000099");
        progress(intent, null);
        await(() -> "提现记录不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
