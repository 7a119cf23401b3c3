/*
 * Lists weekdays in one row layout, each showing its title and a check icon when the day is
 * enabled. Taps go to the WeekdayClickListener with the day and its bind-time position. The
 * adapter never changes an item, so the listener updates the item and refreshes the list.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalWeekdayItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class WeekdayAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference from setWeekdays, which doesn't notify; it starts empty so the count works
     * before then.
     */
    private List<IOT4NormalWeekdayItem> weekdays = new ArrayList<>();
    private WeekdayClickListener listener;

    public WeekdayAdapter(Context context) {
        this.context = context;
    }

    public void setWeekdays(List<IOT4NormalWeekdayItem> weekdays) {
        this.weekdays = weekdays;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflate(R.layout.item_iot4normal_weekday_rate, parent);
        return new WeekdayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the current list and null entries are skipped, so such rows
        // keep their last binding.
        if (position > weekdays.size() - 1) {
            return;
        }
        if (weekdays.get(position) == null) {
            return;
        }
        if (holder instanceof WeekdayViewHolder) {
            bindWeekdayHolder(((WeekdayViewHolder) holder), position);
        }
    }

    @Override
    public int getItemCount() {
        return weekdays == null ? 0 : weekdays.size();
    }

    private void bindWeekdayHolder(WeekdayViewHolder holder, int position) {
        IOT4NormalWeekdayItem item = weekdays.get(position);
        holder.titleView.setTextColor(ThemeColors.listTextColor);
        holder.titleView.setText(item.getTitle());
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the day is
        // checked.
        int visibility = item.isEnable() ? View.VISIBLE : View.INVISIBLE;
        holder.checkIcon.setVisibility(visibility);
        // The position captured here is the bind-time one; it can be stale if the list changes
        // without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWeekdayClick(item, position);
                }
            }
        });
    }

    private View inflate(int res, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(res, parent, false);
    }

    public void setOnWeekdayClickListener(WeekdayClickListener listener) {
        this.listener = listener;
    }

    public interface WeekdayClickListener {
        void onWeekdayClick(IOT4NormalWeekdayItem item, int position);
    }

    public class WeekdayViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the ViewHolder's own itemView field, which this declaration
         * hides.
         */
        View itemView;
        // Title
        TextView titleView;
        // Checked icon
        ImageView checkIcon;

        public WeekdayViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_check);
        }
    }
}
