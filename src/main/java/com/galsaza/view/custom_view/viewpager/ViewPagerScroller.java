/*
 * A Scroller that replaces every requested scroll duration with a fixed 400 ms. installInto puts
 * this instance into a ViewPager's mScroller field by reflection, so the pager's page changes run
 * at that speed. If reflection fails, the trace is printed and the pager keeps its own scroller.
 */
package com.galsaza.view.custom_view.viewpager;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller{
	private int duration = 400;//400ms
	
	public ViewPagerScroller(Context context) {
        super(context);
    }
 
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
 
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, duration);
    }
    
    /**
     * 安装自定义ViewPager
     */
    public void installInto(ViewPager vp) {
        try {
            // Depends on ViewPager declaring a field named mScroller; if it is absent, the
            // exception is caught below and nothing changes.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            // Needed to write a field that is not public.
            field.setAccessible(true);
            field.set(vp, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
