/*
 * Single-button notice that cannot be closed by the back key or an outside touch, so the only exit
 * is the button, which dismisses it and then calls confirm.
 */
package com.syronia.Crowdsourcing.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;

public class CertificationDialog extends BaseDialog {

    private TextView knowBtn;
    private BaseDialogInterface dialogInterface;
    public CertificationDialog(Context context, BaseDialogInterface dialogInterface) {
        super(context);
        setContentView(R.layout.dialog_certification);
        knowBtn = getViewById(R.id.knowBtn);
        knowBtn.setOnClickListener(this);
        this.dialogInterface = dialogInterface;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.knowBtn:
                dismiss();
                // A null interface is allowed; the button then only dismisses.
                if(dialogInterface != null){
                    dialogInterface.confirm();
                }
                break;
            default:
                break;
        }
    }
}
