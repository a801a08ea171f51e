/*
 * Wallet summary: the income, cashed and balance amounts arrive as intent extras and are shown as
 * given, with no request. The title bar's right button opens the withdrawal screen and a tap on
 * the income figure opens the income screen, both only when App.member_id is non-empty.
 */
package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;

public class WalletActivity extends BaseActivity {
    private TextView wallet_income_text, wallet_cashed_text, wallet_balance_text;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallet);
        title_translucent = getViewById(R.id.title_translucent);
        titlebar = getViewById(R.id.titleBar);
        wallet_income_text = getViewById(R.id.wallet_income_text);
        wallet_cashed_text = getViewById(R.id.wallet_cashed_text);
        wallet_balance_text = getViewById(R.id.wallet_balance_text);
    }

    @Override
    protected void setListener() {
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }

            @Override
            public void onClickRightCtv() {  //提现
                if (!TextUtils.isEmpty(App.member_id)) {
                    Intent  intent = new  Intent(WalletActivity.this, WithdrawalActivity.class);
                    // The member_alipay extra is passed on to the withdrawal screen only when this
                    // screen received it.
                    if (getIntent().hasExtra("member_alipay")) {
                        intent.putExtra("member_alipay",getIntent().getStringExtra("member_alipay"));
                    }
                    forward(intent);

                }
            }
        });

        // Only the income text is clickable; the activity handles the tap in onClick.
        wallet_income_text.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Only the income extra is checked; a missing cashed or available_predeposit extra gives
        // null, which leaves that text empty.
        if (intent.hasExtra("income")) {
            wallet_income_text.setText(intent.getStringExtra("income"));
            wallet_cashed_text.setText(intent.getStringExtra("cashed"));
            wallet_balance_text.setText(intent.getStringExtra("available_predeposit"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_income_text:  //收入
                if (!TextUtils.isEmpty(App.member_id)) {
                    Intent intent = new Intent(this, IncomeActivity.class);
                    forward(intent);
                }
                break;
        }
    }
}
