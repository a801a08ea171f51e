/*
 * A flow layout. onMeasure and onLayout walk the visible children with the same wrapping rule, so
 * the positions set in onLayout match the size reported by onMeasure. Children marked GONE take no
 * space. The gap between rows is 10 dp; the gap between columns starts at 0, and setHOR_MARGIN
 * changes it and requests a new layout.
 */
package com.syronia.Crowdsourcing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row when the next one does not
 * fit. HOR_MARGIN is the gap between two children of a row.
 */
public class TypeSelView extends ViewGroup {
	private int HOR_MARGIN = 0;
	// 行间距
	private int VER_MARGIN;

	public TypeSelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		VER_MARGIN = (int) (10 * context.getResources().getDisplayMetrics().density);
	}

	public void setHOR_MARGIN(int HOR_MARGIN) {
		this.HOR_MARGIN = HOR_MARGIN;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			// The x > 0 test gives a child wider than the row a row of its own, with no empty row
			// before it. Example: with maxWidth 300, a gap of 10 and three children 120 wide, the
			// third starts at x 260; 260 + 120 = 380 > 300, so it wraps to the second row.
			if (x > 0 && x + childWidth > maxWidth) {
				x = 0;
				y += rowHeight + VER_MARGIN;
				rowHeight = 0;
			}
			// Taken before the gap is added, so a trailing gap never counts toward the width.
			usedWidth = Math.max(usedWidth, x + childWidth);
			x += childWidth + HOR_MARGIN;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		// y is the top of the last row, so that row's height is added once here.
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows break in the same places as in onMeasure only while this width equals the width
		// onMeasure wrapped against.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (x > 0 && x + childWidth > maxWidth) {
				x = 0;
				y += rowHeight + VER_MARGIN;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + childWidth, top + childHeight);
			x += childWidth + HOR_MARGIN;
			rowHeight = Math.max(rowHeight, childHeight);
		}
	}
}
