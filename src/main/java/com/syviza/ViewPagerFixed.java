package com.syviza;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores IllegalArgumentException thrown while handling touch events.
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 *
	 * @param context      the context
	 * @param attributeSet attributes from an XML
	 */
	public ViewPagerFixed(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * On IllegalArgumentException the stack trace is printed and false is returned, leaving the
	 * event to the child view.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		try {
			flag = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	/**
	 * Returns false on the same exception, so the event counts as not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		try {
			flag = super.onTouchEvent(event);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return flag;
	}
}
