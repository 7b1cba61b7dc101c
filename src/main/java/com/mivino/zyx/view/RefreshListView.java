/*
 * Extends ListView with a pull-down header and a pull-up footer whose visible heights follow
 * vertical drags at half the finger distance. onTouchEvent passes each drag step to
 * updateHeaderHeight or updateFooterHeight, which move the single shared state field between pull
 * and release states. On release, resetHeaderHeight or resetFooterHeight starts a Scroller
 * animation that computeScroll replays frame by frame, and may call the listener's onRefresh or
 * onLoadMore. onRefreshComplete or onLoadMoreComplete then collapses the view, and
 * startAutoRefresh fakes a pull by posting heights from a background thread to RefreshHandler.
 */
package com.mivino.zyx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

import com.mivino.zyx.R;
import com.mivino.zyx.utils.Utils;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag-to-height divisor: a 60px finger move changes the header or footer by 30px.
	 */
	private static final float RATIO = 2.0f;
	
	/**
	 * Tells computeScroll which view receives the animated height.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	
	private static final int SCROLL_DURATION = 400;		
	/**
	 * Total auto-refresh pull time in ms, split over the thread's 100 steps, so each step sleeps
	 * 600 / 100 = 6 ms.
	 */
	private static final long AUTO_REFRESH_TIME = 600;
	
	/**
	 * Raw Y of the previous touch event; ACTION_UP sets it to -1, meaning no gesture is in
	 * progress.
	 */
	private float lastY = 0;
	private Scroller mScroller;
	
	private int mScrollBack;	
	/**
	 * Cached from onScroll and counts header and footer too, so lastIndex == totalItemCount - 1
	 * means the footer row is on screen.
	 */
	private int totalItemCount = 0;
	
	/**
	 * These values are passed to the header and footer setState. One state field serves both, so a
	 * refresh and a load cannot run at the same time.
	 */
	public static final int RELEASE_TO_REFRESH = 0;
	// pull
	public static final int PULL_TO_REFRESH = 1;
	// refreshing
	public static final int REFRESHING = 2;
	public static final int RELEASE_TO_LOADMORE = 3;
	public static final int PULL_TO_LOADMORE = 4;
	public static final int LOADDING = 5;
	// done
	public static final int DONE = 6;
	
	/**
	 * Message codes posted by the startAutoRefresh thread to RefreshHandler.
	 */
	private static final int AUTO_REFRESH_START = 0;
	private static final int AUTO_REFRESHING = 1;
	private static final int AUTO_REFRESH_END = 2;
	private int state = DONE;
	
	private RefreshListView.RefreshHandler handler;
	private OnRefreshListener refreshListener;

	private RefreshHeaderView headerView;
	private RefreshFooterView footerView;
	
	private Context context;
	
	private boolean mEnablePullRefresh = false;
	private boolean mEnablePullLoadMore = false;
	
	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		
		this.context = context;		
		headerView = new RefreshHeaderView(this.context);
		footerView = new RefreshFooterView(this.context);
		// The header is position 0 and the footer the last position, which the index checks in
		// onTouchEvent rely on.
		addHeaderView(headerView);
		addFooterView(footerView);
		
		mScroller = new Scroller(context, new DecelerateInterpolator());
		
		setOnScrollListener(this);
		
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		
		// Created on the constructing thread, so the auto-refresh messages run on that thread
		// rather than on the worker.
		handler = new RefreshHandler(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Seeds lastY when a move arrives after ACTION_UP without a new ACTION_DOWN, so the first
		// delta is not measured from -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		final int firstIndex = getFirstVisiblePosition();
		final int lastIndex = getLastVisiblePosition();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			performClick();
			lastY = ev.getRawY();
			// The footer content shows only when load-more is enabled and the list is taller than
			// the screen; if first and last rows are both visible, every item fits.
			footerView.setContentVisible(mEnablePullLoadMore && !(firstIndex == 0 && lastIndex == totalItemCount - 1));
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			
			// Example: deltaY = -40 gives space = -20.
			final int space = (int) (deltaY / RATIO);
			
			// At the top, the header grows on a downward drag and keeps tracking either way while
			// any of it is showing.
			if (firstIndex == 0 && ((headerView.getVisiableHeight() > 0) || (deltaY > 0))) {
				updateHeaderHeight(headerView.getVisiableHeight() + space);
			} else if (lastIndex == totalItemCount - 1 && 
					((footerView.getVisiableHeight() > 0) || (deltaY < 0))) {
				// Space is negated because an upward drag has negative deltaY: -40 → space -20 →
				// footer grows by 20.
				updateFooterHeight(-space + footerView.getVisiableHeight());
			}
			break;
		case MotionEvent.ACTION_UP:
			lastY = -1; // reset
			// A running refresh or load keeps its header or footer open until it completes.
			if (firstIndex == 0 && state != REFRESHING) {
				resetHeaderHeight();
			}
			if (lastIndex == totalItemCount - 1 && state != LOADDING) {
				resetFooterHeight();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Pulled past the content height with refresh enabled, it enters REFRESHING and animates back
	 * only to the content height (150 with content 100 → 100). Otherwise it collapses to 0. A call
	 * while already REFRESHING therefore collapses fully.
	 */
	private void resetHeaderHeight() {
		int height = headerView.getVisiableHeight();
		if (height != 0) {
			boolean needRefresh = false;
			int finalHeight = height;
			if (mEnablePullRefresh && height > headerView.getContentHeight() && state != REFRESHING) {
				needRefresh = true;
				state = REFRESHING;
				headerView.setState(state);
				finalHeight = height - headerView.getContentHeight();
			}
			mScrollBack = SCROLLBACK_HEADER;
			// Cancels a running animation so two scrolls never write heights at once.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// Scroller y is used as a height: it runs from height to height - finalHeight, and
			// getCurrY gives each frame's height.
			mScroller.startScroll(0, height, 0, -finalHeight, SCROLL_DURATION);
			invalidate();
			
			if (needRefresh) {
				refreshListener.onRefresh();
			}
		}
	}
	
	private void resetFooterHeight() {
		int height = footerView.getVisiableHeight();
		if (height != 0) {
			boolean needLoad = false;
			int finalHeight = height;
			if (mEnablePullLoadMore && height > footerView.getContentHeight() && state != LOADDING) {
				needLoad = true;
				state = LOADDING;
				footerView.setState(state);
				finalHeight = height - footerView.getContentHeight();
			}
			mScrollBack = SCROLLBACK_FOOTER;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mScroller.startScroll(0, height, 0, -finalHeight, SCROLL_DURATION);
			invalidate();
			
			if (needLoad) {
				refreshListener.onLoadMore();
			}
		}
	}

	/**
	 * Ignored while a refresh or load runs. With content height 100, visible 99 gives
	 * PULL_TO_REFRESH and 100 gives RELEASE_TO_REFRESH.
	 */
	private void updateHeaderHeight(int height) {
		if (state != REFRESHING && state != LOADDING) {
			headerView.setVisiableHeight(height);
			int visiableHeight = headerView.getVisiableHeight();
			int contentHeight = headerView.getContentHeight();
			
			// Keeps the header pinned at the top while it grows.
			setSelection(0);
			
			if (mEnablePullRefresh) {
				if (visiableHeight < contentHeight) {
					state = PULL_TO_REFRESH;
				} else {
					state = RELEASE_TO_REFRESH;
				}
				headerView.setState(state);
			}
		}
	}
	
	private void updateFooterHeight(int height) {
		if (state != LOADDING && state != REFRESHING) {
			footerView.setVisiableHeight(height);
			int visiableHeight = footerView.getVisiableHeight();
			int contentHeight = footerView.getContentHeight();
			
			// Keeps the footer row in view while it grows.
			setSelection(totalItemCount - 1);
			
			if (mEnablePullLoadMore) {
				if (visiableHeight < contentHeight) {
					state = PULL_TO_LOADMORE;
				} else {
					state = RELEASE_TO_LOADMORE;
				}
				footerView.setState(state);
			}
		}
	}

	@Override
	public void computeScroll() {
		// postInvalidate causes another draw and another computeScroll call, repeating until the
		// Scroller reports finished.
		if (mScroller.computeScrollOffset()) {
			int currY = mScroller.getCurrY();
			if (mScrollBack == SCROLLBACK_HEADER) {
				headerView.setVisiableHeight(currY);
			} else if (mScrollBack == SCROLLBACK_FOOTER) {
				footerView.setVisiableHeight(currY);
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		headerView.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoadMore = enable;
		footerView.setContentVisible(enable);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * resetHeaderHeight runs before DONE is set, so it still sees REFRESHING, skips the refresh
	 * branch and collapses the header to 0.
	 */
	public void onRefreshComplete() {
		if (state != DONE) {
			resetHeaderHeight();
			state = DONE;
			headerView.setState(state);
		}
	}
	
	public void onLoadMoreComplete() {
		if (state != DONE) {
			resetFooterHeight();
			state = DONE;
			footerView.setState(state);
		}
	}
	
	/**
	 * Turns the time into text via Utils and shows it in the header through the last_refresh
	 * format string.
	 */
	public void setLastUpdateTime(int time) {
		String text = Utils.getDateText(getContext(), time);
		setLastUpdateText(text);
	}

	private void setLastUpdateText(String text) {
		headerView.setUpdatedText(String.format(context.getString(R.string.last_refresh), text));
	}
	
	/**
	 * After a 50 ms delay, it posts 100 growing heights of (contentHeight + 30) / 100 each. With
	 * content 100 the steps are 1.3px up to 130, then END calls resetHeaderHeight, which starts a
	 * refresh if enabled because 130 exceeds 100.
	 */
	public void startAutoRefresh() {
		
		new Thread(){
			
			private static final int REFRESH_TIMES = 100;
			
			private int REFRESH_WAITTING_TIME = 50;
			
			@Override
			public void run() {
				try {
					sleep(REFRESH_WAITTING_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int remain = REFRESH_TIMES;
				int sleepingTime = (int) (AUTO_REFRESH_TIME / remain);
				// The height is kept as a float sum so truncation to int in arg1 does not add up
				// across steps.
				float movePx = (float) (headerView.getContentHeight() + 30) / remain;
				float height = 0;
				
				Message msg2Start = Message.obtain();
				msg2Start.what = AUTO_REFRESH_START;
				handler.sendMessage(msg2Start);
				
				while (remain > 0) {

					height += movePx;
					Message msg2Moving = Message.obtain();
					msg2Moving.what = AUTO_REFRESHING;
					msg2Moving.arg1 = (int) height;
					handler.sendMessage(msg2Moving);
					
					remain--;

					try {
						sleep(sleepingTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				Message msg2End = Message.obtain();
				msg2End.what = AUTO_REFRESH_END;
				handler.sendMessage(msg2End);
			}
			
		}.start();
	}

	/**
	 * onRefresh follows a header release past its content height and onLoadMore a footer release
	 * past its content height.
	 */
	public interface OnRefreshListener {		
		public void onRefresh();
		
		public void onLoadMore();
	}

	/**
	 * It can call the view's private methods because it is nested in it. START needs no action;
	 * REFRESHING sets the header height and END releases it.
	 */
	static class RefreshHandler extends Handler {
		
		private RefreshListView view;
		
		public RefreshHandler(RefreshListView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case AUTO_REFRESH_START:
					break;
				case AUTO_REFRESHING:
					int height = msg.arg1;
					view.updateHeaderHeight(height);
					break;
				case AUTO_REFRESH_END:
					view.resetHeaderHeight();
					break;
				default:
					break;
			}			
		}
	}
	
}
