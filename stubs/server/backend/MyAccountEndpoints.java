// Stand-in for the app's backend server: my account (balance, bills, money types) and withdrawals, front account/*.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.MyAccountData.money;

public class MyAccountEndpoints {
    static final String ACCOUNT = "/alliance-front/account/";
    /** The money-type dictionary (ACCOUNT_BUSSINESS_CODE): the bill codes and their names. */
    static final String[][] MONEY_TYPES = {
            {"RECMDR_COMM_DEBIT", "提现"}, {"RECMDR_RECMDR_COMM_CREDIT", "推广分润"},
            {"RECMDR_CUST_COMM_CREDIT", "商户分润"}, {"RECMDR_CUST_REWARD_CREDIT", "报单奖励"},
            {"RECM_PRODUCT_CREDIT", "产品分润"}, {"RECMDR_COMM_CREDIT", "提现费用撤销"},
            {"RECMDR_COMM_DEBIT_FEE", "税费扣除"}, {"RECMDR_COMM_CREDIT_FEE", "税费返还"},
            {"RECM_PRODUCT_REWARD_CREDIT", "乐收奖励"}};

    public static void register(final BackendServer s) {
        final Store st = s.store;
        final MyAccountData data = st.part(MyAccountData.class);

        s.on(ACCOUNT + "accountList", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return expired();
            }
            return Reply.front("0000", "查询成功", Reply.fields("accountStatus", status(u),
                    "balance", money(u.balance), "customerProfit", money(u.customerCommission),
                    "promotionProfit", money(u.recommenderCommission),
                    "accountLists", data.bills(u.phone, r.param("queryTime"), r.param("bussinessCode"))));
        });

        s.on(ACCOUNT + "moneyType", r -> {
            if (st.userByKey(r.loginKey()) == null) {
                return expired();
            }
            if (!"ACCOUNT_BUSSINESS_CODE".equals(r.param("dictTypeId"))) {
                return Reply.front("0001", "字典类型不存在", null);
            }
            List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
            for (String[] t : MONEY_TYPES) {
                types.add(Reply.fields("dictId", t[0], "dictName", t[1]));
            }
            return Reply.front("0000", "查询成功", types);
        });

        s.on(ACCOUNT + "withdraw", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return expired();
            }
            return Reply.front("0000", "查询成功", Reply.fields("limitWithdrawAccount", money(data.minimum),
                    "resultAccount", money(u.balance), "bankName", u.bankName, "bankAccountNo", u.bankAccountNo,
                    "status", status(u)));
        });

        s.on(ACCOUNT + "withdrawDepositFee", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return expired();
            }
            BigDecimal amount = amount(r.param("amount"));
            String refused = refusal(data, u, amount);
            if (refused != null) {
                return Reply.front("0001", refused, null);
            }
            BigDecimal fee = data.fee(amount);
            return Reply.front("0000", "查询成功",
                    Reply.fields("remainAccount", money(amount.subtract(fee)), "cutAccount", money(fee)));
        });

        s.on(ACCOUNT + "withdrawDeposit", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return expired();
            }
            BigDecimal amount = amount(r.param("withdrawAmount"));
            synchronized (data) {
                String refused = refusal(data, u, amount);
                if (refused == null && !"NORMAL".equals(status(u))) {
                    refused = "你的账户异常，暂时不能提现";
                }
                if (refused != null) {
                    return Reply.front("0001", refused, null);
                }
                data.withdraw(u, amount);
            }
            return Reply.front("0000", "提现申请已提交", null);
        });

        s.on(ACCOUNT + "withdrawDetails", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return expired();
            }
            synchronized (data) {
                MyAccountData.Withdrawal w = data.withdrawal(u.phone, r.param("requestId"));
                if (w == null) {
                    return Reply.front("0001", "提现记录不存在", null);
                }
                return Reply.front("0000", "查询成功", Reply.fields("bankAccountNo", w.bankAccountNo,
                        "bankName", w.bankName, "failReason", w.failReason, "createDate", w.createDate,
                        "remitAmount", money(w.amount.subtract(w.fee)), "lastUpdateDate", w.lastUpdateDate,
                        "remitBillStatus", w.status));
            }
        });
    }

    static Reply expired() {
        return Reply.front("0002", AccountEndpoints.EXPIRED, null);
    }

    /** NORMAL when the user has passed the real-name check and bound a bank card. */
    static String status(Store.User u) {
        return "SUCCESS".equals(u.realNameStatus) && u.bankAccountNo != null ? "NORMAL" : "FROZEN";
    }

    /** A positive amount in yuan, or null. */
    static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
            return a.signum() > 0 ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Why the amount can't be withdrawn, or null. */
    static String refusal(MyAccountData data, Store.User u, BigDecimal amount) {
        if (amount == null) {
            return "请输入正确的金额";
        }
        if (amount.compareTo(data.minimum) < 0) {
            return "提现金额不得少于" + money(data.minimum);
        }
        if (amount.compareTo(u.balance) > 0) {
            return "提现金额不得大于账户余额";
        }
        return null;
    }
}
