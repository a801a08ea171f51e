package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.os.Bundle;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.util.SPUtil;

/**
 * 启动页：恢复本地保存的登录信息后进入首页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Restored before MainActivity starts, so its screens see the saved login.
        App.member_id = SPUtil.getString("member_id");
        App.token = SPUtil.getString("token");
        // The extras it was started with (a tapped push notification's, for example) go on to
        // MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        // Copies the extras of the launching intent.
        intent.putExtras(getIntent());
        // Finishes, so Back from MainActivity does not return here.
        forwardAndFinish(intent);
    }
}
