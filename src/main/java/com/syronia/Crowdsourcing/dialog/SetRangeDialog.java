/*
 * Non-cancelable confirmation dialog that shows the accepted-order layout when type is "order" and
 * the range-set layout otherwise. dismissDialog closes it half a second later on a new thread and
 * then tells the optional DismissDialogInterface.
 */
package com.syronia.Crowdsourcing.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.syronia.Crowdsourcing.R;

public class SetRangeDialog extends BaseDialog {
    private DismissDialogInterface dismissDialogInterface;
    public SetRangeDialog(Context context,String type) {
        super(context);
        if(TextUtils.equals(type,"order")){
            setContentView(R.layout.dialog_order_accepted);
        }else {
            setContentView(R.layout.dialog_set_range_ok);
        }
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public void dismissDialog(){
        // The 500 ms wait happens on a new thread so the caller is not blocked; dismiss and the
        // callback both run on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dismiss();
                if(dismissDialogInterface != null){
                    dismissDialogInterface.dismissFlashDialog();
                }
            }
        }).start();
    }
    public void setDismissDialogInterface(DismissDialogInterface dismissDialogInterface) {
        this.dismissDialogInterface = dismissDialogInterface;
    }

    public interface DismissDialogInterface {
        void dismissFlashDialog();
    }
}
