/*
 * onTouchEvent drives a four-state machine, and changeHeaderViewByState alone maps each state to
 * the header's padding, arrow, spinner and text. The header is hidden by a negative top padding
 * equal to its measured height, and shrinking that padding as the finger moves reveals it. A pull
 * can start only while the header row is the first visible item. Every touch is still passed on to
 * ListView for normal scrolling and clicks.
 */
package com.obnetec.bigappleui.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新ListView. Pulling the first row down shows a header; releasing it past the header's
 * height starts a refresh (OnRefreshListener.onRefresh) until onRefreshComplete. The owner sets
 * its own OnScrollListener and forwards onScroll / onScrollStateChanged here, which is how the
 * list knows whether its top is showing.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * A refresh lasts from REFRESHING until onRefreshComplete sets DONE; while REFRESHING, touches
	 * do not change the state.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView arrowView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Measured once in init and used both as the hiding offset and as the pull distance that arms
	 * a refresh.
	 */
	private int headContentHeight;

	private int state = DONE;
	/**
	 * True while a gesture that began with the list at its top is being tracked; startY has
	 * meaning only then. Reset on lift or cancel.
	 */
	private boolean isRecored;
	/**
	 * Set on entering RELEASE_TO_REFRESH, so that falling back to PULL_TO_REFRESH plays the
	 * reverse arrow rotation once.
	 */
	private boolean isBack;
	private int startY;

	/**
	 * Stays 0 until the first forwarded onScroll.
	 */
	private int firstItemIndex;
	private int visibleItemCount;
	private int scrollState = SCROLL_STATE_IDLE;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private void init(Context context) {
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headView.setPadding(0, dp(10), 0, dp(10));

		arrowView = new TextView(context);
		arrowView.setText("\u2193");
		arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		arrowView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(dp(12), 0, 0, 0);
		tipsTextView = new TextView(context);
		tipsTextView.setText("下拉刷新");
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		lastUpdatedTextView.setVisibility(View.GONE);
		texts.addView(tipsTextView);
		texts.addView(lastUpdatedTextView);

		headView.addView(arrowView, new LinearLayout.LayoutParams(dp(30), ViewGroup.LayoutParams.WRAP_CONTENT));
		headView.addView(progressBar);
		headView.addView(texts);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Measured with unspecified specs before it is attached, so the height is the natural
		// content height, including the 10dp top and bottom padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Hides the header by shifting it up by its own height; for example, a 60px header gets a
		// top padding of -60.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is added as non-selectable. It is list position 0, so firstItemIndex 0 means
		// the header row is at the top.
		addHeaderView(headView, null, false);

		// The arrow turns 180 degrees over 250 ms when a refresh is armed and turns back over 200
		// ms. fillAfter keeps the final angle.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	/** 当前可见的条目数（含头部与底部），由onScroll记下 */
	public int getVisibleItemCount() {
		return visibleItemCount;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Starts tracking only when the header row is first visible, and only once per
			// gesture.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On lift, a pull short of the threshold collapses the header and an armed pull starts
			// a refresh.
			if (state != REFRESHING) {
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				// The checks run in sequence, but PULL_TO_REFRESH has already become DONE above,
				// so one lift never triggers both.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A pull can also begin mid-gesture, once the list reaches its top while the finger is
			// still down; the start point is taken here then.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// Header travel is finger travel divided by RATIO in integer steps. With a 60px
				// header, a 240px move gives 80 and arms a refresh, while 150px gives 50 and stays
				// a pull.
				int pulled = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the list pinned to the header while it is being pulled.
					setSelection(0);
					if (pulled < headContentHeight && pulled > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (pulled <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (pulled >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (pulled <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				// A downward move from DONE starts a pull. The state checks above have already run
				// for this event, so even pulled 80 on a 60px header arms only on the next move.
				if (state == DONE && pulled > 0) {
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// The padding is pulled minus the height. With a 60px header, pulled 20 gives
					// -40, showing 20px; pulled 80 gives +20, adding space above the header.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				}
			}
			break;
		default:
			break;
		}
		// Always passed on, so the list still scrolls and handles clicks during a pull.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.startAnimation(animation);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			// The reverse rotation plays only when coming back from RELEASE_TO_REFRESH; entering
			// from DONE leaves the arrow pointing down.
			if (isBack) {
				isBack = false;
				arrowView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
		default:
			// Collapses the header back above the top of the list.
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 显示正在刷新的头部（代码发起的刷新），由 onRefreshComplete 收起 */
	public void displayRefreshingState() {
		// This does not call the listener; only an armed release reaches onRefresh.
		state = REFRESHING;
		changeHeaderViewByState();
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	/** 刷新完成，收起头部，并显示最后更新时间 */
	public void onRefreshComplete(CharSequence lastUpdated) {
		// The time is set before the header collapses; null hides the time line.
		setRefreshTime(lastUpdated);
		onRefreshComplete();
	}

	/** 设置头部显示的最后更新时间 */
	public void setRefreshTime(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setText(lastUpdated);
		} else {
			lastUpdatedTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * With no listener set, the header stays in REFRESHING until onRefreshComplete is called.
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
}
