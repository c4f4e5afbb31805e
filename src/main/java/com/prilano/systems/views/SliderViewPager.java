package com.prilano.systems.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * The login slider: a ViewPager whose animated page changes take a fixed time.
 */
public class SliderViewPager extends ViewPager {

    public SliderViewPager(Context context) {
        super(context);
    }

    public SliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes every animated page change last the given milliseconds. ViewPager keeps its scroller
     * in a private field, so it is replaced by one with a fixed duration.
     */
    public void setDurationScroll(final int millis) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, millis);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
