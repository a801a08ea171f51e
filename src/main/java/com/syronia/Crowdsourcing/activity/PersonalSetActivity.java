/*
 * Settings menu screen: two rows open the order-type screen and the send-range screen, and the
 * title bar's left button closes it.
 */
package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.syronia.Crowdsourcing.R;

public class PersonalSetActivity extends BaseActivity {
    private RelativeLayout setup_type_rv, setup_scope_rv;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_set);
        titlebar = getViewById(R.id.titleBar);
        setup_type_rv = getViewById(R.id.setup_type_rv);
        setup_scope_rv = getViewById(R.id.setup_scope_rv);
        title_translucent = getViewById(R.id.title_translucent);
    }

    @Override
    protected void setListener() {
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                finish();
            }

        });
        // The activity itself handles both rows' clicks, and onClick picks the target by view id.
        setup_type_rv.setOnClickListener(this);
        setup_scope_rv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each tap starts a new activity without finishing this one, so returning from either
        // lands back here; any other id does nothing.
        switch (v.getId()) {
            case R.id.setup_type_rv:
                Intent intent_type = new Intent(this, OrderTypeSetActivity.class);
                startActivity(intent_type);
                break;
            case R.id.setup_scope_rv:
                Intent intent_scope = new Intent(this, SendRangeActivity.class);
                startActivity(intent_scope);
                break;
        }
    }
}
