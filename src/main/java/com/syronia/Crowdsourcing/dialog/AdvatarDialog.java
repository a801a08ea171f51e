/*
 * Bottom-anchored, full-width choice dialog that hands a camera or photo pick back through
 * ChangeAdvatarInterface. Each choice notifies the callback and then dismisses the dialog, while
 * cancel only dismisses.
 */
package com.syronia.Crowdsourcing.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.interfaces.ChangeAdvatarInterface;

public class AdvatarDialog extends BaseDialog {

    private TextView camera_tv ,photo_tv,cancel_tv;
    private ChangeAdvatarInterface callback;
    
    public AdvatarDialog(Context context,ChangeAdvatarInterface callback) {
        super(context);
        setContentView(R.layout.dialog_change_advatar);
        // Window size and gravity are set after setContentView so the dialog spans the screen
        // width and sits at the bottom edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        this.callback = callback;
        camera_tv = getViewById(R.id.camera_tv);
        photo_tv = getViewById(R.id.photo_tv);
        cancel_tv = getViewById(R.id.cancel_tv);
        camera_tv.setOnClickListener(this);
        photo_tv.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera_tv:
                // The callback is called without a null check, so the constructor must receive a
                // non-null one.
                callback.camera();
                dismiss();
                break;
            case R.id.photo_tv:
                callback.photo();
                dismiss();
                break;
            case R.id.cancel_tv:
                dismiss();
                break;
            default:break;
        }
    }
}
