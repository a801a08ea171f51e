/*
 * Base ApiRespHandler that supplies default reactions for subclasses. The three constructors turn
 * a boolean, a string or a string resource into the loading message passed to the parent; a false
 * flag passes null. Network errors are ignored, server failures show their description as a toast,
 * and JSON errors are only logged.
 */
package com.syronia.Crowdsourcing.net;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.util.ToastUtil;

public abstract class BBApiRespHandler<T> extends ApiRespHandler<T> {
    public BBApiRespHandler(@NonNull Object tag, @NonNull Activity activity,
                            boolean isShowDialog) {
        // true resolves the app's loading_data_tip string. false passes null as the message.
        super(tag, activity, isShowDialog ? App.getsInstance().getString(R.string.loading_data_tip) : null);
    }

    public BBApiRespHandler(@NonNull Object tag, @NonNull Activity activity,
                            @Nullable String loadingMsg) {
        super(tag, activity, loadingMsg);
    }

    public BBApiRespHandler(@NonNull Object tag, @NonNull Activity activity, @StringRes int loadingMsg) {
        // The resource id is resolved through the App instance, so App must already be created.
        super(tag, activity, App.getsInstance().getString(loadingMsg));
    }

    /**
     * Left empty, so network errors produce no feedback unless a subclass overrides this method.
     */
    @Override
    protected void onNetError(VolleyError error) {
    }

    @Override
    protected void onFailure(int errorCode, String errorDescription) {
        // A null description shows no toast.
        if (errorDescription != null) {
            ToastUtil.show(errorDescription);
        }
    }

    @Override
    protected void onJsonError(Exception exception) {
        Log.e("error", "onJsonError" + exception.getMessage());
    }
}
