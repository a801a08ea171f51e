/*
 * Serves as both the success and the error listener of a Volley string request and carries the tag
 * the request is sent with. When given a message it shows a loading dialog until the answer comes.
 * It parses the JSON body with one shared Gson into the type its subclass fixes. Success, an HTTP
 * error status, a network failure and a body that cannot be parsed each go to their own abstract
 * callback.
 */
package com.syronia.Crowdsourcing.net;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syronia.Crowdsourcing.dialog.RefreshDialog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 接口回调：应答按子类的类型参数解析后交给 onSucess
 */
public abstract class ApiRespHandler<T> implements VolleyRespListener<String> {

    private static Gson sGson = new Gson();

    private Object tag;
    private RefreshDialog dialog;

    public ApiRespHandler(Object tag, Activity activity, String loadingMsg) {
        this.tag = tag;
        // A null message means no dialog is shown, and dismissDialog then does nothing.
        if (loadingMsg != null) {
            dialog = RefreshDialog.showDialog(activity, loadingMsg);
            dialog.show();
        }
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void onResponse(String response) {
        dismissDialog();
        T data;
        try {
            // Any parse failure, including a body that does not fit T and a type lookup that
            // fails, goes to onJsonError instead of onSucess.
            data = sGson.fromJson(response, getDataType());
        } catch (Exception e) {
            onJsonError(e);
            return;
        }
        onSucess(data);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissDialog();
        // networkResponse is present when the server answered with an error status, so onFailure
        // gets that status code; when no answer came, as on a timeout or with no connection,
        // onNetError gets the error.
        if (error.networkResponse != null) {
            onFailure(error.networkResponse.statusCode, error.getMessage());
        } else {
            onNetError(error);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 取子类声明的类型参数，如 new BBApiRespHandler<OrderEntity>(...) {} 的 OrderEntity
     */
    private Type getDataType() {
        // Works only when the handler's class directly extends ApiRespHandler with T fixed; a raw
        // subclass, or a class further down, fails this cast, and onResponse sends that failure to
        // onJsonError.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected abstract void onSucess(T data);

    protected abstract void onFailure(int errorCode, String errorDescription);

    protected abstract void onNetError(VolleyError error);

    protected abstract void onJsonError(Exception exception);
}
