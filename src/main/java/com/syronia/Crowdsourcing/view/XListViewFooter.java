package com.syronia.Crowdsourcing.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;

/**
 * Load-more footer: a hint text and a progress view that shows while loading.
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0; // 正常状态
	public final static int STATE_LOADING = 1; // 正在加载

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, the XML root's layout params are dropped, so new ones are
		// given here.
		mContentView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mProgressBar = mContentView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = mContentView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Only the progress view follows the state; the hint text is left as set.
	 */
	public void setState(int state) {
		// Any state other than STATE_LOADING hides the progress view.
		if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void setMhintViewText(String text) {
		// The hint text stays until it is set again; setState never changes it.
		mHintView.setText(text);
	}

	/**
	 * A list row keeps its height when only the row is hidden, so the content is hidden with it.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		mContentView.setVisibility(visibility);
	}
}
