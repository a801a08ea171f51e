/*
 * Loading dialog with a text and a spinning image. showDialog only builds the dialog and stores
 * its message and instance in static fields; the caller still has to show it. The text and
 * animation are applied when the window gains focus.
 */
package com.syronia.Crowdsourcing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;

public class RefreshDialog extends Dialog {
	private ImageView ivProgress;
	private TextView tvText;
	private Context context;
	private static String message;
	private static RefreshDialog dialog;

	public RefreshDialog(Context context) {
		super(context);
		this.context = context;
	}

	public RefreshDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static RefreshDialog showDialog(Context context, String string) {
		message = string;
		dialog = new RefreshDialog(context, R.style.RefreshDialog);
		dialog.setContentView(R.layout.dialog_refresh_layout);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Reads the static instance and message, so both belong to the dialog most recently
			// built by showDialog; each focus gain restarts the animation.
			if (dialog != null) {
				ivProgress = dialog.findViewById(R.id.ivProgress);
				tvText = dialog.findViewById(R.id.tvText);
				tvText.setText(message);
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_loading_progress);
				ivProgress.startAnimation(animation);
			}
		}
	}
}
