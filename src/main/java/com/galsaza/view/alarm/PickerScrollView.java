/*
 * Keeps ItemPicker rows, a selected index and a pixel drag offset, and derives each row's place
 * from them. Touch moves shift the offset and step the selection one row at a time. onDraw sizes
 * and fades the rows by their distance from centre. Release or setSelected zeroes the offset and
 * reports the row, while setData reports nothing.
 */
package com.galsaza.view.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.view.alarm.bean.ItemPicker;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text rows: the selected row is drawn in the middle at the largest size, the
 * others smaller and fainter with distance. Dragging moves the wheel; on release it settles on the
 * nearest row and tells the listener.
 */
public class PickerScrollView extends View {

    public interface OnSelectListener {
        void onItemSelected(ItemPicker pickers, int index);
    }

    private static final int VISIBLE_ROWS = 5;

    private final List<ItemPicker> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    private float mMaxTextSize = 60f;
    private float mMinTextSize = 30f;
    /**
     * Pixels the wheel is moved from rest. The move loops keep it within half a row of zero,
     * except at either end of the list.
     */
    private float dragOffset;
    private float lastY;
    private OnSelectListener listener;

    public PickerScrollView(Context context) {
        this(context, null);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(ThemeColors.textColor);
        setClickable(true);
    }

    public void setData(List<ItemPicker> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // Keeps the selection inside a shorter list: selected 10 with 5 new rows becomes 4, and an
        // empty list gives 0.
        selected = Math.min(selected, Math.max(0, data.size() - 1));
        invalidate();
    }

    /**
     * Selects the row at index (kept within the rows) and tells the listener.
     */
    public void setSelected(int index) {
        if (data.isEmpty()) {
            return;
        }
        selected = Math.max(0, Math.min(index, data.size() - 1));
        dragOffset = 0;
        invalidate();
        notifySelected();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setmMaxTextSize(float size) {
        mMaxTextSize = size;
        invalidate();
    }

    public void setmMinTextSize(float size) {
        mMinTextSize = size;
        invalidate();
    }

    private float rowHeight() {
        // Before layout the height is 0, so a row is taken as 1.6 text heights at the largest
        // size.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : mMaxTextSize * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (mMaxTextSize * 3), widthMeasureSpec);
        int height = resolveSize((int) (mMaxTextSize * 1.6f * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // With a 40 px row, selected 3 and no drag, row 5 sits 80 px below centre.
            float y = centerY + (i - selected) * row + dragOffset;
            float distance = Math.abs(y - centerY) / row;
            // Rows more than 3.5 rows from centre are off the view and skipped.
            if (distance > VISIBLE_ROWS / 2f + 1) {
                continue;
            }
            // Distance 0 gives scale 1, and 2.5 or more gives 0. At distance 1 the scale is 0.6,
            // so with sizes 30 to 60 the text is 48 and the alpha is 185.
            float scale = Math.max(0f, 1f - distance / (VISIBLE_ROWS / 2f));
            paint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            paint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the averaged ascent and descent puts the text's vertical middle on y.
            canvas.drawText(data.get(i).getShowContent(), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops scrolling parents from taking the drag away mid-gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                // A downward drag of more than half a row selects the row above and takes one row
                // off the offset. At index 0 the offset keeps growing until release snaps it back.
                while (dragOffset > row / 2 && selected > 0) {
                    selected--;
                    dragOffset -= row;
                }
                while (dragOffset < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    dragOffset += row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                notifySelected();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifySelected() {
        if (listener != null && selected < data.size()) {
            listener.onItemSelected(data.get(selected), selected);
        }
    }
}
