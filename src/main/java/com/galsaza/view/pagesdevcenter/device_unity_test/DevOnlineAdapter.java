/*
 * Shows a newest-first list of text entries in a RecyclerView, each entry split on '#' into a
 * label and a description. Callers push entries through addMessage, which inserts at index 0 and
 * notifies the view. RecyclerView then calls onCreateViewHolder and onBindViewHolder, which hand
 * off to createHolder and bindHolder. The entry list is the only state, and getItemCount and
 * bindHolder both read it.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class DevOnlineAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The newest entry sits at index 0, and each string holds the label and description joined by
     * '#'.
     */
    private List<String> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns holders made by
        // createHolder.
        bindHolder((OnlineViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DevOnlineAdapter(Context context) {
        this.context = context;
    }

    public void addMessage(String message) {
        // Empty messages are dropped, so no blank row is inserted.
        if (StringUtils2.isEmpty(message)) return;
        if (this.items == null) this.items = new ArrayList<>();
        // Inserting at 0 and signalling only that insert keeps the existing rows in place and puts
        // the newest entry on top; the caller scrolls to 0 to show it.
        this.items.add(0, message);
        this.notifyItemInserted(0);
    }

    public OnlineViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_onoff_line_info, parent, false);
        return new DevOnlineAdapter.OnlineViewHolder(view);
    }

    public void bindHolder(OnlineViewHolder holder, int position) {
        String info = this.items.get(position);
        if (StringUtils2.isEmpty(info)) return;
        // For example "A#B" sets label A and description B; with no '#' only the label is set, and
        // any part after the second is ignored.
        String[] values = info.split("#");
        if (values == null || values.length == 0) return;
        int len = values.length;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                holder.labelView.setText(values[0]);
            } else if (i == 1) {
                holder.descView.setText(values[1]);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class OnlineViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView descView;

        public OnlineViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in the row layout; the holder keeps the found views so binding
            // does no lookups.
            descView = itemView.findViewById(R.id.tv_desc1);
            labelView = itemView.findViewById(R.id.tv_info_label);
        }
    }
}
