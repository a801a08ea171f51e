/*
 * Shows the app version as "V<version>版", with the value from BaseUtils.getVersion; the title
 * bar's left button goes back through backward().
 */
package com.syronia.Crowdsourcing.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.util.BaseUtils;

public class VersionActivity extends BaseActivity {
    private TextView version_text;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_version);
        title_translucent = getViewById(R.id.title_translucent);
        titlebar = getViewById(R.id.titleBar);
        version_text = getViewById(R.id.version_text);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Filled once in processLogic, after initView has bound version_text.
        version_text.setText("V" + BaseUtils.getVersion(this) + "版");
    }

    @Override
    protected void setListener() {
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }

        });
    }
}
