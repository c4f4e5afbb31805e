/*
 * Both touch entry points check one flag, so setSwipeEnabled(false) stops drags whether the pager
 * would intercept them or handle them itself.
 */
package com.prilano.systems.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; pages can still be set in code.
 */
public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits: with swiping off, super never sees the event, and false hands it
        // back unconsumed.
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch with the child views, so page content still gets
        // its taps.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }
}
