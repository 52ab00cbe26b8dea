/*
 * Pull-to-refresh: the header is inflated as child 0 and hidden above the list by a negative top
 * margin equal to its height. onInterceptTouchEvent takes over a downward drag once it passes the
 * touch slop while the list is at its top. onTouchEvent then lowers the header by half the drag
 * and flips status between pull and release. Lifting the finger either pins the header at top 0
 * and calls onRefresh, or hides it again. The status field is shared by all of these, and only
 * finishRefreshing moves it out of STATUS_REFRESHING.
 */
package com.tutk.IOTC.P2PCam264.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.naveco.dvr.R;

/**
 * Pull to refresh: a vertical layout whose list (its child in the layout) can be pulled down from its top. A
 * header above the list follows the pull; let go once it is fully shown and the listener's onRefresh runs, on
 * the UI thread, until finishRefreshing() hides the header again.
 */
public class RefreshableView extends LinearLayout {

	/**
	 * Status values, read by updateHeader to pick the arrow, spinner and text.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private PullToRefreshListener mListener;
	private final View header;
	private final ImageView arrow;
	private final TextView description;
	private final ProgressBar progressBar;
	private final int touchSlop;
	/**
	 * Starts finished, so the first layout hides the header.
	 */
	private int status = STATUS_REFRESH_FINISHED;
	/**
	 * Raw Y of the last ACTION_DOWN; drag distances in both touch methods are measured from it.
	 */
	private float yDown;

	public interface PullToRefreshListener {
		void onRefresh();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflated with this as parent but not attached, so the header gets
		// LinearLayout.LayoutParams, which setHeaderTop casts to.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Index 0 puts the header above the list, which listAtTop then reads as child 1.
		addView(header, 0);
		updateHeader();
	}

	/** Sets the listener; id is the caller's number for the list. */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	public void finishRefreshing() {
		status = STATUS_REFRESH_FINISHED;
		// Before the first layout the header's height is 0; onLayout hides it again once the
		// height is known.
		setHeaderTop(-header.getHeight());
		updateHeader();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-hides the header after a size change, but never during a pull or a refresh.
		if (changed && status == STATUS_REFRESH_FINISHED)
			setHeaderTop(-header.getHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			yDown = ev.getRawY();
		// Intercepts only a downward move beyond the slop; for example, with a slop of 8 px, a
		// DOWN at 100 and a MOVE at 110 give 10 > 8.
		return ev.getAction() == MotionEvent.ACTION_MOVE && status != STATUS_REFRESHING
				&& ev.getRawY() - yDown > touchSlop && listAtTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (status == STATUS_REFRESHING)
				break;
			// Half the drag lowers the header; for example, a 120 px header dragged 300 px gives
			// -120 + 150 = 30, so release-to-refresh; dragged 100 px it gives -70, so
			// pull-to-refresh.
			int top = -header.getHeight() + (int) Math.max(0, (ev.getRawY() - yDown) / 2);
			setHeaderTop(top);
			status = top >= 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			updateHeader();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a release.
			if (status == STATUS_RELEASE_TO_REFRESH) {
				status = STATUS_REFRESHING;
				setHeaderTop(0);
				updateHeader();
				if (mListener != null)
					mListener.onRefresh();
			} else if (status == STATUS_PULL_TO_REFRESH) {
				finishRefreshing();
			}
			break;
		}
		// Taking every event keeps the MOVE and UP events of the gesture coming here.
		return true;
	}

	private boolean listAtTop() {
		View list = getChildAt(1);
		// A missing child, or one that is not an AbsListView, counts as being at its top.
		if (!(list instanceof AbsListView))
			return true;
		AbsListView l = (AbsListView) list;
		// An empty list is at its top; otherwise item 0 must be visible and not scrolled above the
		// top padding.
		return l.getChildCount() == 0
				|| (l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= l.getPaddingTop());
	}

	private void setHeaderTop(int top) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
		// Sets the params only on a change, so an unchanged margin requests no new layout.
		if (params.topMargin != top) {
			params.topMargin = top;
			header.setLayoutParams(params);
		}
	}

	private void updateHeader() {
		progressBar.setVisibility(status == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
		arrow.setVisibility(status == STATUS_REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(status == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
		description.setText(status == STATUS_RELEASE_TO_REFRESH ? R.string.release_to_refresh
				: status == STATUS_REFRESHING ? R.string.refreshing : R.string.pull_to_refresh);
	}
}
