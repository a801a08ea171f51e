/*
 * Shows a notice that is set non-cancelable. Its knowBtn dismisses the dialog first and then calls
 * confirm() on the callback, if one was given.
 */
package com.syronia.Crowdsourcing.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;

public class WithdrawalDialog extends BaseDialog {
    private TextView knowBtn;
    private BaseDialogInterface dialogInterface;
    public WithdrawalDialog(Context context, BaseDialogInterface dialogInterface) {
        super(context);
        setContentView(R.layout.dialog_withdrawal);
        knowBtn=getViewById(R.id.knowBtn);
        knowBtn.setOnClickListener(this);
        this.dialogInterface=dialogInterface;
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.knowBtn:
                dismiss();
                // The callback is optional, so a null interface only dismisses the dialog.
                if(dialogInterface!=null){
                    dialogInterface.confirm();
                }
                break;
        }
    }
}
