package com.galsaza.adapter.tidal;

import android.content.Context;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tidal's genres, given as sections: the rows are every section's entries (mShowNum of them,
 * -1 for all), in order. A tap gives the row's position and name.
 */
public class GenresAdapter extends ListRowAdapter<TiDalMainBaseItem> {

    public interface OnItemClickListener {
        void onItemClick(int position, String title);
    }

    private List<TidalWhatsNewMainItem> sections = new ArrayList<TidalWhatsNewMainItem>();
    private OnItemClickListener listener;

    public GenresAdapter(Context context) {
        super(context);
    }

    public List<TidalWhatsNewMainItem> getItems() {
        return sections;
    }

    public void setItems(List<TidalWhatsNewMainItem> list) {
        sections = list == null ? new ArrayList<TidalWhatsNewMainItem>() : list;
        List<TiDalMainBaseItem> rows = new ArrayList<TiDalMainBaseItem>();
        for (TidalWhatsNewMainItem section : sections) {
            List<TiDalMainBaseItem> entries = section.mFeatureList;
            int n = section.mShowNum < 0 ? entries.size() : Math.min(section.mShowNum, entries.size());
            rows.addAll(entries.subList(0, n));
        }
        replaceItems(rows);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected String titleOf(TiDalMainBaseItem item) {
        return item.name;
    }

    @Override
    protected String imageOf(TiDalMainBaseItem item) {
        return item.imgUrl;
    }

    @Override
    protected boolean rowClickable() {
        return true;
    }

    @Override
    protected void onRowClick(int position) {
        if (listener != null)
            listener.onItemClick(position, items.get(position).name);
    }
}
