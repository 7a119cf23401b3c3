/*
 * Widens the touch target of small views through their parent. Touches inside the view's hit
 * rectangle, grown by given margins, are rewritten and passed to the view's onTouchEvent.
 * applySkin chooses the margins by view type.
 */
package com.galsaza.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;

public class ViewUtils {
    /**指定UI边距于指定距离*/
    public static void expandTouchArea(final View view){
        if(view == null) return;
        // The width_20 dimension, truncated to whole pixels, is used as the margin on all four
        // sides.
        final int dimen_item_del_symbol = (int) WAApplication.instance.getResources().getDimension(R.dimen.width_20);
        setTouchExpansion(view, dimen_item_del_symbol, dimen_item_del_symbol, dimen_item_del_symbol, dimen_item_del_symbol);
    }

    /***增高SeekBar点击范围*/
    public static void expandSeekBarTouch(final SeekBar bar){
        if(bar == null) return;
        // Raw pixels: 100 above and below and none at the sides, so a bar whose hit rect spans y
        // 300 to 340 accepts touches from 200 to 440.
        ViewUtils.setTouchExpansion(bar, 100, 100, 0, 0);
    }

    /** 扩大控件的触摸范围: a SeekBar upwards and downwards, another view on every side. */
    public static void applySkin(final View view){
        if(view instanceof SeekBar) expandSeekBarTouch((SeekBar) view);
        else expandTouchArea(view);
    }

    /**
     * 在父布局里设置触摸区域
     * @param touchUp 上方多出的触摸区域
     * @param touchDown 下方多出的触摸区域
     * @param touchLeft 左边多出的触摸范围
     * @param touchRight 右边多出的触摸范围
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setTouchExpansion(final View view,
                                          final int touchUp, final int touchDown, final int touchLeft, final int touchRight){
        if(view == null) return;
        final View p = (View) view.getParent();

        // setOnTouchListener replaces any listener the parent already had, so among siblings only
        // the last one expanded keeps its extra area.
        p.setOnTouchListener((v, event) -> handleTouchExpansion(view, touchUp, touchDown, touchLeft, touchRight, v, event));
    }

    private static boolean handleTouchExpansion(final View view, final int touchUp, final int touchDown, final int touchLeft, final int touchRight,final View v, final MotionEvent event){
        final Rect describeRect = new Rect();
        view.getHitRect(describeRect);

        if (event.getY() >= describeRect.top - touchUp
                && event.getY() <= describeRect.bottom + touchDown
                && event.getX() >= describeRect.left - touchLeft
                && event.getX() <= describeRect.right + touchRight) {

            // x is the rect's vertical centre in parent coordinates and is used as the new event's
            // y. eventX is made relative to the view and clamped to its width. For example, with
            // left 10 and width 200, a touch at 5 becomes 0 and a touch at 250 becomes 200.
            final float x = describeRect.top + describeRect.height()/2;
            float eventX = event.getX() - describeRect.left;
            if(eventX < 0)
                eventX = 0;
            else if(eventX > describeRect.width())
                eventX = describeRect.width();

            final MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    event.getAction(), eventX, x, event.getMetaState());
            return view.onTouchEvent(me);
        }else{
            return false;
        }
    }
}
