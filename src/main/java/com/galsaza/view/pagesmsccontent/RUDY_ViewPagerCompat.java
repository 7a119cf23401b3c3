/*
 * Gates the pager's touch handling on one static flag. While bScrollLeftRight is false, both touch
 * interception and touch handling return false without calling ViewPager, so drags reach the child
 * views and the pager never moves by touch.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose left-right swiping can be switched off process-wide, for pages whose own views
 * take horizontal drags.
 */
public class RUDY_ViewPagerCompat extends ViewPager {

    /** True while pages may be swiped; false keeps every touch for the page's own views. */
    public static boolean bScrollLeftRight = true;

    public RUDY_ViewPagerCompat(Context context) {
        super(context);
    }

    public RUDY_ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is read on every event, so a change takes effect from the next touch. Because
        // it is static, it applies to every pager at once.
        return bScrollLeftRight && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return bScrollLeftRight && super.onTouchEvent(ev);
    }
}
