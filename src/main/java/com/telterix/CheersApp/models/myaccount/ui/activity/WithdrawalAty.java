/*
 * Runs the withdrawal screen: it loads the account's bank, balance and minimum once, then checks
 * each amount the user enters against that minimum and balance, and asks the server for the
 * withheld fee on each amount in range. The confirm button is turned off by every edit and is
 * turned back on only by a successful fee reply for the latest edit; a click then posts the
 * withdrawal and opens WithdrawalSuccesAty with the bank, amount and fee. hasCashData gates the
 * listeners until the info reply arrives. amountEdits and feeFetched together keep an old fee
 * reply from enabling a later amount.
 */
package com.telterix.CheersApp.models.myaccount.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.bases.utils.SignUtil;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.myaccount.network.reqmodel.ReqCashCostModel;
import com.telterix.CheersApp.models.myaccount.network.reqmodel.ReqCashDataModel;
import com.telterix.CheersApp.models.myaccount.network.reqmodel.ReqCashModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespCashCostIsOkModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespCashCostModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespCashDataModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespCashModel;

import okhttp3.Request;

/**
 * 提现页面
 */
public class WithdrawalAty extends Activity {
    private LinearLayout allGiveLayout;     // 全部提现布局
    private TextView promptView;            // 提示框
    private TextView bankNameView;          // 银行名称
    private TextView bankCodeView;          // 银行尾号
    private EditText moneyInput;          // 提现金额输入框
    private Button okButton;                // 确认提现按钮
    /**
     * Set true only in the info callback, when the code is "0000" and data is non-null. Until then
     * the watcher and the withdraw-all handler do nothing, and a click only shows the network or
     * empty-amount toast.
     */
    private boolean hasCashData = false;                      // 是否已获取提现信息

    /**
     * Kept so that a click can read the account status from it.
     */
    private RespCashModel cashModel;            // 提现信息model
    private RespCashDataModel cashData;         // 请求得到的data
    private RespCashCostModel cashCost;         // 提现手续费
    private String lastFourDigits;      // 银行尾号
    /**
     * Parsed again from cashData on each edit. The withdraw-all handler compares against the
     * values the last edit left here.
     */
    private double minWithdrawAmount;   // 最小提现额度
    /**
     * Built from the balance text with commas removed, so "1,234.50" gives 1234.5.
     */
    private double maxWithdrawAmount;                   // 提现金额 最大值，不得大于账户余额
    /**
     * The amount of the last accepted fee reply. It is set in the same step that enables the
     * button and is passed to the success page.
     */
    private double quotedAmount;                   // 已获取服务费的提现金额
    /**
     * Fee text from the last accepted reply. It is shown in the prompt and passed on under
     * costKey.
     */
    private String cutAccount;  // 服务费
    /**
     * Cleared before each fee request and after a withdrawal goes through, and set true only in the
     * fee callback; a click submits only while it is true.
     */
    private boolean feeFetched=false; // 已经成功获取fee？
    /**
     * Counts the edits of the amount. A fee reply counts only if no edit came after its request.
     */
    private int amountEdits;

    /**
     * Extra keys that WithdrawalSuccesAty reads back. The three keys must stay the same on both
     * sides.
     */
    public static String bankNameKey = "bankname";
    public static String bankAmountKey = "bankamount";
    public static String costKey = "cost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs first because the info callback and the listeners write into the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_withdrawal_layout);
        initViews();
        requestCashInfo();
        bindListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        allGiveLayout = (LinearLayout) findViewById(R.id.ll_account_all_give);
        promptView = (TextView) findViewById(R.id.tv_account_prompt);
        bankNameView = (TextView) findViewById(R.id.tv_account_bank_name);
        bankCodeView = (TextView) findViewById(R.id.tv_account_bank_code);
        moneyInput = (EditText) findViewById(R.id.ed_account_money);
        // Numeric keyboard with a decimal point. The filter below limits the digits after the
        // point.
        moneyInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Turns a "." typed into an empty field into "0.". Once the text from the point onward is
        // three characters long (the point and two digits, as in "12.34"), it returns "" so that
        // nothing more is inserted; returning null keeps the typed text as is.
        InputFilter[] filters = {new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Log.e("fk","source=="+source+"  start=="+start+"  end=="+end+"  dest=="+dest+"  dend=="+dend);

                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    String mText = dest.toString().substring(index);
                    if (mText.length() == 3) {
                        return "";
                    }
                }
                return null;
            }
        }, new InputFilter.LengthFilter(10)};
        moneyInput.setFilters(filters);
        okButton = (Button) findViewById(R.id.btn_account_ok);
        // Stays disabled until a fee reply is accepted.
        okButton.setEnabled(false);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners(){
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit disables the button. Only a successful fee reply for the amount now
                // in the field enables it again, so the button never stays enabled for an amount
                // that has no quote.
                okButton.setSelected(false);
                okButton.setEnabled(false);
                // The counter is increased before any fee request is made, so the request below
                // captures the count for this edit.
                amountEdits++;
                try {
                    if (hasCashData) {
                        String amount = editable.toString();
                        // A limit or balance text that does not parse throws and ends in the catch
                        // toast.
                        minWithdrawAmount = Double.parseDouble(cashData.getLimitWithdrawAccount());
                        maxWithdrawAmount=Double.parseDouble(cashData.getResultAccount().replace(",",""));
                        if (!("".equals(amount))) {
                            // Java parses "12." as 12.0, so a trailing point is accepted here.
                            double amountValue=Double.parseDouble(amount);
                            // With a minimum of 100 and a balance of 500: 50 and 600 only change
                            // the prompt and leave the button off, while 200 starts a fee request.
                            if (amountValue < minWithdrawAmount) {
                                promptView.setText("提现金额不得少于" + minWithdrawAmount);
                                promptView.setTextColor(getResources().getColor(R.color.app_btn_normal));
                            } else if (amountValue>maxWithdrawAmount){
                                promptView.setText("提现金额不得大于账户余额");
                                promptView.setTextColor(getResources().getColor(R.color.app_btn_normal));
                            }else{ //  有效范围
                                // Cleared before the request so that a click cannot submit on the
                                // quote for an earlier amount while this one is pending.
                                feeFetched=false;
                                requestWithdrawFee(amountValue);
                            }
                        } else {// 空字符  恢复初始
                            // An emptied field brings back the balance prompt, and the button
                            // stays disabled.
                            promptView.setText("可提取金额:¥" + cashData.getResultAccount().replace(",",""));
                            promptView.setTextColor(Color.parseColor("#666666"));
                            okButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure in this edit ends here, and the button stays disabled.
                    Toast.makeText(WithdrawalAty.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasCashData) {
                    // Only status "NORMAL" may withdraw. Even then, a submit happens only once a
                    // fee has been accepted.
                    if ("NORMAL".equals(cashModel.getData().getStatus())) {
                        if(feeFetched) { // 已经获取到服务费
                            submitWithdraw();
                        }
                    } else {
                        Toast.makeText(WithdrawalAty.this, "你的账户异常，暂时不能提现", Toast.LENGTH_SHORT).show();
                    }
                }else if(!CommonUtils.isNetworkAvailable(WithdrawalAty.this)) {
                    Toast.makeText(WithdrawalAty.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(moneyInput.getText().toString())){
                    Toast.makeText(WithdrawalAty.this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 点击全部提现
        allGiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasCashData) {
                    // setText runs afterTextChanged at once. That refreshes minWithdrawAmount and
                    // maxWithdrawAmount used below, and if the amount is in range it already sends
                    // a fee request for it.
                    moneyInput.setText(cashData.getResultAccount().replace(",",""));
                    // Puts the cursor after the last character of the balance text without commas.
                    moneyInput.setSelection(cashData.getResultAccount().replace(",","").length());
                    double amount=Double.parseDouble(moneyInput.getText().toString());
                    if (amount < minWithdrawAmount) {
                        promptView.setText("提现金额不得少于" + minWithdrawAmount);
                        promptView.setTextColor(getResources().getColor(R.color.app_btn_normal));
                    } else if (amount>maxWithdrawAmount){
                        promptView.setText("提现金额不得大于账户余额");
                        promptView.setTextColor(getResources().getColor(R.color.app_btn_normal));
                    }else{
                        // The catch covers only the building and sending of the fee request.
                        try {
                            feeFetched=false;
                            requestWithdrawFee(Double.parseDouble(cashData.getResultAccount().replace(",","")));
                        }catch (Exception ex){
                            Toast.makeText(WithdrawalAty.this, "代扣税款请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Closes the screen.
        findViewById(R.id.ll_withdrawal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 请求提现信息
     */
    private void requestCashInfo(){
        try {
           ReqCashModel reqCashModel =new ReqCashModel();
            reqCashModel.setLoginKey(APLike.getLoginKey());
            // The sign is computed from the filled model, so it is set after the other fields; the
            // fee and submit requests follow the same order.
            reqCashModel.setSign(SignUtil.getSign(reqCashModel));
            OkHttpUtil.getInstance().sendRequest("Get",this, reqCashModel, AppConfig.frontBaseUrl + "account/withdraw", new RequestCallback<RespCashModel>() {
                @Override
                public void onResponse(Request request, RespCashModel respCashModel) {
                    try {
                        if (respCashModel != null) {
                            // Replies with any other code are dropped silently, so hasCashData
                            // stays false.
                            if ("0000".equals(respCashModel.getCode())) {
                               cashModel = respCashModel;
                               cashData=cashModel.getData();
                               if(null!=cashData){
                                   hasCashData=true;
                                   bankNameView.setText(cashData.getBankName());
                                   if(!TextUtils.isEmpty(cashData.getBankAccountNo())) {
                                       // Keeps the last four characters, so "12345678" gives
                                       // "5678". A number shorter than four characters throws and
                                       // ends in the catch below.
                                       lastFourDigits = cashData.getBankAccountNo().substring(cashData.getBankAccountNo().length() - 4);
                                       bankCodeView.setText("尾号" + lastFourDigits + "的储蓄卡");
                                   }
                                   // The balance is shown as received, with any commas. The
                                   // watcher strips them before parsing.
                                   promptView.setText("可提取金额:¥"+cashData.getResultAccount());
                                   promptView.setTextColor(Color.parseColor("#666666"));
                               }
                            }
                        }} catch (Exception e) {
                        Toast.makeText(WithdrawalAty.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Request request, String errBody) {
                    Log.e("fk", "fail"+" url=="+request.url());
                    // Info load failed: hasCashData stays false, so the amount listeners stay
                    // inactive.
                    Toast.makeText(WithdrawalAty.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 请求提现服务费
     */
    public void requestWithdrawFee(final double amount) {
        try {
            ReqCashCostModel reqCashCostModel = new ReqCashCostModel();
            reqCashCostModel.setLoginKey(APLike.getLoginKey());
            reqCashCostModel.setAmount(amount);
            reqCashCostModel.setSign(SignUtil.getSign(reqCashCostModel));
            // Hides the request dialog for fee lookups. submitWithdraw sets it back to false
            // before its own request.
            OkHttpUtil.getInstance().setHideRequestDialog(true);
            // Example: the count is 3 when this request is sent, and the user types one more
            // digit, making it 4. The reply compares 3 with 4 and returns without touching the
            // button.
            final int edit = amountEdits;
            OkHttpUtil.getInstance().sendRequest("Get",this, reqCashCostModel, AppConfig.frontBaseUrl + "/account/withdrawDepositFee", new RequestCallback<RespCashCostModel>() {
                @Override
                public void onResponse(Request request, RespCashCostModel respCashCostModel) {
                    // The amount was edited since this request: the quote is for an older value.
                    if (edit != amountEdits) return;
                    if (null!=respCashCostModel) {
                            if ("0000".equals(respCashCostModel.getCode())) {
                                try {
                                    cashCost = respCashCostModel;
                                    // A reply without data throws here, and the catch leaves
                                    // feeFetched false and the button disabled.
                                    cutAccount=cashCost.getData().getCutAccount();
                                    promptView.setText("代扣税款 :"+ cutAccount);
                                    promptView.setTextColor(Color.parseColor("#666666"));
                                    // feeFetched, the enabled button and quotedAmount are set
                                    // together, so a click always has a quote for the accepted
                                    // amount.
                                    feeFetched = true;
                                    okButton.setEnabled(true);
                                    okButton.setSelected(true);
                                    quotedAmount=amount;
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(WithdrawalAty.this, "网路异常，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                // A refused quote shows the server message and leaves the button
                                // disabled.
                                Toast.makeText(WithdrawalAty.this, respCashCostModel.getMsg(), Toast.LENGTH_SHORT).show();
                            }}

                }

                @Override
                public void onError(Request request, String errBody) {
                    // On a failed request, feeFetched stays false, so no click can submit.
                    Toast.makeText(WithdrawalAty.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 提交提现请求
     */
    public void submitWithdraw(){
        try {
            ReqCashDataModel reqCashDataModel =new ReqCashDataModel();
            reqCashDataModel.setLoginKey(APLike.getLoginKey());
            // The amount is read from the field at click time.
            reqCashDataModel.setWithdrawAmount(Double.parseDouble(moneyInput.getText().toString()));
            reqCashDataModel.setSign(SignUtil.getSign(reqCashDataModel));
            // Brings back the request dialog while the withdrawal is posted.
            OkHttpUtil.getInstance().setHideRequestDialog(false);
            OkHttpUtil.getInstance().sendRequest("Post",this, reqCashDataModel, AppConfig.frontBaseUrl + "/account/withdrawDeposit", new RequestCallback<RespCashCostIsOkModel>() {
                @Override
                public void onResponse(Request request, RespCashCostIsOkModel respCashCostIsOkModel) {
                    if(null!=respCashCostIsOkModel){
                        if("0000".equals(respCashCostIsOkModel.getCode())) {
                            // The quote is used up: another withdrawal needs a new quote.
                            feeFetched = false;
                            okButton.setEnabled(false);
                            okButton.setSelected(false);
                            Intent intent = new Intent(WithdrawalAty.this, WithdrawalSuccesAty.class);
                            Bundle bundle = new Bundle();
                            // The label joins the first four characters of the bank name with the
                            // last four card digits, so a bank name shorter than four characters
                            // throws here.
                            bundle.putString(bankNameKey, cashData.getBankName().substring(0,4)+"尾号" + lastFourDigits);
                            // String.valueOf gives the double's text, so 200 becomes "200.0".
                            bundle.putString(bankAmountKey, String.valueOf(quotedAmount));
                            bundle.putString(costKey, cutAccount);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        else{
                            // A refused withdrawal keeps feeFetched and the enabled button as they
                            // were, so clicking again submits the same quote again.
                            Toast.makeText(WithdrawalAty.this, respCashCostIsOkModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(Request request, String errBody) {
                    // Posting failed, and the quote stays in place for another try.
                    Toast.makeText(WithdrawalAty.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
