/*
 * Lets the user enter an Alipay account and send it to the server through ApiClient.bindAlipay. On
 * success, the account is written into the shared App.memberInfo and returned to the caller in the
 * "member_alipay" extra under Constant.BINDALIPAY_RESULTCODE, and then the screen closes. initView
 * must run first to bind the edit field and title bar that setListener wires up. The left title
 * button goes back, and the right one validates the input and submits it.
 */
package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.BaseEntity;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.KeyboardPopWindow;

public class BindAlipayActivity extends BaseActivity implements BaseDialogInterface{
    private EditText bind_alipay_edit;
    private KeyboardPopWindow keyboardPopup;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_alipay);
        titlebar = getViewById(R.id.titleBar);
        bind_alipay_edit = getViewById(R.id.bind_alipay_edit);
    }

    @Override
    protected void setListener() {
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }

            @Override
            public void onClickRightCtv() {
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // bind_alipay_empty toast instead of sending a request.
                final String phone = bind_alipay_edit.getText().toString().trim();
                if(!TextUtils.isEmpty(phone)){
                    //请求
                    ApiClient.bindAlipay(phone, new BBApiRespHandler<BaseEntity>(this,BindAlipayActivity.this,false) {
                        @Override
                        protected void onSucess(BaseEntity content) {
                            if(content==null)
                                return;
                            // Error "0" is the only success case. A null body or any other error
                            // code leaves the screen open and shows nothing.
                            if(TextUtils.equals("0",content.error)){
                                Intent intent = new Intent();
                                App.memberInfo.member_alipay = phone;
                                intent.putExtra("member_alipay",phone);
                                // setResult has to come before finish, or the caller would not
                                // receive the code and the account extra.
                                setResult(Constant.BINDALIPAY_RESULTCODE,intent);
                                finish();
                                executeBackwardAnim();
                            }
                        }

                        @Override
                        protected void onFailure(int resultCode, String resultDes) {
                            // Server failures and network errors are only logged, so the user
                            // stays on the screen and can press again.
                            Log.d("flag1",resultCode+"");
                        }

                        @Override
                        protected void onNetError(VolleyError error) {
                            Log.d("flag","服务器连接错误");
                        }
                    });

                }else{
                    ToastUtil.show(R.string.bind_alipay_empty);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Confirming the dialog simply goes back. cancel does nothing.
     */
    @Override
    public void confirm() {
        backward();
    }

    @Override
    public void cancel() {

    }
}
