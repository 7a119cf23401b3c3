package com.galsaza.adapter.tidal;

import android.content.Context;

import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.List;

/**
 * Tidal's home menu; the account row (bLogitem) offers logout on its "more" button.
 */
public class MainListAdapter extends ListRowAdapter<TiDalMainBaseItem> {

    public interface MainListItemListener {
        void onLogoutClick(int position);
    }

    private MainListItemListener listener;

    public MainListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<TiDalMainBaseItem> list) {
        replaceItems(list);
    }

    public void setListener(MainListItemListener listener) {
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
    protected int imageResOf(TiDalMainBaseItem item) {
        return item.img_id;
    }

    @Override
    protected boolean showMore(int position) {
        return items.get(position).bLogitem;
    }

    @Override
    protected void onMoreClick(int position) {
        if (listener != null)
            listener.onLogoutClick(position);
    }
}
