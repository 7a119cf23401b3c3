/*
 * Shows mode items as a RecyclerView list of labels, with a check icon visible only on the
 * selected row. The caller sets the list, the selected position and a ModeClickListener, and must
 * refresh the adapter itself after changing them. A tap reports the row's layout position to the
 * listener.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevcenter.iotlightsetting.adapter.model.ModeItem;

import java.util.List;

public class ModeListAdapter extends RecyclerView.Adapter {

    private List<ModeItem> modes;
    /**
     * Defaults to 0, so the first row shows the check until setSelectedPosition is called.
     */
    private int selectedPosition;
    private ModeClickListener listener;

    public void setModes(List<ModeItem> modes) {
        this.modes = modes;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.frag_iot_light_situational_mode_item, parent, false);
        return new ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > modes.size() - 1 || modes.get(position) == null) return;
        // The cast holds because onCreateViewHolder only ever returns ListViewHolder.
        ListViewHolder mHolder = (ListViewHolder) holder;
        mHolder.label.setText(modes.get(position).label);
        // INVISIBLE rather than GONE keeps the icon's space in the layout on unchecked rows.
        mHolder.checkIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return modes == null ? 0 : modes.size();
    }

    public void setItemClickListener(ModeClickListener listener) {
        this.listener = listener;
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkIcon;
        private TextView label;

        public ListViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_check);
            label = (TextView) itemView.findViewById(R.id.txt_mode);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClickListener(getLayoutPosition());
                }
            });
        }
    }
}
