/*
 * A dialog that cannot be cancelled, with a transparent window. Its content is an 80 dp square
 * frame with a translucent black rounded background and an indeterminate ProgressBar in the
 * middle.
 */
package com.syronia.Crowdsourcing.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Modal spinner on a dark rounded box, shown while a request is in flight.
 */
public class KProgressHUD extends Dialog {

	public KProgressHUD(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView, which is why it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without a transparent window background, the dialog's default frame would show around
		// the rounded box.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		float density = context.getResources().getDisplayMetrics().density;
		// On a screen with density 2.0 this gives 160 px for each side.
		int size = (int) (80 * density);

		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(10 * density);

		FrameLayout container = new FrameLayout(context);
		container.setBackground(background);
		ProgressBar progressBar = new ProgressBar(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
		container.addView(progressBar, lp);
		setContentView(container, new ViewGroup.LayoutParams(size, size));
		// Back presses and outside touches leave it showing, so the caller must dismiss it.
		setCancelable(false);
	}
}
