/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both added as rows that
 * cannot be selected. onTouchEvent grows the header while the finger drags at the top and switches
 * it to ready once it is taller than its content. On release it starts a refresh through
 * IXListViewListener and animates the header back. Load-more starts from a footer click or from
 * scrolling while the last row is visible. The caller ends each round with stopRefresh or
 * stopLoadMore; until then mPullRefreshing and mPullLoading keep the same callback from firing
 * twice.
 */
package com.syronia.Crowdsourcing.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syronia.Crowdsourcing.R;

/**
 * ListView with pull-down refresh and load-more. The header (XListViewHeader) is row 0 and the
 * footer (XListViewFooter) is the last row; neither is clickable as a list item.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private final static int SCROLL_DURATION = 400; // 回弹时间
	/**
	 * The drag distance is divided by this, so a 90 px finger move grows the header by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 下拉阻尼

	/**
	 * -1 means no gesture is in progress; onTouchEvent takes the current rawY when it finds this
	 * value.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	// 其高度为刷新所需的下拉高度
	private View mHeaderContent;
	// 头部当前高度
	private int mHeaderHeight;
	private ValueAnimator mHeaderAnimator;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Set on super because this class is its own scroll listener; onScroll needs these calls
		// to notice the end of the list.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		// Passing null data and false makes the header a row that cannot be selected, at position
		// 0, so real items start at position 1.
		addHeaderView(mHeaderView, null, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);

		mFooterView = new XListViewFooter(context);
		addFooterView(mFooterView, null, false);
		// A footer click is the second way into startLoadMore and goes through the same enable and
		// in-progress checks.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning load-more off also clears an unfinished load, so no stopLoadMore call is needed
		// afterwards.
		if (!enable) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Ends a refresh; with resetHeader the header rolls back out of sight.
	 */
	public void stopRefresh(boolean resetHeader) {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// Without resetHeader the header keeps its current height until the next touch release
			// rolls it back.
			if (resetHeader) {
				resetHeaderHeight();
			}
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public XListViewFooter getmFooterViewInstance() {
		return mFooterView;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderHeight(int height) {
		// Clamps at zero, so an upward drag never makes the height negative.
		mHeaderHeight = Math.max(height, 0);
		mHeaderView.setVisiableHeight(mHeaderHeight);
	}

	private void updateHeaderHeight(float delta) {
		// A running roll-back is cancelled so that the drag and the animation do not both set the
		// height.
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		setHeaderHeight((int) delta + mHeaderHeight);
		// While a refresh runs, the header keeps its refreshing state whatever the drag height.
		if (!mPullRefreshing) {
			if (mHeaderHeight > mHeaderContent.getHeight()) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list scrolled to the header row while the header grows.
		setSelection(0);
	}

	/**
	 * Rolls the header back: to the refresh height while refreshing, else out of sight.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderHeight;
		// The header is already out of sight, so there is nothing to animate.
		if (height == 0) {
			return;
		}
		// While refreshing, a header no taller than its content stays as it is: with 60 px
		// content, a height of 50 stays at 50.
		if (mPullRefreshing && height <= mHeaderContent.getHeight()) {
			return;
		}
		// Example with 60 px content and a height of 150: while refreshing it animates from 150 to
		// 60, otherwise from 150 to 0.
		int finalHeight = mPullRefreshing ? mHeaderContent.getHeight() : 0;
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		mHeaderAnimator = ValueAnimator.ofInt(height, finalHeight);
		mHeaderAnimator.setDuration(SCROLL_DURATION);
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	private void startLoadMore() {
		// Blocks a second onLoadMore before stopLoadMore, since onScroll can fire many times while
		// the end stays in view.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN has set mLastY, the first event seen starts the gesture.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// 在顶部下拉或头部已露出时改变头部高度
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
				break;
			default:
				// UP, CANCEL and every other action end the gesture here.
				mLastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// 下拉超过头部高度时刷新
					if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > mHeaderContent.getHeight()) {
						// The flag is set before onRefresh, so a stopRefresh called from inside
						// the callback finds it set and clears it.
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					}
					// Runs after the flag is set, so a new refresh rolls back to the content
					// height rather than to zero.
					resetHeaderHeight();
				}
				break;
		}
		// The event still goes to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored so that onScroll can ignore calls made while the list is idle.
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑动到底部（底部出现）时加载更多
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Needs at least one real row besides the header and footer, and a scroll in progress,
			// so a short list at rest does not start a load.
			startLoadMore();
		}
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
