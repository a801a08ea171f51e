package com.syronia.Crowdsourcing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.Window;

/**
 * Untitled dialog on a transparent window, so the layout's own background shows; subclasses set
 * the layout after calling super.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(Context context) {
        super(context);
        // Must come before any setContentView. Requesting a window feature after content is added
        // throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected <VT extends View> VT getViewById(@IdRes int id) {
        return findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }
}
