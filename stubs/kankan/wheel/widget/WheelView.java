package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Stand-in for the android-wheel widget (not served by any package): shows the current item
 * between its neighbours; dragging or flinging turns it, a tap on a neighbour selects it, and
 * changing listeners hear each change.
 */
public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 3;

    private AbstractWheelTextAdapter adapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final GestureDetector gestureDetector;
    private float lastY;
    private float dragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The top row is the previous item, the bottom row the next.
                int row = (int) (e.getY() * VISIBLE_ITEMS / Math.max(1, getHeight()));
                setCurrentItem(currentItem + row - VISIBLE_ITEMS / 2);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling goes on for about a quarter second.
                setCurrentItem(currentItem - Math.round(velocityY / 4 / itemHeight()));
                return true;
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showItems();
            }
        });
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index == currentItem)
            return;
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private float itemHeight() {
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    /**
     * One row each for the previous, current and next item; the neighbours are dimmed.
     */
    private void showItems() {
        removeAllViews();
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            View row = (adapter != null && i >= 0 && i < adapter.getItemsCount())
                    ? adapter.getItem(i, null, this) : new View(getContext());
            row.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event))
            return true;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            dragged = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging up by one row's height turns to the next item.
            dragged += lastY - event.getY();
            lastY = event.getY();
            int steps = (int) (dragged / itemHeight());
            if (steps != 0) {
                dragged -= steps * itemHeight();
                setCurrentItem(currentItem + steps);
            }
            break;
        }
        return true;
    }
}
