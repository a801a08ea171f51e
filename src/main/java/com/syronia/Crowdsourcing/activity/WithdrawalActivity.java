/*
 * Lets the member withdraw an entered amount to a bound alipay account. processLogic works out
 * from the intent extra or App.memberInfo whether an account is known and sets hasBindAlipay.
 * onClick reads that flag to either send the request or turn the button into a bind prompt. The
 * bind link opens BindAlipayActivity, and onActivityResult shows the returned account and restores
 * the button. The amount field opens a KeyboardPopWindow instead of the system keyboard. A
 * successful request shows WithdrawalDialog, whose confirm callback leaves the screen.
 */
package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.dialog.WithdrawalDialog;
import com.syronia.Crowdsourcing.entity.BaseEntity;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.KeyboardUtil;
import com.syronia.Crowdsourcing.util.PatternUtil;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.KeyboardPopWindow;

public class WithdrawalActivity extends BaseActivity implements BaseDialogInterface{

    private TextView bind_alipay_text,withdrawal_request,alipay_account_text;
    private EditText withdrawal_amount_edit;
    private TextView withdrawal_btn ;
    private WithdrawalDialog dialog;
    /**
     * Gates withdrawal() in onClick; it becomes true only once a non-empty account string is
     * known, and nothing here sets it back to false.
     */
    private boolean hasBindAlipay;
    private String member_alipay;
    private String mongey;
    /**
     * Non-null while the custom keyboard popup is on screen; dismissPopupWindow nulls it so the
     * next tap on the amount field builds a fresh one.
     */
    private KeyboardPopWindow keyboardPopup;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdrawal);
        titlebar = getViewById(R.id.titleBar);
        title_translucent = getViewById(R.id.title_translucent);
        withdrawal_request = getViewById(R.id.withdrawal_request);
        alipay_account_text = getViewById(R.id.alipay_account_text);
        bind_alipay_text = getViewById(R.id.bind_alipay_text);
        withdrawal_amount_edit = getViewById(R.id.withdrawal_amount_edit);
        withdrawal_btn = getViewById(R.id.withdrawal_btn);
    }

    @Override
    protected void setListener() {
        withdrawal_btn.setOnClickListener(this);
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });
        withdrawal_amount_edit.setOnClickListener(this);
        bind_alipay_text.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The block runs if the intent carries the extra, even an empty one, or member info holds
        // a non-empty account; the extra wins, and a missing or empty extra falls back to
        // App.memberInfo.
        if(getIntent().hasExtra("member_alipay") || (App.memberInfo != null && !"".equals(App.memberInfo.member_alipay))){
            String temp_alipay = getIntent().getStringExtra("member_alipay");
            if(TextUtils.isEmpty(temp_alipay)){
                temp_alipay = App.memberInfo.member_alipay;
            }
            member_alipay = temp_alipay;
            if(!TextUtils.isEmpty(member_alipay)){
                bind_alipay_text.setVisibility(View.GONE);
                alipay_account_text.setText(member_alipay);
                hasBindAlipay = true;
            }else {
                // With no account known the account line is hidden and the bind link stays visible
                // and clickable.
                alipay_account_text.setVisibility(View.GONE);
                bind_alipay_text.setOnClickListener(this);
            }
        }

        // Greys the last 17 characters of the request text; for a 40-character text the span
        // covers indexes 23 to 40. The text must be at least 17 characters long, or the start
        // index goes negative.
        String text = withdrawal_request.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.argb(255,153,153,153))
                ,text.length()-17,text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        withdrawal_request.setText(spannableString);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bind_alipay_text://绑定支付宝
                Intent intent = new Intent(this,BindAlipayActivity.class);
                startActivityForResult(intent, Constant.GET_BINDALIPAY_REQUESTCODE);
                overridePendingTransition(R.anim.activity_forward_enter,R.anim.activity_forward_exit);
                break;
            case R.id.withdrawal_amount_edit:
                // Hides the system keyboard first so it does not sit under the popup; the null
                // check below keeps repeated taps from stacking popups.
                KeyboardUtil.closeKeyboard(this);
                if (keyboardPopup == null) {
                    keyboardPopup = new KeyboardPopWindow(this, withdrawal_amount_edit, Constant.KEYBOARD_WITHDRAW);
                    keyboardPopup.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.withdrawal_btn:
                KeyboardUtil.closeKeyboard(this);
                // Without a bound account the button only turns orange with a bind hint; opening
                // the bind screen is left to the bind link.
                if(hasBindAlipay){
                    withdrawal();
                }else {
                    btnWithdrawalChange(R.drawable.shape_orange_bg,R.string.bind_alipay_btn_hint);
                }
                break;
            default:
                break;
        }
    }

    private void btnWithdrawalChange(int colorId,int stringId){
        withdrawal_btn.setBackgroundResource(colorId);
        withdrawal_btn.setText(stringId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only BINDALIPAY_RESULTCODE from the bind screen carries a new account; other results leave the
        // state unchanged.
        if(requestCode == Constant.GET_BINDALIPAY_REQUESTCODE && resultCode == Constant.BINDALIPAY_RESULTCODE){
            // The returned extra may be empty, in which case the screen keeps its unbound state.
            member_alipay = data.getStringExtra("member_alipay");
            if(!TextUtils.isEmpty(member_alipay)){
                bind_alipay_text.setVisibility(View.GONE);
                alipay_account_text.setVisibility(View.VISIBLE);
                alipay_account_text.setText(member_alipay);
                hasBindAlipay = true;
                // Undoes the orange bind hint that onClick may have set while no account was
                // bound.
                btnWithdrawalChange(R.drawable.shape_blue_bg,R.string.withdrawal);
                withdrawal_btn.setEnabled(true);
            }
        }
    }

    private void withdrawal(){
        // Input that fails PatternUtil.checkMoney is dropped without any message. Otherwise the
        // amount is compared as a double against available_predeposit: with a balance of 50.00, an
        // input of 50 is sent and 50.01 only shows a toast.
        mongey = withdrawal_amount_edit.getText().toString();
        if(PatternUtil.checkMoney(mongey)){
            if(Double.parseDouble(mongey) > Double.parseDouble(App.memberInfo.available_predeposit)){
                ToastUtil.show("请输入正确金额");
            }else {
                ApiClient.withdrawal(mongey, new BBApiRespHandler<BaseEntity>(this,
                        this,false) {
                    @Override
                    protected void onSucess(BaseEntity entity) {
                        // Only an error field equal to "0" counts as success; other values end
                        // silently. The dialog is built once and reused on later successes.
                        if(entity != null && TextUtils.equals("0",entity.error)){
                            if(dialog == null){
                                dialog =  new WithdrawalDialog(WithdrawalActivity.this,WithdrawalActivity.this);
                            }
                            dialog.show();
                        }
                    }

                    @Override
                    protected void onFailure(int errorCode, String errorDescription) {
                        // Both failure paths re-enable the button so the member can try again.
                        withdrawal_btn.setEnabled(true);
                    }

                    @Override
                    protected void onNetError(VolleyError error) {
                        withdrawal_btn.setEnabled(true);
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the popup here keeps it from outliving the paused window; the field builds a
        // new one on its next tap.
        dismissPopupWindow();
    }

    private void dismissPopupWindow(){
        if (keyboardPopup != null) {
            keyboardPopup.dismiss();
            keyboardPopup = null;
        }
    }

    /**
     * Called from WithdrawalDialog; confirming it leaves this screen, while cancel below does
     * nothing.
     */
    @Override
    public void confirm() {
        backward();
    }

    @Override
    public void cancel() {

    }
}
