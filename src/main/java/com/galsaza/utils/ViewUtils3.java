/*
 * Registers a global-layout listener on root that compares the window's visible frame with the
 * root view's height on every layout pass. It then scrolls root so the anchor clears the keyboard,
 * or back to the top.
 */
package com.galsaza.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a view above the soft keyboard.
 */
public class ViewUtils3 {

    /**
     * Whenever the visible part of root shrinks (the keyboard opens) so that anchor is covered,
     * root scrolls up until anchor's bottom edge shows; when it grows again, root scrolls back.
     */
    public static void adjustScrollForKeyboard(final View root, final View anchor) {
        if (root == null || anchor == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int hidden = root.getRootView().getHeight() - visible.bottom;
                // More than a quarter of the root view's height hidden below the visible frame is
                // taken as an open keyboard.
                if (hidden > root.getRootView().getHeight() / 4) {
                    int[] location = new int[2];
                    anchor.getLocationInWindow(location);
                    // Adding the current scroll turns over into the total scroll needed. Example:
                    // height 2000, visible bottom 1200, and an anchor at 1100 that is 200 tall
                    // with scroll 0 give an over of 100. After the scroll the anchor sits at 1000,
                    // over stays 100, and no further scroll happens.
                    int over = location[1] + anchor.getHeight() + root.getScrollY() - visible.bottom;
                    if (over > 0 && root.getScrollY() != over) {
                        root.scrollTo(0, over);
                    }
                } else if (root.getScrollY() != 0) {
                    root.scrollTo(0, 0);
                }
            }
        });
    }
}
