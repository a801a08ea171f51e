/*
 * Shows text through one reused Toast and hides it one second after the most recent show call.
 */
package com.syronia.Crowdsourcing.util;

import android.os.Handler;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.syronia.Crowdsourcing.App;

public class ToastUtil {
    /**
     * Built when the class loads, so it posts to the looper of the thread that first uses
     * ToastUtil.
     */
    private static Handler mHandler = new Handler();
    private static Runnable r = new Runnable() {
        public void run() {
            mToast.cancel();
        }
    };


    private ToastUtil() {

    }

    private static Toast mToast;

    public static void show(CharSequence text) {
        if (text != null) {
            // Removing the pending cancel first makes repeated calls restart the one-second window
            // instead of hiding the toast early.
            mHandler.removeCallbacks(r);
            if (mToast != null) {
                mToast.setText(text);
            } else {
                mToast = Toast.makeText(App.getsInstance(), text, Toast.LENGTH_LONG);
            }
            mHandler.postDelayed(r, 1000);
            mToast.show();
        }
    }

    public static void show(@StringRes int resId) {
        show(App.getsInstance().getResources()
                .getString(resId));
    }
}
