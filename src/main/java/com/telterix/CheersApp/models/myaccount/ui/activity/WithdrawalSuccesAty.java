/*
 * Shows the fee, amount and bank label that WithdrawalAty passes in under its key constants. Back
 * just closes the page, and confirm opens MyAccountAcitivy and then closes this page.
 */
package com.telterix.CheersApp.models.myaccount.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telterix.CheersApp.R;

/**
 *  提现成功页面
 */
public class WithdrawalSuccesAty extends Activity {
    private TextView poundageView; // 代扣税款
    private TextView extractNumberView; // 提取金额
    private TextView bankNameView; // 银行名称及尾号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_withdrawal_succes_layout);
        initViews();
        bindListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        poundageView = (TextView) findViewById(R.id.tv_account_poundage);
        extractNumberView = (TextView) findViewById(R.id.tv_account_extract_number);
        bankNameView = (TextView) findViewById(R.id.tv_account_bank_name_two);

        Bundle bundle = getIntent().getExtras();
        if(null!=bundle){
            // A missing key yields null, and string concatenation shows it as "¥null".
            poundageView.setText("¥"+bundle.getString(WithdrawalAty.costKey));
            extractNumberView.setText("¥"+bundle.getString(WithdrawalAty.bankAmountKey));
            bankNameView.setText(bundle.getString(WithdrawalAty.bankNameKey));
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners(){
        // 返回按钮
        findViewById(R.id.ll_withdrawal_ok_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the screen below it.
                finish();
            }
        });

        // 确定按钮
        findViewById(R.id.btn_account_succes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawalSuccesAty.this, MyAccountAcitivy.class);
                startActivity(intent);
                // Closes this page after starting the account screen, so back does not return
                // here.
                finish();
            }
        });
    }
}
