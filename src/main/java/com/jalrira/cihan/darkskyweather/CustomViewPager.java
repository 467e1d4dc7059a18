/*
 * ViewPager whose swiping can be turned off at runtime with setPagingEnabled; while it is off,
 * both touch hooks return false instead of handing events to ViewPager.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    // While false, touch events are ignored so the pages cannot be swiped.
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        // Not intercepting leaves the gesture with the child views of the current page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(ev);
        }

        // Not consuming the event means the pager itself never starts a drag.
        return false;

    }

    public void setPagingEnabled(boolean enabled){
        this.pagingEnabled = enabled;
    }
}
