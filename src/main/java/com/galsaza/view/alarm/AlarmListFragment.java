/*
 * Lists the current speaker's alarms and opens AlarmPickerFragment from a row tap or the add
 * button. The list is fetched from the DeviceService on each resume and on every
 * TYPE_ALARM_MAIN_CHANGED message, with replies posted to the main looper. Before the picker
 * opens, the hosting AlarmSettingMainActivity is reset and loaded with the alarm, its days and a
 * media title.
 */
package com.galsaza.view.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.view.alarm.adapter.AlarmListAdapter;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * The speaker's alarms: a row each, switched on or off and deleted in the row; tapping a row edits
 * that alarm, and the header's more button starts a new one. Both open AlarmPickerFragment.
 */
public class AlarmListFragment extends AlarmFragmentBase {
    private View rootView;
    private AlarmListAdapter adapter;
    private TextView emptyText;
    /**
     * Brings speaker replies back to the main thread before they touch the adapter or views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_alarm_list, null);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(SkinStrings.getString("alarm_clock"));
        Button back = (Button) rootView.findViewById(R.id.vback);
        // Back leaves the whole alarm activity, not just this page.
        back.setOnClickListener(v -> getActivity().finish());
        Button add = (Button) rootView.findViewById(R.id.vmore);
        add.setText(SkinStrings.getString("alarm_New_Clock"));
        add.setOnClickListener(v -> openPicker(null));

        emptyText = (TextView) rootView.findViewById(R.id.alarm_empty_text);
        emptyText.setText(SkinStrings.getString("alarm_You_haven_t_set_up_any_alarms_yet"));
        ListView listView = (ListView) rootView.findViewById(R.id.alarm_listview);
        adapter = new AlarmListAdapter(getActivity(), new Handler(Looper.getMainLooper()));
        adapter.setUse24Hour(DateFormat.is24HourFormat(getActivity()));
        listView.setAdapter(adapter);
        // position is taken as an index into adapter.getAlarms(), so that list must match the row
        // order.
        listView.setOnItemClickListener((parent, view, position, id) -> openPicker(adapter.getAlarms().get(position)));
        initPageView(rootView);
        // Sets the empty text's visibility from whatever the adapter holds before the speaker
        // answers.
        showAlarms(adapter.getAlarms());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAlarms();
    }

    /** An alarm saved, switched or deleted elsewhere: the list is read again. */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof AlbumMessage && ((AlbumMessage) data).getType() == MessageAlbumType.TYPE_ALARM_MAIN_CHANGED) {
            loadAlarms();
        }
    }

    /** Asks the speaker for its alarms and shows them on the main thread. */
    private void loadAlarms() {
        DeviceService service = AlarmSettingMainActivity.getCurrentDeviceService();
        // With no current device nothing is fetched, and the list keeps its rows.
        if (service == null) {
            return;
        }
        service.getAlarms(new ResponseCallback() {
            @Override
            public void onSuccess(final Map map) {
                final List<AlarmInfo> alarms = DeviceService.parseAlarms(map);
                // The callback's thread is not assumed, so the UI update is posted to the main
                // looper. The adapter check skips the update when no view has been built.
                mainHandler.post(() -> {
                    if (adapter != null) {
                        showAlarms(alarms);
                    }
                });
            }

            @Override
            public void onFailure(Throwable cause) {
            }
        });
    }

    /**
     * Shows the given alarms, or the empty text when there are none.
     */
    public void showAlarms(List<AlarmInfo> alarms) {
        adapter.setAlarms(alarms);
        emptyText.setVisibility(alarms == null || alarms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openPicker(AlarmInfo alarm) {
        AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
        // Resetting first clears any alarm left from the last edit, so a new alarm starts from a
        // blank state.
        activity.reset();
        AlarmPickerFragment picker = new AlarmPickerFragment();
        if (alarm != null) {
            activity.setAlarmInfo(alarm);
            // The activity's alarm bean takes the alarm's DaysSpecial text as its repeat days.
            activity.getAlarmBean().setDays(alarm.getDaysSpecial());
        }
        picker.setEditMode(alarm != null);
        picker.setUse24Hour(DateFormat.is24HourFormat(activity));
        // The picker names the alarm and its queue after the media title ("clock_N").
        activity.setMediaTitle(alarm != null ? alarm.getName() : newAlarmName());
        FragmentNavigator.addFragment(activity, R.id.vfrag, picker, true);
    }

    /** The first name "clock_N" no listed alarm has. */
    private String newAlarmName() {
        // Tries clock_1, clock_2 and so on, and stops at the first unused name: with alarms named
        // clock_1 and clock_3 it returns clock_2. The loop ends because a finite list can use only
        // finitely many names.
        for (int i = 1; ; i++) {
            boolean used = false;
            for (AlarmInfo a : adapter.getAlarms()) {
                // The |= goes through every alarm without breaking early; any match marks the name
                // taken.
                used |= ("clock_" + i).equals(a.getName());
            }
            if (!used) {
                return "clock_" + i;
            }
        }
    }
}
