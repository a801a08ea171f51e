/*
 * A custom view that draws a thin horizontal bar in three parts: the reached part, a percentage
 * label, then the unreached part. setProgress stores the value and invalidates, and onDraw
 * recomputes every position from the current width. Progress is scaled against a fixed maximum of
 * 100, which getMax exposes.
 */
package com.syronia.Crowdsourcing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage drawn at the end of the reached part.
 */
public class NumberProgressBar extends View {
	private int mMaxProgress = 100;
	private int mCurrentProgress = 0;

	private final int mReachedColor = 0xFF3883F4;
	private final int mUnreachedColor = 0xFFCCCCCC;
	private final int mTextColor = 0xFF3883F4;

	private float mBarHeight;
	private float mTextOffset;
	private Paint mReachedPaint;
	private Paint mUnreachedPaint;
	private Paint mTextPaint;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		mBarHeight = 2 * density;
		mTextOffset = 4 * density;

		mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mReachedPaint.setColor(mReachedColor);
		mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnreachedPaint.setColor(mUnreachedColor);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(12 * scaledDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the taller of the text line and the 2 dp bar, plus vertical padding; the
		// width is whatever size the parent offers.
		int textHeight = (int) (mTextPaint.descent() - mTextPaint.ascent());
		int height = getPaddingTop() + getPaddingBottom() + Math.max(textHeight, (int) mBarHeight);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer arithmetic, multiplying before dividing so small values do not drop to zero:
		// progress 37 of 100 gives "37%".
		String text = mCurrentProgress * 100 / mMaxProgress + "%";
		float textWidth = mTextPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2.0f;
		// This is the room left for the bar once the label and a gap on each side are reserved, so
		// the label still fits at 100%. With width 300, no padding, a label 30 wide and an offset
		// of 8, barWidth is 254.
		float barWidth = right - left - textWidth - mTextOffset * 2;

		// 已完成部分
		float reachedEnd = left + barWidth * mCurrentProgress / mMaxProgress;
		if (mCurrentProgress > 0) {
			canvas.drawRect(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2, mReachedPaint);
		}
		// 百分比
		float textStart = mCurrentProgress > 0 ? reachedEnd + mTextOffset : left;
		// Centres the text vertically: ascent is negative, so subtracting half of descent plus
		// ascent moves the baseline below centerY.
		float textBaseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(text, textStart, textBaseline, mTextPaint);
		// 未完成部分
		float unreachedStart = textStart + textWidth + mTextOffset;
		// At 100% the unreached part starts at left + barWidth + textWidth + 2 * offset, which
		// equals right, so nothing is drawn.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2, mUnreachedPaint);
		}
	}

	public int getMax() {
		return mMaxProgress;
	}

	/**
	 * The value is stored as given and drawn on the next frame.
	 */
	public void setProgress(int progress) {
		mCurrentProgress = progress;
		invalidate();
	}
}
