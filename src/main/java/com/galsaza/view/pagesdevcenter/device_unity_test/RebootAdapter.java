/*
 * Newest-first list for the reboot log. addMessage inserts each non-empty entry at index 0 and
 * notifies the view. Binding splits an entry on '#' into up to three parts, for a label and two
 * description views. RecyclerView's create and bind callbacks hand off to createHolder and
 * bindHolder, which inflate the row layout and fill it.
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

public class RebootAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders from createHolder.
        bindHolder((RebootViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RebootAdapter(Context context) {
        this.context = context;
    }

    public void addMessage(String message) {
        if (StringUtils2.isEmpty(message)) return;
        if (this.items == null) this.items = new ArrayList<>();
        // The newest entry goes on top, and only that single insertion is signalled, so existing
        // rows are not rebound.
        this.items.add(0, message);
        this.notifyItemInserted(0);
    }

    public RebootViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_reboot_info, parent, false);
        return new RebootAdapter.RebootViewHolder(view);
    }

    public void bindHolder(RebootViewHolder holder, int position) {
        String info = items.get(position);
        if (StringUtils2.isEmpty(info)) return;
        // For example "A#B#C" fills all three views, "A#B" sets only the label and first
        // description, and parts after the third are dropped.
        String values[] = info.split("#");
        if (values == null || values.length == 0) return;
        int len = values.length;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                holder.labelView.setText(values[0]);
            } else if (i == 1) {
                holder.desc1View.setText(values[1]);
            } else if (i == 2) {
                holder.desc2View.setText(values[2]);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class RebootViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView desc1View;
        TextView desc2View;

        public RebootViewHolder(View itemView) {
            super(itemView);
            // All three ids must exist in item_reboot_info; the views are looked up once per
            // holder.
            labelView = itemView.findViewById(R.id.tv_info_label);
            desc1View = itemView.findViewById(R.id.tv_desc1);
            desc2View = itemView.findViewById(R.id.tv_desc2);
        }
    }
}
