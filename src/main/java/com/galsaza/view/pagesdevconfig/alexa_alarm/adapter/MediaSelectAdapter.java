/*
 * Lists media choices for an alarm and reports which row was tapped by its position. The int set
 * through setMode decides how rows are filled. In mode 1 each item must be a PresetItemSpotify,
 * whose name and isChecked flag are shown; in any other mode rows get only a click handler. Mode
 * is read at bind time, so changing it affects only rows bound afterwards.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;

public class MediaSelectAdapter extends RecyclerView.Adapter<MediaSelectAdapter.MediaSelectViewHolder> {

    /**
     * Defaults to 0; under that value, rows are not filled with any item data.
     */
    int mode;
    List<SourceItemBase> items = new ArrayList<>();
    LayoutInflater inflater;
    MediaSelectClickListener clickListener;

    public MediaSelectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(List<SourceItemBase> items) {
        this.items = items;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it, such as toggling a
     * preset's isChecked, affect what the next bind shows.
     */
    public List<SourceItemBase> getItems() {
        return items;
    }

    @Override
    public MediaSelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_alarm_media_select, null);
        return new MediaSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaSelectViewHolder holder, final int position) {
        // mode 1: items are Spotify presets
        if (mode == 1) {
            // The cast throws ClassCastException if an item in mode 1 is any other SourceItemBase
            // subtype.
            PresetItemSpotify presetItemSpotify = (PresetItemSpotify) items.get(position);
            if (presetItemSpotify.isChecked) {
                holder.checkedView.setVisibility(View.VISIBLE);
            } else {
                holder.checkedView.setVisibility(View.GONE);
            }
            holder.nameView.setText(presetItemSpotify.PresetName);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still works; the
                // position is the one captured when the row was bound.
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setClickListener(MediaSelectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MediaSelectViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView nameView;
        public ImageView checkedView;

        public MediaSelectViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            checkedView = (ImageView) rootView.findViewById(R.id.iv_checked);
        }
    }

    public interface MediaSelectClickListener {
        void onItemClick(int position);
    }
}
