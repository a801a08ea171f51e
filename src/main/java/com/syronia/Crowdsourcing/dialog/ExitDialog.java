/*
 * Builds a confirmation dialog from the dialog_exit layout whose confirm and cancel buttons report
 * to the BaseDialogInterface passed in. setContentView has to come before the button lookups,
 * which search that layout. The window is then widened to the screen.
 */
package com.syronia.Crowdsourcing.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;

/**
 * 退出确认：确定与取消都先关闭对话框再回调
 */
public class ExitDialog extends BaseDialog {

    private TextView confirmBtn, cancelBtn;
    private BaseDialogInterface dialogInterface;

    public ExitDialog(Context context, BaseDialogInterface dialogInterface) {
        super(context);
        setContentView(R.layout.dialog_exit);
        this.dialogInterface = dialogInterface;
        confirmBtn = getViewById(R.id.confirmBtn);
        cancelBtn = getViewById(R.id.cancelBtn);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // MATCH_PARENT makes the dialog as wide as the screen, and WRAP_CONTENT lets its height
        // follow the layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn:
                // Because the dialog is already closed when the callback runs, the callback can
                // finish the activity or open another dialog.
                dismiss();
                dialogInterface.confirm();
                break;
            case R.id.cancelBtn:
                dismiss();
                dialogInterface.cancel();
                break;
            default:
                break;
        }
    }
}
