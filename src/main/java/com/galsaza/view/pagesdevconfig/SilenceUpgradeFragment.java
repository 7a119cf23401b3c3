/*
 * Shows a list of two-hour daily windows for silent upgrades of the app's last device and sends
 * the chosen window to the device. The options are rebuilt on each view creation, and the stored
 * window, converted from UTC to local time, is preselected. Tapping a row sets selectedTime and
 * redraws the list, so only matching rows show the check mark. Save passes device and selectedTime
 * to SilentUpgradeDispatcher, and on success upgradeCallback records the window, broadcasts a
 * property update and closes the activity.
 */
package com.galsaza.view.pagesdevconfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.silentupgrade.SilentUpgradeDispatcher;
import com.galsaza.utils.silentupgrade.SilentUpgradeManager;
import com.galsaza.utils.silentupgrade.SilentUpgradeSender;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SilenceUpgradeFragment extends Fragment {
    private TextView titleView;
    private Button saveButton;
    private Button backButton;
    private ListView timeList;
    private TimeAdapter adapter;

    private List<String> timeOptions;

    private DeviceItem device;
    private String selectedTime = "";

    private View header, rootView = null;
    private RelativeLayout contentLayout;

    /**
     * Runs when submitUpgrade's request completes. The window is saved under lastDevice's uuid
     * before the activity check, so it is stored even if the fragment has been detached; the
     * success message, broadcast and finish all need the activity.
     */
    EmptyResultCallback upgradeCallback = new EmptyResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            AppLogger.INSTANCE.log("MUZO-UI", "silence upgrade successful");
            SilentUpgradeManager.getInstance().saveLastUpgradeTime(selectedTime, WAApplication.instance.lastDevice.uuid);
            if (getActivity() == null) return;
            WAApplication.instance.showLoadingWithTimeout(SilenceUpgradeFragment.this.getActivity(), true, "Successful", 1500L);
            // tell listeners that the device properties changed
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("UPDATE_DEVICE_PROPERTIES"));
            getActivity().finish();
        }

        @Override
        public void onFailure(Exception e) {
            AppLogger.INSTANCE.log("MUZO-UI", "silence upgrade failed");
            // Shows "Failed" with a 1500 timeout and leaves the screen open, so another window can
            // be chosen.
            WAApplication.instance.showLoadingWithTimeout(getActivity(), true, "Failed", 1500L);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, but initViews still rebuilds the
        // options and adapter and bindListeners rebinds each time. Passing null as the parent
        // means layout parameters on the layout's root are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.silence_upgrade_settings_layout, null);
        }
        // initViews must run first because bindListeners and setupTheme use the views it looks up.
        initViews();
        bindListeners();
        setupTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // device is read here, not in onCreateView; submitUpgrade sends it, while initTimeOptions
        // reads lastDevice directly because it runs before this.
        device = WAApplication.instance.lastDevice;
    }

    public void initViews() {
        // Options are built first because the adapter wraps this same list, which the item click
        // handler also reads by position.
        initTimeOptions();
        adapter = new TimeAdapter(getContext(), timeOptions);
        timeList = (ListView) rootView.findViewById(R.id.time_list);
        timeList.setAdapter(adapter);

        header = rootView.findViewById(R.id.vheader);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        saveButton = (Button) rootView.findViewById(R.id.vmore);

        // The header's vmore button serves as Save, padded by width_10 on each side over a
        // transparent background.
        int padding = (int) getResources().getDimension(R.dimen.width_10);
        saveButton.setPadding(padding, padding, padding, padding);

        titleView.setText(SkinStrings.getString("devicelist_Upgrade_Time_Selection").toUpperCase());
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        saveButton.setText(SkinStrings.getString("devicelist_Save"));
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                submitUpgrade();
            }
        });

        // Stores the tapped window and redraws all rows, so getView moves the check mark to the
        // rows equal to selectedTime.
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTime = timeOptions.get(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setupTheme() {
        applyTheme();
    }


    private void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        // One-pixel dividers in the theme's divider color.
        timeList.setDivider(new ColorDrawable(ThemeColors.dividerColor));
        timeList.setDividerHeight(1);

        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.headerTextColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBackgroundColor);
        }
        // The back icon is tinted with a color state list built from the header text color and the
        // divider color.
        final Drawable drawableBack = SkinStrings.tintDrawable(SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back))
                , SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.dividerColor));
        if (drawableBack != null && backButton != null) {
            backButton.setBackground(drawableBack);
        }
    }

    /**
     * Shows a please-wait dialog, then sends the device and selectedTime, the same string the list
     * compares against, to the dispatcher; the result arrives in upgradeCallback.
     */
    private void submitUpgrade() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("devicelist_Please_wait"));
        SilentUpgradeDispatcher.startSilentUpgradeForVersions(device, selectedTime, upgradeCallback);
    }

    /**
     * every 2 hour as a option
     */
    private void initTimeOptions() {
        // Twelve windows, one for each even hour i, each ending at j = i + 2, with zero-padding
        // chosen by j and i. For example i = 6 gives "06:00-08:00", i = 8 gives j = 10 and
        // "08:00-10:00", and i = 22 gives "22:00-24:00".
        timeOptions = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i % 2 == 0) {
                int j = i + 2;
                String period;
                if (j < 10) {
                    period = "0" + i + ":00-0" + j + ":00";
                } else if (i < 10) {
                    period = "0" + i + ":00-" + j + ":00";
                } else {
                    period = i + ":00-" + j + ":00";
                }
                timeOptions.add(period);
            }
        }

        // With no stored window, the first slot, "00:00-02:00", is preselected. Otherwise each
        // half of the stored value is converted from UTC to local time, and a local end of "00:00"
        // becomes "24:00" so that a window ending at midnight matches the last slot. A stored
        // value without "-" leaves a single time that equals no slot, so no row is checked.
        if (StringUtils.isEmpty(WAApplication.instance.lastDevice.devStatus.silenceUpgradeTime)) {
            selectedTime = timeOptions.get(0);
        } else {
            String[] timePeriod = WAApplication.instance.lastDevice.devStatus.silenceUpgradeTime.split("-");
            String startTime = SilentUpgradeSender.convertUtcToLocal(timePeriod[0]);
            String endTime;
            if (timePeriod.length > 1) {
                endTime = SilentUpgradeSender.convertUtcToLocal(timePeriod[1]);
                if (endTime.equals("00:00")) endTime = "24:00";
                selectedTime = startTime + "-" + endTime;
            } else {
                selectedTime = startTime;
            }
        }
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public RelativeLayout root;
        public TextView timeText;
        public ImageView checkIcon;
    }

    class TimeAdapter extends BaseAdapter {
        private Context context;
        private List<String> items = new ArrayList<>();

        public TimeAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reassigned on every getView call; it only carries the current row's views within that
         * call.
         */
        private ViewHolder holder;

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated and its holder attached as the tag; a recycled row gets its
            // holder back from the tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.frag_silenceupgrade_list_item, null);
                holder = new ViewHolder();
                holder.timeText = (TextView) view.findViewById(R.id.selected_time);
                holder.checkIcon = (ImageView) view.findViewById(R.id.selected_img);
                holder.root = (RelativeLayout) view;

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The check icon is tinted with the highlight color on every call, whether or not it
            // is shown.
            Drawable draw = WAApplication.instance.getResources().getDrawable(R.drawable.global_choice_an);
            Drawable drawable = SkinStrings.tintDrawableWithColor(WAApplication.instance, draw, ThemeColors.highlightColor);

            holder.checkIcon.setImageDrawable(drawable);
            holder.timeText.setText(items.get(i));
            String period = items.get(i);
            // The selected row shows the icon and uses the highlight text color; other rows hide
            // the icon with INVISIBLE, which keeps its layout space.
            if (selectedTime.equals(period)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.timeText.setTextColor(ThemeColors.highlightColor);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
                holder.timeText.setTextColor(ThemeColors.textColor);
            }
            return view;
        }
    }
}
