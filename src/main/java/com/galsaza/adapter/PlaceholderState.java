/*
 * Binds ArtistFragment rows into one reused item_device_info layout, showing either the header
 * text or the title-value block, and setting each switch, check box, arrow and mark from the row's
 * id and style. Switch and check-box changes are routed by row id to the listener set for that id,
 * with the general checked-change listener as fallback. Listeners are detached before a recycled
 * view's checked state is set, so rebinding never reports a change. release clears rows and
 * listeners together.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.model.ArtistFragment;
import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the speaker information page. A row with id -1 is a section header; the others show a
 * title and a value. Rows 14 and 15 (hidden network, SSID strategy) carry a switch told to the
 * switch listener, rows 10 and 21 (password) a switch told to the switch-action listener, and row 19
 * (silent upgrade) a check box. Style 1 adds an arrow, style 2 a new-version mark.
 */
public class PlaceholderState extends BaseAdapter {

    /** A switch of rows 14 and 15 changed. */
    public interface SwitchListener {
        void onSwitchChanged(Switch sw, boolean isChecked, ArtistFragment fragment);
    }

    /** A switch of rows 10 and 21 was tapped. */
    public interface SwitchActionListener {
        void onSwitchAction(Switch sw, boolean isChecked, ArtistFragment fragment);
    }

    /** The check box of row 19 changed. */
    public interface CheckListener {
        void onCheckChanged(CheckBox checkBox, boolean isChecked, ArtistFragment fragment);
    }

    private final Context context;
    private List<ArtistFragment> items = new ArrayList<>();
    private SwitchListener switchListener;
    private SwitchActionListener switchActionListener;
    private CheckListener checkListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public PlaceholderState(Context context) {
        this.context = context;
    }

    public void setItems(List<ArtistFragment> items) {
        // A null list becomes empty; a given list is kept by reference.
        this.items = items == null ? new ArrayList<ArtistFragment>() : items;
        notifyDataSetChanged();
    }

    public List<ArtistFragment> getItems() {
        return items;
    }

    public void setSwitchListener(SwitchListener listener) {
        switchListener = listener;
    }

    public void setSwitchActionListener(SwitchActionListener listener) {
        switchActionListener = listener;
    }

    public void setCheckListener(CheckListener listener) {
        checkListener = listener;
    }

    /** Told of a change to a row's switch that none of the other listeners takes. */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /** Drops the rows and the listeners. */
    public void release() {
        // A fresh list rather than clearing the old one, so a list the caller still holds is left
        // intact.
        items = new ArrayList<>();
        switchListener = null;
        switchActionListener = null;
        checkListener = null;
        checkedChangeListener = null;
        // Refreshes so the attached view drops its rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        ArtistFragment f = items.get(position);
        // Headers can never be tapped; other rows only when selectable.
        return f.id != -1 && f.selectable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_info, parent, false);
        }
        final ArtistFragment f = items.get(position);
        View content = convertView.findViewById(R.id.vcontent);
        TextView header = (TextView) convertView.findViewById(R.id.vtitle);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView value = (TextView) convertView.findViewById(R.id.vdesc);
        View arrow = convertView.findViewById(R.id.iv_arrow);
        View newMark = convertView.findViewById(R.id.vdev_update_new);
        final Switch sw = (Switch) convertView.findViewById(R.id.switch_onoff);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.check);

        // Header and content block share one layout; exactly one of them is visible on each row.
        boolean isHeader = f.id == -1;
        header.setVisibility(isHeader ? View.VISIBLE : View.GONE);
        content.setVisibility(!isHeader ? View.VISIBLE : View.GONE);
        // Both texts get the title, so whichever block shows is current on a recycled view.
        header.setText(f.title);
        title.setText(f.title);
        // Rows 10, 14, 15 and 21 show a switch and row 19 a check box; their value text is blanked
        // because the control shows the state.
        boolean hasSwitch = f.id == 10 || f.id == 14 || f.id == 15 || f.id == 21;
        boolean hasCheck = f.id == 19;
        value.setText(hasSwitch || hasCheck ? "" : f.value);
        // Switch rows never show the arrow, even with style 1.
        arrow.setVisibility(f.style == 1 && !hasSwitch ? View.VISIBLE : View.GONE);
        newMark.setVisibility(f.style == 2 ? View.VISIBLE : View.GONE);

        // The old listener must come off before setChecked; otherwise setting a recycled switch
        // would call the previous row's listener with that row's fragment.
        sw.setOnCheckedChangeListener(null);
        sw.setVisibility(hasSwitch ? View.VISIBLE : View.GONE);
        sw.setChecked(isOn(f));
        // Rows 14 and 15 go to switchListener, 10 and 21 to switchActionListener; any other case
        // falls through to checkedChangeListener, including row 14 when switchListener is null.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ((f.id == 14 || f.id == 15) && switchListener != null) {
                    switchListener.onSwitchChanged(sw, isChecked, f);
                } else if ((f.id == 10 || f.id == 21) && switchActionListener != null) {
                    switchActionListener.onSwitchAction(sw, isChecked, f);
                } else if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        // Same detach-then-set order as the switch, for the same reason.
        check.setOnCheckedChangeListener(null);
        check.setVisibility(hasCheck ? View.VISIBLE : View.GONE);
        // Checked only for exactly "1"; null and " 1" leave it unchecked.
        check.setChecked("1".equals(f.value));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkListener != null) {
                    checkListener.onCheckChanged(check, isChecked, f);
                }
            }
        });
        return convertView;
    }

    /** A switch row is on unless its value is empty or "0" (row 10 reads its secure mode). */
    private static boolean isOn(ArtistFragment f) {
        String v = f.id == 10 ? f.secureMode : f.value;
        return v != null && v.trim().length() > 0 && !"0".equals(v.trim());
    }
}
