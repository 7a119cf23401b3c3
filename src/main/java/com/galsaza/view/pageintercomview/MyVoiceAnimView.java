/*
 * Draws a row of vertical bars whose heights ripple up and down to show voice activity. startAnim
 * starts a Timer that posts an invalidate every refreshInterval milliseconds, and each onDraw
 * walks the bars, stepping a shared preHeight up or down so that bars stay between h minus 70 and
 * h pixels tall, centred vertically. preHeight carries over between frames, so the pattern shifts
 * on each redraw; stopAnim cancels the timer and makes onDraw draw nothing.
 */
package com.galsaza.view.pageintercomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galsaza.AttrIds;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyVoiceAnimView extends View {
    private int lineColor = WAApplication.instance.getResources().getColor(R.color.blue);
    private Timer animTimer = null;
    private boolean bStartAnim = false;
    private int spaceWidth = 15;
    private int lineWidth = 15;
    private final int ABS_HEIGHT = 70;
    private int LINE_COUNT = 5;
    private final int WU_CHA = 10;
    private int preHeight = 0;
    private int refreshInterval = 280;
    private boolean normal = true;

    public MyVoiceAnimView(Context context) {
        super(context);

    }

    public MyVoiceAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Only this constructor reads the styled attributes; the other two keep the field defaults.
     * Indexes 0 to 3 of the styleable give colour, line count, refresh interval and line width.
     */
    public MyVoiceAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleables.MyVoiceAnimView, defStyle, 0);
        lineColor = a.getColor(0, WAApplication.instance.getResources().getColor(R.color.blue));

        lineWidth = a.getInteger(3, 15);
        LINE_COUNT = a.getInteger(1, 5);
        refreshInterval = a.getInt(2, 280);

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        int w = getWidth();
        int count = w / (lineWidth + spaceWidth);

        // 按顺序排列
        float xl = 0;

        int height_str = h - ABS_HEIGHT;
        // Worked numbers: since h minus height_str is always ABS_HEIGHT, 5 lines give avg = 70 / 4
        // = 17 whatever the view height.
        int avg = (h - height_str) / (LINE_COUNT - 1);

        if (bStartAnim) {
            Paint paint = new Paint();
            paint.setColor(lineColor);

            for (int i = 0; i < count; i++) {
                xl = (lineWidth + spaceWidth) * i;
                float xr = xl + lineWidth;
                float yb = 0;
                float yt = h;

                // bar heights bounce between height_str and h, growing or shrinking by avg per bar
                if (preHeight > h) {
                    preHeight = h - avg;
                    normal = false;
                }

                if (preHeight < height_str || preHeight + WU_CHA < height_str) {
                    preHeight = height_str + avg;
                    normal = true;
                }

                // With h = 100 and preHeight starting at 30, bars come out 30, 47, 64, 81, 98
                // tall; the next step reaches 115 > h, so preHeight becomes 83 and heights fall
                // 83, 66, 49, 32 until one goes below 30 and the climb restarts at 47. yt = (h -
                // preHeight) / 2 centres each bar.
                if (normal) {
                    yt = (h - preHeight) / 2;
                    yb = preHeight + yt;
                    preHeight = preHeight + avg;
                } else {
                    yt = (h - preHeight) / 2;
                    yb = preHeight + yt;
                    preHeight = preHeight - avg;
                }

                canvas.drawRect(xl, yt, xr, yb, paint);
            }
        }
    }

    public void startAnim() {
        bStartAnim = true;
        // Starts the ripple at the smallest bar height, h minus 70.
        preHeight = getHeight() - ABS_HEIGHT;

        // Cancelling any earlier timer keeps a single timer invalidating the view.
        if (null != animTimer) {
            animTimer.cancel();
            animTimer = null;
        }

        animTimer = new Timer();
        animTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // postInvalidate is used because the TimerTask runs off the UI thread.
                postInvalidate();
            }

        }, 0, refreshInterval);
    }

    public void stopAnim() {
        bStartAnim = false;

        if (null != animTimer) {
            animTimer.cancel();
            animTimer = null;
        }
    }
}
