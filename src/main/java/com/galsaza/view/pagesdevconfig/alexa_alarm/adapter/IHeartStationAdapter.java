/*
 * Shows favorite stations as FavoriteItem rows by name, marks selected ones with a check icon, and
 * reports taps by adapter position to IHeartStationClickListener. It works like IHeartItemAdapter
 * over the same row layout but with a different item type. The adapter never changes selected
 * itself, so marking another station means updating the items and refreshing.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

public class IHeartStationAdapter extends RecyclerView.Adapter<IHeartStationAdapter.IHeartStationViewHolder> {

    List<FavoriteItem> items = new ArrayList<>();
    LayoutInflater inflater;
    IHeartStationClickListener clickListener;

    public IHeartStationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list by reference, so later edits to that list show up once the rows are
     * bound again.
     */
    public void setItems(List<FavoriteItem> items) {
        this.items = items;
    }

    @Override
    public IHeartStationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_alexa_alarm_iheart, null);
        return new IHeartStationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IHeartStationViewHolder holder, final int position) {
        FavoriteItem item = items.get(position);
        holder.titleView.setText(item.name);

        // Visibility is set in both branches because holders are reused. For example, a holder
        // that last showed a selected station and is then bound to an unselected one has its check
        // hidden.
        if (item.selected) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.GONE);
        }

        // The handler is attached only if a listener is present when binding; taps then report the
        // position captured at bind time.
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

    public void setClickListener(IHeartStationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class IHeartStationViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleView;
        public ImageView checkedView;

        public IHeartStationViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView) rootView.findViewById(R.id.tv_name);
            checkedView = (ImageView) rootView.findViewById(R.id.iv_checked);
        }
    }

    public interface IHeartStationClickListener {
        void onItemClick(int position);
    }
}
