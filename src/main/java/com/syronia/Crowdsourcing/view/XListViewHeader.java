/*
 * Builds a pull-to-refresh header whose inner container starts at zero height and is grown or
 * shrunk by the caller through setVisiableHeight. Bottom gravity keeps the content pinned to the
 * lower edge as the header grows. setState drives a frame animation on the refresh image: it plays
 * while refreshing and rewinds to the first frame on return to normal.
 */
package com.syronia.Crowdsourcing.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syronia.Crowdsourcing.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout mContainer;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	/**
	 * Duration in milliseconds.
	 */
	private final int ROTATE_ANIM_DURATION = 180;
	public final static int STATE_NORMAL = 0; // 正常状态
	public final static int STATE_READY = 1; // 准备刷新状态
	public final static int STATE_REFRESHING = 2; // 正在刷新状态
	private int mState = STATE_NORMAL; // 头部正常状态

	private AnimationDrawable animationDrawable;
	public ImageView refreash_img;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);

		refreash_img = findViewById(R.id.refreash_img);
		refreash_img.setEnabled(false);
		// The cast requires the image in xlistview_header to hold an animation-list drawable; any
		// other drawable throws ClassCastException here.
		animationDrawable = (AnimationDrawable) refreash_img.getDrawable();
	}

	public void setState(int state) {
		// Repeating the current state returns early, so a running animation is not restarted.
		if (state == mState) {
			return;
		}

		if (state == STATE_REFRESHING) { // 播放刷新动画
			animationDrawable.start();
		} else if (state == STATE_NORMAL) { // 停止动画并回到第一帧
			animationDrawable.stop();
			// Stopping alone would freeze the current frame; selectDrawable(0) resets the image to
			// its first frame.
			animationDrawable.selectDrawable(0);
		} else if (mState == STATE_READY) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}

		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights, for example from an upward drag, are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// This is the height from the last layout pass, so it can lag behind a value just set
		// through setVisiableHeight.
		return mContainer.getHeight();
	}

}
