/*
 * Shows alarm source types as rows, each displaying the item's name, and reports a tapped row's
 * adapter position to SourceTypeClickListener. The caller creates the adapter, passes a list to
 * setItems and may register a listener. The RecyclerView then creates rows in onCreateViewHolder
 * and fills them in onBindViewHolder.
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
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;

import java.util.ArrayList;
import java.util.List;

public class AlarmSourceTypeAdapter extends RecyclerView.Adapter<AlarmSourceTypeAdapter.SourceTypeViewHolder> {

    /**
     * This field is package-visible and setItems may set it to null, in which case getItemCount
     * reports zero rows.
     */
    List<AlarmSourceTypeItem> items = new ArrayList<>();
    SourceTypeClickListener clickListener;
    private LayoutInflater inflater;

    public AlarmSourceTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only the list reference is swapped and the RecyclerView is not told, so the rows shown
     * change only when the caller notifies the adapter or the view binds again.
     */
    public void setItems(List<AlarmSourceTypeItem> items) {
        this.items = items;
    }

    @Override
    public SourceTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without a parent; RecyclerView attaches it to the list itself.
        View view = inflater.inflate(R.layout.item_alarm_source_type, null);
        return new SourceTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SourceTypeViewHolder sourceTypeViewHolder, final int i) {
        AlarmSourceTypeItem alarmSourceTypeItem = items.get(i);
        sourceTypeViewHolder.nameView.setText(alarmSourceTypeItem.getName());
        sourceTypeViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the tap happens, not at bind time, so a listener set
                // after binding still gets clicks. The index passed on is the position captured
                // when this row was bound.
                if (clickListener != null) {
                    clickListener.onItemClick(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setClickListener(SourceTypeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class SourceTypeViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameView;
        ImageView moreView;

        public SourceTypeViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            moreView = (ImageView) rootView.findViewById(R.id.iv_more);
        }
    }

    public interface SourceTypeClickListener {
        void onItemClick(int position);
    }
}
