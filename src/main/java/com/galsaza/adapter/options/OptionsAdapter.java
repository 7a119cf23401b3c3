package com.galsaza.adapter.options;

import android.widget.BaseAdapter;

import com.galsaza.view.dlg.dlg_options.DlgPopupOptionsItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters of option rows: holds the rows and lets them go when the list closes.
 */
public abstract class OptionsAdapter extends BaseAdapter {

    /** Told the time left on a row's timer, in seconds and as text. */
    public interface AdapterTimeListener {
        void onTimeUpdate(long seconds, String text, long value);
    }

    protected List<DlgPopupOptionsItemBase> items = new ArrayList<>();

    public List<DlgPopupOptionsItemBase> getItems() {
        return items;
    }

    public void setItems(List<DlgPopupOptionsItemBase> items) {
        this.items = items == null ? new ArrayList<DlgPopupOptionsItemBase>() : items;
    }

    /** Drops the rows. */
    public void release() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
