/*
 * Shows IHeartItem entries by name, with a check mark on each selected one, and passes the tapped
 * row's position to IHeartItemClickListener. Selection lives in each item's selected field and
 * this adapter only reads it. To move the mark, the caller updates the fields and refreshes the
 * rows.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.model.newiheartradio.model.IHeartItem;
import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

public class IHeartItemAdapter extends RecyclerView.Adapter<IHeartItemAdapter.IHeartItemViewHolder> {

    List<IHeartItem> items = new ArrayList<>();
    LayoutInflater inflater;
    IHeartItemClickListener clickListener;

    public IHeartItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list is kept by reference with no notification, so changes appear only after
     * the rows are bound again.
     */
    public void setItems(List<IHeartItem> items) {
        this.items = items;
    }

    @Override
    public IHeartItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses the same row layout as IHeartStationAdapter: a name text and a check image.
        View view = inflater.inflate(R.layout.item_alexa_alarm_iheart, null);
        return new IHeartItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IHeartItemViewHolder holder, final int position) {
        IHeartItem item = items.get(position);
        holder.titleView.setText(item.name);

        // Both branches set the visibility because holders are reused, so a recycled row never
        // keeps the previous item's check mark.
        if (item.selected) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.GONE);
        }

        // A click handler is attached only if a listener exists at bind time; the position it
        // reports is the one captured at that binding.
        if (holder.rootView != null && clickListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setClickListener(IHeartItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class IHeartItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        public TextView titleView;
        public ImageView checkedView;

        public IHeartItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView) rootView.findViewById(R.id.tv_name);
            checkedView = (ImageView) rootView.findViewById(R.id.iv_checked);
        }
    }

    public interface IHeartItemClickListener {
        void onItemClick(int position);
    }
}
