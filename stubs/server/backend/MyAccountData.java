// Stand-in for the app's backend server: the bills and withdrawals behind the my-account pages.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyAccountData {
    /** One line of a user's bill, in the shape account/accountList sends it. */
    public static class Bill {
        transient String phone;
        public String transTime;
        /** PLUS or SUBTRACT. */
        public String symbol;
        public String transAmount;
        public String bussinessCode;
        public String remitPaymentId;
        public String requestId;
    }

    /** One withdrawal to the user's bank card. */
    public static class Withdrawal {
        public String phone;
        public String requestId;
        public String remitPaymentId;
        public BigDecimal amount;
        public BigDecimal fee;
        public String bankName;
        public String bankAccountNo;
        public String createDate;
        public String lastUpdateDate;
        /** PROCESSING until the bank answers SUCCESS or FAILED. */
        public String status = "PROCESSING";
        public String failReason;
    }

    /** The smallest amount one withdrawal may take, in yuan. */
    public BigDecimal minimum = new BigDecimal("10.00");
    /** The share of a withdrawal withheld as tax. */
    public BigDecimal taxRate = new BigDecimal("0.06");

    private final List<Bill> bills = new ArrayList<Bill>();
    private final Map<String, Withdrawal> withdrawals = new LinkedHashMap<String, Withdrawal>();

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Adds a line to the user's bill (time "yyyy-MM-dd HH:mm:ss"). */
    public synchronized Bill bill(String phone, String code, String symbol, BigDecimal amount, String time) {
        Bill b = new Bill();
        b.phone = phone;
        b.bussinessCode = code;
        b.symbol = symbol;
        b.transAmount = money(amount);
        b.transTime = time;
        bills.add(b);
        return b;
    }

    /** The user's bill, newest first, of one day ("yyyy-MM-dd") and one code when given. */
    public synchronized List<Bill> bills(String phone, String day, String code) {
        List<Bill> found = new ArrayList<Bill>();
        for (Bill b : bills) {
            if (b.phone.equals(phone) && (Req.isEmpty(day) || b.transTime.startsWith(day))
                    && (Req.isEmpty(code) || code.equals(b.bussinessCode))) {
                found.add(b);
            }
        }
        found.sort((a, b) -> b.transTime.compareTo(a.transTime));
        return found;
    }

    public BigDecimal fee(BigDecimal amount) {
        return amount.multiply(taxRate).setScale(2, RoundingMode.HALF_UP);
    }

    /** Takes the amount off the balance and records the withdrawal with its bill line. */
    public synchronized Withdrawal withdraw(Store.User u, BigDecimal amount) {
        u.balance = u.balance.subtract(amount);
        Withdrawal w = new Withdrawal();
        w.phone = u.phone;
        w.amount = amount;
        w.fee = fee(amount);
        w.bankName = u.bankName;
        w.bankAccountNo = u.bankAccountNo;
        w.createDate = w.lastUpdateDate = now();
        w.requestId = String.format("W%08d", withdrawals.size() + 1);
        w.remitPaymentId = w.createDate.replaceAll("\\D", "") + String.format("%04d", withdrawals.size() + 1);
        withdrawals.put(w.requestId, w);
        Bill b = bill(u.phone, "RECMDR_COMM_DEBIT", "SUBTRACT", amount, w.createDate);
        b.requestId = w.requestId;
        b.remitPaymentId = w.remitPaymentId;
        return w;
    }

    /** The user's withdrawal with this request id, or null. */
    public synchronized Withdrawal withdrawal(String phone, String requestId) {
        Withdrawal w = requestId == null ? null : withdrawals.get(requestId);
        return w != null && w.phone.equals(phone) ? w : null;
    }

    /** The bank's answer to a withdrawal: SUCCESS, or FAILED with a reason, which gives the amount back. */
    public synchronized void settle(Store.User u, String requestId, String status, String failReason) {
        Withdrawal w = withdrawals.get(requestId);
        w.status = status;
        w.failReason = failReason;
        w.lastUpdateDate = now();
        if ("FAILED".equals(status)) {
            u.balance = u.balance.add(w.amount);
            bill(u.phone, "RECMDR_COMM_CREDIT", "PLUS", w.amount, w.lastUpdateDate);
        }
    }
}
