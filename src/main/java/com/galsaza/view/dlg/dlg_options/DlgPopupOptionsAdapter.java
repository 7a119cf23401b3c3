/*
 * Binds the base adapter's option items into one recycled row layout, showing the timer, switch
 * and range bar only on the sleep timer row. While that row is bound, its three views are kept in
 * fields so callers can update the time left or the switch from outside. They are dropped when the
 * row's view is recycled for another item, or on release. The bar takes its labels from barTexts
 * and its listener from setRangeChangeListener at bind time, so both must be set before the row is
 * drawn to take effect.
 */
package com.galsaza.view.dlg.dlg_options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.adapter.options.OptionsAdapter;
import com.galsaza.qasplayer.R;
import com.skin.SkinStrings;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;

import java.util.HashMap;
import java.util.Map;

/**
 * The rows of the speaker's options pop-up: icon and name, greyed when inert (status 2). The sleep
 * timer row also shows the time left, an on/off switch (off cancels the timer) and a bar of
 * durations, labelled by the bar texts, that sets it.
 */
public class DlgPopupOptionsAdapter extends OptionsAdapter {

    /**
     * The item type value that marks the sleep timer row.
     */
    private static final String SLEEP_TIMER = "sleep_timer";

    private final Context context;
    private final ListView listView;
    /**
     * Set on the bar when the row binds; the switch also calls it to reapply the current duration.
     */
    private AlarmRangeBar.RangeBarListener rangeListener;
    private DeviceOptionsDialog.IndexSelectListener shutdownListener;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    /**
     * Keys are bar positions counted from 0; bindSleepTimer reads keys 0 to size-1 in order.
     */
    private Map<Integer, String> barTexts = new HashMap<>();
    private TextView shutdownText;
    private Switch shutdownSwitch;
    private AlarmRangeBar shutdownRangeBar;

    public DlgPopupOptionsAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setRangeChangeListener(AlarmRangeBar.RangeBarListener listener) {
        rangeListener = listener;
    }

    public void setShutdownListener(DeviceOptionsDialog.IndexSelectListener listener) {
        shutdownListener = listener;
    }

    /** For a row with a seek bar; the rows of today have none. */
    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }

    public void setBarTexts(Map<Integer, String> texts) {
        barTexts = texts == null ? new HashMap<Integer, String>() : texts;
    }

    public Map<Integer, String> getBarTexts() {
        return barTexts;
    }

    /** The sleep timer row's time-left text, or null while that row is not shown. */
    public TextView getShutdownTextView() {
        return shutdownText;
    }

    /**
     * Null while the sleep timer row is not bound, like the text view.
     */
    public Switch getShutdownSwitch() {
        return shutdownSwitch;
    }

    public AlarmRangeBar getShutdownRangeBar() {
        return shutdownRangeBar;
    }

    @Override
    public void release() {
        super.release();
        // Drops the held row views so they are not kept after release.
        shutdownText = null;
        shutdownSwitch = null;
        shutdownRangeBar = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view below must be reset for each position, not set only
            // once.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_option, parent, false);
        }
        DlgPopupOptionsItemBase item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView name = (TextView) convertView.findViewById(R.id.vtitle);
        TextView timer = (TextView) convertView.findViewById(R.id.vtxt);
        Switch toggle = (Switch) convertView.findViewById(R.id.switch_onoff);
        AlarmRangeBar bar = (AlarmRangeBar) convertView.findViewById(R.id.vseek_time);

        name.setText(item.name);
        Drawable d = item.icon == null ? null : SkinStrings.getDrawable(item.icon);
        icon.setImageDrawable(d);
        // Status 2 draws the row at 40% opacity; any other status draws it at full opacity.
        convertView.setAlpha(item.status == 2 ? 0.4f : 1f);

        // equals is called on the constant, so a null type simply means this is not the sleep row.
        boolean sleepRow = SLEEP_TIMER.equals(item.type);
        timer.setVisibility(sleepRow ? View.VISIBLE : View.GONE);
        toggle.setVisibility(sleepRow ? View.VISIBLE : View.GONE);
        bar.setVisibility(sleepRow ? View.VISIBLE : View.GONE);
        if (sleepRow) {
            bindSleepTimer(timer, toggle, bar);
        } else if (shutdownText == timer) {
            shutdownText = null;
            shutdownSwitch = null;
            shutdownRangeBar = null;
        }
        return convertView;
    }

    private void bindSleepTimer(TextView timer, final Switch toggle, final AlarmRangeBar bar) {
        shutdownText = timer;
        shutdownSwitch = toggle;
        shutdownRangeBar = bar;
        // Labels are taken by key: barTexts {0:"15 min", 1:"30 min"} gives ["15 min", "30 min"].
        String[] labels = new String[barTexts.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = barTexts.get(i);
        }
        bar.setLabels(labels);
        // Set again on every bind, so a listener changed after the row was drawn takes effect at
        // the next redraw.
        bar.setOnRangeBarChangeListener(rangeListener);
        // Only the user's taps count: the code also checks the switch when the speaker reports a
        // running timer.
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!toggle.isChecked()) {
                    if (shutdownListener != null) {
                        // Turning the switch off sends index 0.
                        shutdownListener.onIndexSelected(0);
                    }
                } else if (rangeListener != null) {
                    // Turning the switch on reapplies the duration the bar already points at.
                    rangeListener.onRangeChanged(bar, bar.getThumbIndex());
                }
            }
        });
    }
}
