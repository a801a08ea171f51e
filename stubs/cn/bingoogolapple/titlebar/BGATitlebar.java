// Stand-in for BGATitlebar of the titlebar library (cn.bingoogolapple.titlebar), which no registry here serves:
// a title bar with a left button, a centred title and a right button, and the members the app calls.
package cn.bingoogolapple.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BGATitlebar extends RelativeLayout implements View.OnClickListener {
    private TextView mLeftCtv;
    private TextView mTitleCtv;
    private TextView mRightCtv;
    private BGATitlebarDelegate mDelegate;

    public BGATitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dp2px(48));

        mLeftCtv = newCtv(15);
        mTitleCtv = newCtv(18);
        mRightCtv = newCtv(15);

        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftCtv, leftParams);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitleCtv, titleParams);

        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(mRightCtv, rightParams);

        // Only these four attributes are read; the library's BGATitlebar also takes attributes for
        // the title and right drawables and for text sizes and colours, which this stub ignores.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BGATitlebar);
        CharSequence leftText = typedArray.getText(R.styleable.BGATitlebar_bgatitlebar_leftText);
        Drawable leftDrawable = typedArray.getDrawable(R.styleable.BGATitlebar_bgatitlebar_leftDrawable);
        CharSequence titleText = typedArray.getText(R.styleable.BGATitlebar_bgatitlebar_titleText);
        CharSequence rightText = typedArray.getText(R.styleable.BGATitlebar_bgatitlebar_rightText);
        typedArray.recycle();

        mLeftCtv.setText(leftText);
        mLeftCtv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        mLeftCtv.setVisibility(TextUtils.isEmpty(leftText) && leftDrawable == null ? GONE : VISIBLE);
        mTitleCtv.setText(titleText);
        mRightCtv.setText(rightText);
        mRightCtv.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);

        mLeftCtv.setOnClickListener(this);
        mRightCtv.setOnClickListener(this);
    }

    private TextView newCtv(int textSizeSp) {
        TextView ctv = new TextView(getContext());
        ctv.setTextColor(Color.WHITE);
        ctv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        ctv.setGravity(Gravity.CENTER);
        ctv.setSingleLine(true);
        ctv.setEllipsize(TextUtils.TruncateAt.END);
        ctv.setCompoundDrawablePadding(dp2px(4));
        ctv.setPadding(dp2px(12), dp2px(8), dp2px(12), dp2px(8));
        return ctv;
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // Only the left and right views get this listener, and the delegate is called with no null
        // check; the library's BGATitlebar checks the delegate first and also reports title
        // clicks.
        if (v == mLeftCtv) {
            mDelegate.onClickLeftCtv();
        } else if (v == mRightCtv) {
            mDelegate.onClickRightCtv();
        }
    }

    public void setDelegate(BGATitlebarDelegate delegate) {
        mDelegate = delegate;
    }

    public void setTitleText(int resid) {
        mTitleCtv.setText(resid);
    }

    public void setRightText(CharSequence text) {
        mRightCtv.setText(text);
        mRightCtv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightText(int resid) {
        setRightText(getResources().getText(resid));
    }

    public void hiddenRightCtv() {
        mRightCtv.setVisibility(GONE);
    }

    public void setLeftDrawable(Drawable drawable) {
        mLeftCtv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mLeftCtv.setVisibility(VISIBLE);
    }

    public static class BGATitlebarDelegate {

        public void onClickLeftCtv() {
        }

        public void onClickRightCtv() {
        }
    }
}
