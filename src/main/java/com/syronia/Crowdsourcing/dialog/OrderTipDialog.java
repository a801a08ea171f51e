/*
 * Shows a certification-related order state and offers either a wait button or a pair of cancel
 * and go-to-certification buttons. setActionText picks the text and which buttons show from a
 * numeric state. The certification button reports through an interface set by setDialogInterface.
 */
package com.syronia.Crowdsourcing.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;

public class OrderTipDialog extends BaseDialog {

    private TextView state_text,cancelBtn,certificationBtn,waitBtn;
    private LinearLayout goto_certification_ll;
    private BaseDialogInterface dialogInterface;
    private int mState;
    private Context context;
    public OrderTipDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_order_handle);
        state_text = getViewById(R.id.state_text);
        goto_certification_ll = getViewById(R.id.goto_certification_ll);
        cancelBtn = getViewById(R.id.cancelBtn);
        certificationBtn = getViewById(R.id.certificationBtn);
        waitBtn = getViewById(R.id.waitBtn);

        cancelBtn.setOnClickListener(this);
        certificationBtn.setOnClickListener(this);
        waitBtn.setOnClickListener(this);

    }
    public void setActionText(String state){
        // The state string must parse as an int and index into certification_order_state; "1"
        // shows entry 1 with the wait button, and any other valid index shows the certification
        // buttons.
        mState = Integer.parseInt(state);
        state_text.setText(context.getResources().getStringArray(R.array.certification_order_state)[mState]);
        if(mState==1){
            waitBtn.setVisibility(View.VISIBLE);
            goto_certification_ll.setVisibility(View.GONE);
        }else {
            waitBtn.setVisibility(View.GONE);
            goto_certification_ll.setVisibility(View.VISIBLE);
        }
    }
    public void setDialogInterface(BaseDialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.certificationBtn:
                // Here confirm runs before dismiss, unlike the other buttons, which only dismiss;
                // the interface's cancel is never called.
                if(dialogInterface != null){
                    dialogInterface.confirm();
                }
                dismiss();
                break;
            case R.id.waitBtn:
                dismiss();
                break;
            default:break;
        }
    }
}
