package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.net.HttpRequest;

/**
 * Screens build themselves in onCreate through initView, setListener and processLogic, in that
 * order, and move between each other with the forward and backward animations.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected String TAG;
    protected BGATitlebar titlebar;
    protected LinearLayout title_translucent;
    protected HttpRequest httpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the concrete subclass's name, not BaseActivity.
        TAG = getClass().getSimpleName();
        httpRequest = HttpRequest.getInstant();
        // The order matters: setListener and processLogic rely on the views that initView found.
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
    }

    /**
     * Sets the layout and finds the views.
     */
    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void setListener();

    protected void processLogic(Bundle savedInstanceState) {
    }

    /**
     * The return type follows the assignment target; a view of the wrong type fails with
     * ClassCastException there.
     */
    protected <VT extends View> VT getViewById(@IdRes int id) {
        return findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    public void forward(Intent intent) {
        startActivity(intent);
        // overridePendingTransition only takes effect right after startActivity or finish.
        executeForwardAnim();
    }

    public void forwardAndFinish(Intent intent) {
        forward(intent);
        // Finishes after starting, so the forward animation applies to the new screen.
        finish();
    }

    public void backward() {
        finish();
        executeBackwardAnim();
    }

    /**
     * Opens the given screen and closes this one with the backward animation.
     */
    public void backward(Intent intent) {
        startActivity(intent);
        backward();
    }

    public void executeForwardAnim() {
        overridePendingTransition(R.anim.activity_forward_enter, R.anim.activity_forward_exit);
    }

    public void executeBackwardAnim() {
        overridePendingTransition(R.anim.activity_backward_enter, R.anim.activity_backward_exit);
    }
}
