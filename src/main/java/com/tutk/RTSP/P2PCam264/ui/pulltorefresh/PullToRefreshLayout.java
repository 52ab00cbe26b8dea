package com.tutk.RTSP.P2PCam264.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Holds one Pullable child, such as PullableListView. Pulling the child down from its top past
 * the trigger distance asks the listener to refresh, pulling it up from its end asks it to load
 * more; a spinner fills the pulled gap until refreshFinish or loadmoreFinish.
 */
public class PullToRefreshLayout extends ViewGroup {
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    private final View headView;
    private final View loadmoreView;
    private View pullableView;
    private int state = INIT;
    /** How far the child is pulled down or up, in pixels. */
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    private boolean canPullUp = true;
    private final float triggerDistance;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
        headView = new ProgressBar(context);
        loadmoreView = new ProgressBar(context);
        addView(headView);
        addView(loadmoreView);
        updateIndicators();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Pulling up (load more) is allowed only while this is true.
     */
    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    /**
     * Ends a refresh: the child springs back, whatever the result (0 succeeded, 1 failed).
     */
    public void refreshFinish(int result) {
        state = INIT;
        pullDownY = 0;
        updateIndicators();
        requestLayout();
    }

    /**
     * Ends a load-more: the child springs back, whatever the result (0 succeeded, 1 failed).
     */
    public void loadmoreFinish(int result) {
        state = INIT;
        pullUpY = 0;
        updateIndicators();
        requestLayout();
    }

    private Pullable pullable() {
        if (pullableView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof Pullable)
                    pullableView = getChildAt(i);
            }
        }
        return (Pullable) pullableView;
    }

    private void updateIndicators() {
        headView.setVisibility(pullDownY > 0 ? View.VISIBLE : View.INVISIBLE);
        loadmoreView.setVisibility(pullUpY > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Pullable pullable = pullable();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Half the finger's travel, so the pull feels resisted.
            float dy = (ev.getY() - lastY) / 2;
            lastY = ev.getY();
            if (state != INIT || pullable == null)
                break;
            if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable.canPullDown())) {
                pullDownY = Math.max(0, pullDownY + dy);
            } else if (canPullUp && (pullUpY > 0 || (dy < 0 && pullable.canPullUp()))) {
                pullUpY = Math.max(0, pullUpY - dy);
            } else {
                break;
            }
            updateIndicators();
            requestLayout();
            // While pulled, the child must neither scroll nor take a click.
            if (pullDownY > 0 || pullUpY > 0)
                ev.setAction(MotionEvent.ACTION_CANCEL);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (state == INIT) {
                if (pullDownY > triggerDistance && listener != null) {
                    state = REFRESHING;
                    pullDownY = triggerDistance;
                    listener.onRefresh(this);
                } else if (pullUpY > triggerDistance && listener != null) {
                    state = LOADING;
                    pullUpY = triggerDistance;
                    listener.onLoadMore(this);
                } else {
                    pullDownY = 0;
                    pullUpY = 0;
                }
                updateIndicators();
                requestLayout();
            }
            break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int offset = (int) (pullDownY - pullUpY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != loadmoreView)
                child.layout(0, offset, child.getMeasuredWidth(), offset + child.getMeasuredHeight());
        }
        // Each spinner is centred in the gap the pull opens.
        layoutCentred(headView, width, (int) pullDownY / 2);
        layoutCentred(loadmoreView, width, height - (int) pullUpY / 2);
    }

    private static void layoutCentred(View view, int width, int centreY) {
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        view.layout((width - w) / 2, centreY - h / 2, (width + w) / 2, centreY + h / 2);
    }
}
