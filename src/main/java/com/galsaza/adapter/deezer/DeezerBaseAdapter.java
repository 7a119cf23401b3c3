/*
 * A generic adapter whose getView always treats rows as DeezerContent, binding title, detail and
 * an image loaded with Glide from a cover or picture URL. Several setter names lead to the same
 * fields, so callers may use either one. getCount is capped by maxCount, so only the first rows
 * are bound, yet every click listener receives the full list, not just the part shown.
 */
package com.galsaza.adapter.deezer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.qasplayer.R;

import java.util.List;

/**
 * Rows of a Deezer listing: image, title, detail and a "more" button. A display limit shows only
 * the first rows.
 */
public class DeezerBaseAdapter<T> extends BaseAdapter {

    public interface ItemClickListener<T> {
        void onItemClick(int position, List<T> list);
    }

    public interface ItemMoreClickListener<T> {
        void onMoreClick(int position, List<T> list);
    }

    public interface MoreClickListener<T> {
        void onMoreClick(int position, List<T> list);
    }

    /**
     * Null until setData, and getCount treats null as empty; the list is kept by reference.
     */
    protected List<T> items;
    /**
     * -1 means no limit.
     */
    protected int maxCount = -1;
    protected int type;
    protected ItemClickListener<T> itemClickListener;
    protected ItemMoreClickListener<T> itemMoreClickListener;
    protected MoreClickListener<T> moreClickListener;

    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return items;
    }

    public List<T> getItems() {
        return items;
    }

    /** At most count rows are shown; a negative count shows all. */
    public void setMaxCount(int count) {
        maxCount = count;
        notifyDataSetChanged();
    }

    public void setDisplayLimit(int count) {
        setMaxCount(count);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /**
     * Same field as setOnItemClickListener; the last call of either one wins.
     */
    public void setItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setItemMoreClickListener(ItemMoreClickListener<T> listener) {
        itemMoreClickListener = listener;
    }

    /**
     * Used only when no ItemMoreClickListener is set.
     */
    public void setOnMoreClickListener(MoreClickListener<T> listener) {
        moreClickListener = listener;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        // With 5 rows, maxCount -1 gives 5, 3 gives 3, 10 gives 5 and 0 gives none.
        return maxCount < 0 ? items.size() : Math.min(maxCount, items.size());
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
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deezer_item, parent, false);
        // Rows must be DeezerContent whatever T is; the cast happens at bind time.
        DeezerContent content = (DeezerContent) items.get(position);
        TextView title = convertView.findViewById(R.id.deezer_item_title);
        TextView detail = convertView.findViewById(R.id.deezer_item_detail);
        ImageView image = convertView.findViewById(R.id.deezer_item_image);
        View more = convertView.findViewById(R.id.deezer_item_more);
        // A null or empty title falls back to name.
        title.setText(content.title != null && content.title.length() > 0 ? content.title : content.name);
        detail.setText(content.detail);
        // A non-empty cover wins; otherwise the URL is built from picture, and an empty result
        // shows the default image without Glide.
        String url = content.cover != null && content.cover.length() > 0 ? content.cover : DeezerContent.buildImageUrl(content.picture);
        if (url.length() > 0) {
            // Glide ties the request to the ImageView, so a recycled row's earlier load is
            // replaced.
            Glide.with(image).load(url).placeholder(R.drawable.global_images_default).into(image);
        } else {
            image.setImageResource(R.drawable.global_images_default);
        }
        // Re-created on each bind to capture this row's position; items is read at tap time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, items);
            }
        });
        // The more button shows only when one of its listeners is set; ItemMoreClickListener takes
        // precedence.
        more.setVisibility(itemMoreClickListener != null || moreClickListener != null ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemMoreClickListener != null)
                    itemMoreClickListener.onMoreClick(position, items);
                else if (moreClickListener != null)
                    moreClickListener.onMoreClick(position, items);
            }
        });
        return convertView;
    }
}
