/*
 * Base for fragments hosted by a BaseActivity subclass T. It keeps the host as mActivity, gives
 * subclasses the shared request and image loader objects, and sends navigation through the host so
 * its animations play. initView must call setContentView, because getViewById and onCreateView
 * both use the view stored there. State set up during the first onCreateView stays on that view
 * when the fragment's view is asked for again.
 */
package com.syronia.Crowdsourcing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syronia.Crowdsourcing.activity.BaseActivity;
import com.syronia.Crowdsourcing.net.HttpRequest;

/**
 * The content view is built once per fragment through initView, setListener and processLogic;
 * later onCreateView calls hand back the same view.
 */
public abstract class BaseFragment<T extends BaseActivity> extends Fragment implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();
    protected T mActivity;
    private View mContentView;
    protected LinearLayout title_translucent;
    protected HttpRequest httpRequest = HttpRequest.getInstant();
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // T erases to BaseActivity, so a host that is not a BaseActivity throws ClassCastException
        // here, while a BaseActivity of another subclass fails only where a T-specific member is
        // used.
        mActivity = (T) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContentView is null until initView calls setContentView; if initView never does, this
        // returns null and the fragment shows no view.
        if (mContentView == null) {
            initView(savedInstanceState);
            setListener();
            processLogic(savedInstanceState);
        } else {
            // A view can have only one parent, so the kept view is taken out of the container it
            // was last added to before it is handed back for a new one.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    protected void setContentView(@LayoutRes int layoutResID) {
        // Inflated without a parent; the fragment's container applies its layout parameters when
        // it adds the view.
        mContentView = LayoutInflater.from(mActivity).inflate(layoutResID, null);
    }

    /**
     * Calls setContentView and finds the views.
     */
    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void setListener();

    protected abstract void processLogic(Bundle savedInstanceState);

    protected <VT extends View> VT getViewById(@IdRes int id) {
        // Only usable after setContentView, since mContentView is null before that.
        return mContentView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    protected void forward(Intent intent) {
        mActivity.forward(intent);
    }

    /**
     * Started from the fragment, so the result comes back to its onActivityResult.
     */
    protected void forwardForResult(Intent intent, int requestCode) {
        // overridePendingTransition belongs to the activity, so the host plays the forward
        // animation after the fragment starts the screen.
        startActivityForResult(intent, requestCode);
        mActivity.executeForwardAnim();
    }
}
