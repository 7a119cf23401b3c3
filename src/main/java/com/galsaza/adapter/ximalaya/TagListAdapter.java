/*
 * Feeds a list view with one text row per Ximalaya tag or category, both held as XmlyNewBaseItem
 * in one list. getView reuses recycled rows and picks the label field by each item's concrete
 * type, so one adapter can show either kind of listing, or a mix of the two.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;

import config.ThemeColors;

import java.util.List;

/**
 * Rows naming Ximalaya tags or categories.
 */
public class TagListAdapter extends BaseAdapter {
    private final Context context;
    private List<XmlyNewBaseItem> data;

    public TagListAdapter(Context context) {
        this.context = context;
    }

    public List<XmlyNewBaseItem> getData() {
        return data;
    }

    /**
     * Only swaps the reference; callers call notifyDataSetChanged to redraw. A null list shows no
     * rows.
     */
    public void setData(List<XmlyNewBaseItem> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 16 dp converted to pixels and truncated: density 3.0 gives 48 px.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(ThemeColors.primaryTextColor);
        }
        XmlyNewBaseItem item = data.get(position);
        // Only the two known item kinds get a label; any other XmlyNewBaseItem sets no text.
        if (item instanceof XmlyNewTagListItem)
            row.setText(((XmlyNewTagListItem) item).tag_name);
        else if (item instanceof XmlyNewCategoriesListItem)
            row.setText(((XmlyNewCategoriesListItem) item).category_name);
        return row;
    }
}
