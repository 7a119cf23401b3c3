/*
 * Shows a list of schedule rows in two layouts: a titled row with an on/off switch, and a row with
 * a weekday label and a time. Each item's type code picks the layout, and binding casts the item
 * to the matching model class. Rows whose class doesn't fit are skipped. The adapter never applies
 * user actions itself. Switch flips go to the SwitchChangeListener, and taps on the weekday label
 * or the time go to the RowClickListener, so the owner updates the items and calls a notify
 * method.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalRateItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeLightSwitchItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class IOT4NormalTimeLightSwitchAdapter extends RecyclerView.Adapter {
    /**
     * Adapter view-type codes, separate from the item type codes 0 to 3 that getItemViewType maps
     * onto them.
     */
    private final int TYPE_TIME = 0;
    private final int TYPE_RATE = 1;

    /**
     * Held by reference, not copied, so later changes to the caller's list show after a notify
     * call. It starts empty so the count works before setItems.
     */
    private List<IOT4NormalTimeLightSwitchItem> items = new ArrayList<>();
    private Context context;
    private RowClickListener rateListener;
    private SwitchChangeListener switchListener;

    public IOT4NormalTimeLightSwitchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps the list without notifying, so call it before setAdapter or follow it with a notify
     * call. A null list gives a count of zero.
     */
    public void setItems(List<IOT4NormalTimeLightSwitchItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TIME) {
            View view = inflate(R.layout.item_iot4normal_timelightswitch_time, parent);
            return new TimeViewHolder(view);
        } else if (viewType == TYPE_RATE) {
            View view = inflate(R.layout.item_iot4normal_timelightswitch_rate, parent);
            return new RateViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TimeViewHolder) {
            bindTimeHolder(((TimeViewHolder) holder), position);
        } else if (holder instanceof RateViewHolder) {
            bindRateHolder(((RateViewHolder) holder), position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        IOT4NormalTimeLightSwitchItem item = items.get(position);
        // Types 0 and 2 are the switch rows and use the switch layout; types 1 and 3 are their
        // schedules and use the time layout. Any other code falls back to the switch layout, which
        // bindTimeHolder then leaves unbound unless the item is an IOT4NormalTimeItem.
        if (item.getType() == 0 || item.getType() == 2) {
            return TYPE_TIME;
        } else if (item.getType() == 1 || item.getType() == 3) {
            return TYPE_RATE;
        }

        return TYPE_TIME;
    }

    private void bindTimeHolder(TimeViewHolder holder, int position) {
        IOT4NormalTimeLightSwitchItem item = items.get(position);
        // When the type code and the item class disagree, the recycled row keeps whatever it
        // showed before.
        if (!(item instanceof IOT4NormalTimeItem)) {
            return;
        }

        IOT4NormalTimeItem timeItem = (IOT4NormalTimeItem) item;
        holder.titleView.setText(timeItem.getTitle());
        holder.descriptionView.setText(timeItem.getDescription());

        // The track is the skin drawable tinted with the accent/track color pair. Without a state
        // list the untinted drawable is used, and if no drawable loads, the layout's own track
        // stays.
        Drawable drawable = SkinStrings.loadDrawable(WAApplication.instance, 0, "global_switch_track");
        ColorStateList stateList = SkinStrings.themeColorStateList(ThemeColors.accentColor, ThemeColors.switchTrackColor);
        if (stateList != null) {
            drawable = SkinStrings.tint(drawable, stateList);
        }
        if (drawable != null) {
            holder.switchView.setTrackDrawable(drawable);
        }
        // setChecked runs while the listener from this holder's previous binding is still
        // attached. The isPressed check below stops that programmatic change from being reported,
        // and the new listener then captures this row's item.
        holder.switchView.setChecked(timeItem.isChecked());
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }

                if (switchListener != null) {
                    switchListener.onCheckedChangeListener(isChecked, timeItem);
                }
            }
        });
    }

    private void bindRateHolder(RateViewHolder holder, int position) {
        IOT4NormalTimeLightSwitchItem item = items.get(position);
        if (!(item instanceof IOT4NormalRateItem)) {
            return;
        }

        IOT4NormalRateItem rateItem = (IOT4NormalRateItem) item;
        holder.rateView.setText(rateItem.getRate());
        // Hour and minute are zero-padded to two digits, e.g. hour 7 and minute 5 give "07:05".
        // The AM/PM label goes in its own view.
        holder.timeView.setText(String.format("%02d", rateItem.getHour()) + ":" + String.format("%02d", rateItem.getMintue()));
        holder.statusView.setText(rateItem.getApm());

        // Taps on the weekday label area and taps on the time are reported separately, both with
        // this row's item.
        holder.rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateListener != null) {
                    rateListener.onRateClick(rateItem);
                }
            }
        });

        holder.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateListener != null) {
                    rateListener.onTimeClick(rateItem);
                }
            }
        });
    }

    private View inflate(int res, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        return LayoutInflater.from(context).inflate(res, parent, false);
    }

    public void setRateListener(RowClickListener rateListener) {
        this.rateListener = rateListener;
    }

    public void setSwitchListener(SwitchChangeListener switchListener) {
        this.switchListener = switchListener;
    }


    /**
     * Callbacks for a schedule row: onRateClick for the weekday label area, onTimeClick for the
     * time text.
     */
    public interface RowClickListener {
        void onRateClick(IOT4NormalRateItem item);

        void onTimeClick(IOT4NormalRateItem item);
    }

    public interface SwitchChangeListener {
        void onCheckedChangeListener(boolean isChecked, IOT4NormalTimeItem item);
    }

    /**
     * Caches the title, description and switch views of the switch row layout.
     */
    public class TimeViewHolder extends RecyclerView.ViewHolder {
        // Title
        private TextView titleView;
        // Description
        private TextView descriptionView;

        // Switch on off
        private Switch switchView;

        public TimeViewHolder(@NonNull View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
            descriptionView = (TextView) view.findViewById(R.id.tv_desc1);
            switchView = (Switch) view.findViewById(R.id.switch_onoff);
        }
    }

    /**
     * Caches the weekday label, its clickable container, the time text and the AM/PM text of the
     * schedule row layout.
     */
    public class RateViewHolder extends RecyclerView.ViewHolder {
        // Rate
        private TextView rateView;
        // Rate layout
        private LinearLayout rateLayout;
        // Time
        private TextView timeView;
        // Am pm
        private TextView statusView;

        public RateViewHolder(@NonNull View view) {
            super(view);

            rateView = (TextView) view.findViewById(R.id.tv_rate);
            rateLayout = (LinearLayout) view.findViewById(R.id.tv_rate_layout);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            statusView = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
