package com.syronia.Crowdsourcing.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;

/**
 * Side menu lying behind the activity's content. Opening it shrinks the content towards the
 * other side so the menu shows; a touch on the shrunk content closes it.
 */
public class ResideMenu extends FrameLayout {
	private static final int ANIMATION_DURATION = 250;

	private View viewActivity;
	private TextView orderCountToday;
	private TextView kmCountToday;
	private float mScaleValue = 0.5f;
	private boolean isOpened;
	// 按下时是否在缩小后的内容上
	private boolean isPressedOnContent;

	public ResideMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.reside_menu, this);
		orderCountToday = findViewById(R.id.reside_menu_order_count_today);
		kmCountToday = findViewById(R.id.reside_menu_km_count_today);
		setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		// The menu stays invisible until opened and is hidden again only at the end of a close.
		setVisibility(INVISIBLE);
		setContent();
	}

	/**
	 * Puts the menu into the activity's window, behind its content.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
		// The content is read before the menu is inserted at index 0. Read afterwards, index 0
		// would be the menu itself.
		viewActivity = viewDecor.getChildAt(0);
		viewDecor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setScaleValue(float scaleValue) {
		mScaleValue = scaleValue;
	}

	/**
	 * 今日接单数和里程
	 */
	public void setContent() {
		orderCountToday.setText(App.memberInfo.order_count_today);
		kmCountToday.setText(App.memberInfo.km_count_today);
	}

	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * The menu sits on the right (reside_menu) whatever the direction, so the content shrinks
	 * towards the left.
	 */
	public void openMenu(int direction) {
		isOpened = true;
		setVisibility(VISIBLE);
		// With the pivot half a width to the left, scale s moves the left edge by -0.5w·(1-s). At
		// 0.5 the content spans -0.25w to 0.25w, so its left quarter of the screen stays visible.
		viewActivity.setPivotX(viewActivity.getWidth() * -0.5f);
		viewActivity.setPivotY(viewActivity.getHeight() * 0.5f);
		viewActivity.animate().scaleX(mScaleValue).scaleY(mScaleValue).setDuration(ANIMATION_DURATION);
	}

	public void closeMenu() {
		isOpened = false;
		viewActivity.animate().scaleX(1.0f).scaleY(1.0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// This is checked at the end, so an openMenu during the closing animation keeps
				// the menu visible.
				if (!isOpened) {
					setVisibility(INVISIBLE);
				}
			}
		});
	}

	/**
	 * While closed every touch goes to the content. While open a touch on the shrunk content
	 * closes the menu on release, and other touches go to the menu.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The hit test is made only on DOWN and holds for the whole gesture. A press that
			// starts on the content is consumed until UP, even if the finger leaves it.
			isPressedOnContent = isOpened && isInContent(ev.getX(), ev.getY());
		}
		if (isPressedOnContent) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				isPressedOnContent = false;
				closeMenu();
			}
			return true;
		}
		if (isOpened) {
			return super.dispatchTouchEvent(ev);
		}
		// While closed, events go to the content in its own coordinates. The offset is undone
		// afterwards, so the caller's event comes back unchanged.
		float offsetX = -viewActivity.getLeft();
		float offsetY = -viewActivity.getTop();
		ev.offsetLocation(offsetX, offsetY);
		boolean handled = viewActivity.dispatchTouchEvent(ev);
		ev.offsetLocation(-offsetX, -offsetY);
		return handled;
	}

	private boolean isInContent(float x, float y) {
		float scaleX = viewActivity.getScaleX();
		float scaleY = viewActivity.getScaleY();
		// With pivot p and scale s, the drawn edge sits at origin + p·(1-s). This uses the same
		// formula as the open animation.
		float left = viewActivity.getLeft() + viewActivity.getPivotX() * (1 - scaleX);
		float top = viewActivity.getTop() + viewActivity.getPivotY() * (1 - scaleY);
		return x >= left && x < left + viewActivity.getWidth() * scaleX
				&& y >= top && y < top + viewActivity.getHeight() * scaleY;
	}
}
