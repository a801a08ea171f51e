/*
 * Full-width yes-or-no dialog that reports the member's choice through BaseDialogInterface. Back
 * presses and outside touches are blocked, so the dialog closes only through one of its two
 * buttons.
 */
package com.syronia.Crowdsourcing.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;

public class EnsureAcceptDialog extends BaseDialog {

    private BaseDialogInterface dialogInterface;
    private TextView confirmBtn,cancelBtn;
    public EnsureAcceptDialog(Context context, BaseDialogInterface dialogInterface) {
        super(context);
        setContentView(R.layout.dialog_ensure_accept);
        this.dialogInterface=dialogInterface;
        cancelBtn = getViewById(R.id.cancelBtn);
        confirmBtn = getViewById(R.id.confirmBtn);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancelBtn:
                // Each button dismisses before notifying, so the callback runs with the dialog
                // already closing; a null interface turns both buttons into plain close buttons.
                dismiss();
                if(dialogInterface != null){
                    dialogInterface.cancel();
                }
                break;
            case R.id.confirmBtn:
                dismiss();
                if(dialogInterface != null){
                    dialogInterface.confirm();
                }
                break;
            default:
                break;
        }
    }
}
