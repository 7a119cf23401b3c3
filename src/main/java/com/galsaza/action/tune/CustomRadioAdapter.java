/*
 * Adapts a list of TuneCustomRadioItem to ListView rows built in code. Each row is a horizontal
 * LinearLayout holding a check box and a name. getView reuses recycled rows and finds the two
 * views by child index. Each item's bEdit and bChecked decide whether the box shows and whether it
 * is ticked, and a tap on a row is passed to the listener with its position.
 */
package com.galsaza.action.tune;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.model.tunein.TuneCustomRadioItem;

import config.ThemeColors;

import java.util.List;

/**
 * Rows of the custom radio page: the saved name, with a check box in edit mode.
 */
public class CustomRadioAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * The list is held as given, not copied. After setItems or any change to the list, the caller
     * must call notifyDataSetChanged for the rows to redraw.
     */
    private List<TuneCustomRadioItem> items;
    private OnItemClickListener onItemClickListener;

    public CustomRadioAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TuneCustomRadioItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The 12 dp padding is converted to pixels with the screen density, for example 36 px
            // at density 3.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            CheckBox check = new CheckBox(context);
            // The box is neither clickable nor focusable, so a tap on it reaches the row's
            // listener and the box only shows state.
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
            // A width of 0 with weight 1 lets the name take all the width left after the box.
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        TuneCustomRadioItem item = items.get(position);
        // Children 0 and 1 follow the order in which the row was built above; changing one order
        // means changing the other.
        CheckBox check = (CheckBox) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        check.setVisibility(item.bEdit ? View.VISIBLE : View.GONE);
        check.setChecked(item.bChecked);
        name.setText(item.name);
        name.setTextColor(ThemeColors.textColor);
        // The listener is set again on every bind, because a recycled row may now show a different
        // position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        return row;
    }
}
