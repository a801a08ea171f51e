/*
 * Shows two income pages in a pager that switches only through two header tabs, with an indicator
 * line that slides between the left and right halves of the screen. initView binds the views,
 * setListener wires the tabs and the title-bar back button, and processLogic sets up the pager,
 * places the line and builds the two slide animations that onClick later plays. The index field
 * records the selected tab, so a tap on the tab already shown does nothing.
 */
package com.syronia.Crowdsourcing.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGAViewPager;
import cn.bingoogolapple.titlebar.BGATitlebar;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.fragment.BaseFragment;
import com.syronia.Crowdsourcing.fragment.OnlineFragment;
import com.syronia.Crowdsourcing.fragment.PayArrivedFragment;

/** 
 * 类描述：收入页面
 *
 */
public class IncomeActivity extends BaseActivity {
	private TextView pay_online_text,pay_arrived_text;
	private View move_line;
	private BGAViewPager mainContent;
	private OnlineFragment onlineFragment;
	private PayArrivedFragment payArrivedFragment;
	/**
	 * Selected tab: 0 for the left page, 1 for the right page. It starts at 0 to match
	 * setCurrentItem(0) in processLogic.
	 */
	private int index = 0;
	private TranslateAnimation moveLeftAnimation,moveRightAnimation;//左右移动动画
	private int screenWidth;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_income);
		
		title_translucent = getViewById(R.id.title_translucent);
		titlebar = getViewById(R.id.titleBar);
		pay_online_text = getViewById(R.id.pay_online_text);
		pay_arrived_text = getViewById(R.id.pay_arrived_text);
		move_line = getViewById(R.id.move_line);
		mainContent = getViewById(R.id.income_pager);
	}

	@Override
	protected void setListener() {
		titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
			@Override
			public void onClickLeftCtv() {
				backward();
			}
		});
		
		pay_online_text.setOnClickListener(this);
		pay_arrived_text.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// A limit of 3 is more than the two pages, so both fragments stay alive while the tabs
		// switch.
		mainContent.setOffscreenPageLimit(3);
		mainContent.setAdapter(new ContentAdapter(getSupportFragmentManager()));
		// Swiping is turned off, so onClick is the only way the page and the indicator line
		// change, and they cannot drift apart.
		mainContent.setAllowUserScrollable(false);
		mainContent.setPageChangeDuration(0);
		mainContent.setCurrentItem(0);
		
		//获取屏幕宽度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) move_line.getLayoutParams();
		int lineWidth = params.width;
		// Example: with screenWidth 1080 and lineWidth 60, the margin is 1080/2/2 - 30 = 240,
		// which puts the line's centre at 270, the middle of the left half.
		params.setMargins(screenWidth/2/2 - lineWidth/2, 0, 0, 0);//通过左边距让指示线位于左半屏中间
		move_line.setLayoutParams(params);
		
		//设置动画效果
		moveLeftAnimation = new TranslateAnimation(screenWidth/2, 0, 0, 0);
		moveLeftAnimation.setDuration(200);
		// setFillAfter keeps the line at the animation's end position; without it, the line would
		// snap back to the left half after sliding.
		moveLeftAnimation.setFillAfter(true);
		// Shifting by half the screen moves the line's centre from 270 to 810 in the 1080 example,
		// the middle of the right half.
		moveRightAnimation = new TranslateAnimation(0, screenWidth/2, 0,0);
		moveRightAnimation.setDuration(200);
		moveRightAnimation.setFillAfter(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_online_text:
			// The guard stops a replay of the animation from its start position, which would make
			// the line jump when the current tab is tapped again.
			if (index!=0) {
				index = 0;
				mainContent.setCurrentItem(0);
				move_line.startAnimation(moveLeftAnimation);
			}
			break;

		case R.id.pay_arrived_text:
			if (index!=1) {
				index = 1;
				mainContent.setCurrentItem(1);
				move_line.startAnimation(moveRightAnimation);
			}
			break;
		}
	}

	private class ContentAdapter extends FragmentPagerAdapter {
		public ContentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is created on first request and cached in the activity's fields.
			// Positions other than 0 or 1 would return null, but getCount keeps positions within
			// range.
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (onlineFragment == null) {
					onlineFragment = new OnlineFragment();
				}
				fragment = onlineFragment;
				break;

			case 1:
				if (payArrivedFragment == null) {
					payArrivedFragment = new PayArrivedFragment();
				}
				fragment = payArrivedFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
