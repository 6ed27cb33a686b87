/*
 * Blocks all touch paging and swaps ViewPager's private scroller for one whose durations are
 * scaled. setCurrentItem still moves pages, at a speed set by setScrollDurationFactor.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that the user cannot swipe: the onboarding pages move only by their buttons, and
 * setScrollDurationFactor slows those moves.
 */
public class NonSwippablePager extends ViewPager {

	private DurationScroller scroller;

	public NonSwippablePager(Context context) {
		super(context);
		initScroller();
	}

	public NonSwippablePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	/** ViewPager keeps its Scroller private, so ours is put in its place. */
	private void initScroller() {
		try {
			// The static interpolator is reused so the easing curve matches the default; if a
			// reflective lookup fails, the scaled scroller is not installed and pages scroll at
			// normal speed.
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setScrollDurationFactor(double factor) {
		if (scroller != null) {
			scroller.factor = factor;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false from both touch methods leaves every drag unhandled, so swipes never
		// change the page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	private static class DurationScroller extends Scroller {
		double factor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// For example, a factor of 2 turns a 250 ms scroll into 500 ms; the cast drops any
			// fraction.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
