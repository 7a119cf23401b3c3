/*
 * Lets the user schedule when a light turns off and when it turns on, using four fixed rows: a
 * switch row and a schedule row for each. On resume it registers with EventBus and asks the
 * current device for its light status. Incoming rate messages fill the matching schedule row and
 * turn its switch on, and weekday messages rebuild a row's weekday label and mask. Edits from the
 * adapter callbacks change the shared items list in place. Done sends one command per schedule row
 * over the device socket and closes the page behind a one-second loading dialog.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.uart.SocketThread;
import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.dlg.TimePickerDialog;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalEventMessage;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalRateItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeLightSwitchItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalWeekdayItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.PresetFragment;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IOT4NormalTimeLightSwitchFragment extends PresetFragment {
    /**
     * Shared with the adapter by reference; edits, events and saving all work on this one list of
     * rows typed 0 to 3.
     */
    private List<IOT4NormalTimeLightSwitchItem> items;
    private TextView titleView;
    private Button backButton;
    private Button doneButton;
    private RecyclerView recyclerView;

    private View header;

    /**
     * Taken in getListView from the app's last device. When it is null, no views are set up and no
     * commands are sent.
     */
    private DeviceItem device;

    private IOT4NormalTimeLightSwitchAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused. On a later call it is first detached from its old
        // parent so it can be returned and attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot4normal_time_light_switch, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Order matters: getListView creates the views and adapter that getGridView wires up and
        // refreshTheme styles. Both later calls cope with the nulls left when there is no device.
        getListView();
        getGridView();
        refreshTheme();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only from resume to pause, so the @Subscribe handlers below get no messages
        // while the page is paused.
        EventBus.getDefault().register(this);
        initDeezerOptions();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void getListView() {
        device = WAApplication.instance.lastDevice;

        // With no device the views and adapter stay null, and getGridView then sets no
        // listeners.
        if (device == null) {
            return;
        }

        header = rootView.findViewById(R.id.vheader);
        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new IOT4NormalTimeLightSwitchAdapter(getActivity());
        // The four default rows are rebuilt every time the view is created, so unsaved edits in
        // the list are reset.
        adapter.setItems(initIHeartRadioOptions());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        String titleScheduling = SkinStrings.getString("iot_Scheduling");
        titleView.setText(titleScheduling);
        String doneText = SkinStrings.getString("iot_Done");  //Done
        doneButton.setText(doneText);
    }

    /**
     * Sends the get-light-status command on the device socket. It does nothing when there is no
     * device, no service registered for its uuid, or no socket.
     */
    private void initDeezerOptions() {
        if (device == null) {
            return;
        }

        DeviceService service = CallbackRegistry.getInstance().get(device.uuid);

        if (service == null) {
            return;
        }

        SocketThread socket = service.getSocketThread();

        if (socket != null) {
            socket.sendCommand(IOT4NormalCommands.buildGetLightStatus());
        }
    }

    /**
     * Fills the shared list with the defaults: a type 0 "turn off at" switch row, its type 1
     * schedule at 12:00 AM, a type 2 "turn on at" switch row, and its type 3 schedule at 7:00 AM.
     * Both schedules take their rate and weekday number from the first AllWeekday entry. The list
     * is cleared first so repeated calls don't stack rows.
     */
    private List<IOT4NormalTimeLightSwitchItem> initIHeartRadioOptions() {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();
        IOT4NormalTimeLightSwitchItem tiem1 = new IOT4NormalTimeItem();
        tiem1.setType(0);
        String title1 = SkinStrings.getString("iot_Turn_off_at"); //Turn off at
        String desc1 = SkinStrings.getString("iot_Set_the_time_that_the_light_will_gradually_dim_and_then_shut_off__Tap_the_time_to_set_the_time_of_da");  //Set the time that the light will gradually dim and then shut off. Tap the time to set the time of day.
        tiem1.setTitle(title1);
        ((IOT4NormalTimeItem) tiem1).setDescription(desc1);
        ((IOT4NormalTimeItem) tiem1).setChecked(false);
        items.add(tiem1);

        IOT4NormalTimeLightSwitchItem rate1 = new IOT4NormalRateItem();
        rate1.setType(1);
        ((IOT4NormalRateItem) rate1).setRate(IOT4NormalWeekdayItem.AllWeekday[0][0]);
        ((IOT4NormalRateItem) rate1).setWeekdayNum(IOT4NormalWeekdayItem.AllWeekday[0][1]);
        ((IOT4NormalRateItem) rate1).setHour(12);
        ((IOT4NormalRateItem) rate1).setMintue(0);
        ((IOT4NormalRateItem) rate1).setApm(SkinStrings.getString("alarm_AM"));
        items.add(rate1);

        IOT4NormalTimeLightSwitchItem tiem2 = new IOT4NormalTimeItem();
        tiem2.setType(2);
        String title2 = SkinStrings.getString("iot_Turn_on_at"); //Turn on at
        String desc2 = SkinStrings.getString("iot_Set_the_time_that_the_light_will_turn_on_and_gradually_brighten__Tap_the_time_to_set_the_time_of_day");  //Set the time that the light will turn on and gradually brighten. Tap the time to set the time of day.
        tiem2.setTitle(title2);
        ((IOT4NormalTimeItem) tiem2).setDescription(desc2);
        ((IOT4NormalTimeItem) tiem1).setChecked(false);
        items.add(tiem2);

        IOT4NormalTimeLightSwitchItem rate2 = new IOT4NormalRateItem();
        rate2.setType(3);
        ((IOT4NormalRateItem) rate2).setRate(IOT4NormalWeekdayItem.AllWeekday[0][0]);
        ((IOT4NormalRateItem) rate2).setWeekdayNum(IOT4NormalWeekdayItem.AllWeekday[0][1]);
        ((IOT4NormalRateItem) rate2).setHour(7);
        ((IOT4NormalRateItem) rate2).setMintue(0);
        ((IOT4NormalRateItem) rate2).setApm(SkinStrings.getString("alarm_AM"));
        items.add(rate2);

        return items;
    }

    @Override
    public void getGridView() {
        // A null adapter means getListView returned early for lack of a device, so none of these
        // views exist.
        if (adapter == null) {
            return;
        }

        doneButton.setOnClickListener(v -> {
            onDoneClick(v);
        });

        backButton.setOnClickListener(v -> {
            onBackClick(v);
        });

        // A switch flip only updates the item's checked flag; nothing is sent until Done.
        adapter.setSwitchListener((res, item) -> {
            setItemChecked(res, item);
        });

        adapter.setRateListener(new IOT4NormalTimeLightSwitchAdapter.RowClickListener() {
            @Override
            public void onRateClick(IOT4NormalRateItem item) {
                // Opens a RateFragment for the tapped schedule row.
                RateFragment fg = new RateFragment();
                fg.setRateItem(item);
                FragmentNavigator.addFragment(getActivity(), R.id.activity_container, fg, true);
            }

            @Override
            public void onTimeClick(IOT4NormalRateItem item) {
                TimePickerDialog dialog = new TimePickerDialog(getActivity()).configure();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Each dialog callback writes one part of the time straight into the row item and
                // refreshes the list. Integer.parseInt throws NumberFormatException if the dialog
                // returns a non-numeric hour or minute.
                TimePickerDialog.TimePickerListener listener = new TimePickerDialog.TimePickerListener() {
                    @Override
                    public void onHourSet(Dialog dialog, String value) {
                        item.setHour(Integer.parseInt(value));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onMinuteSet(Dialog dialog, String value) {
                        item.setMintue(Integer.parseInt(value));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onApmSet(Dialog dialog, String value) {
                        item.setApm(value);
                        adapter.notifyDataSetChanged();
                    }
                };

                dialog.setCancelable(true).setListener(listener);
                dialog.show();
                // The current time is passed unpadded after show(), e.g. hour 7 and minute 0
                // become "7" and "0".
                String h = "" + item.getHour();
                String m = "" + item.getMintue();
                String apm = item.getApm();
                dialog.setTime(h, m, apm);
            }
        });
    }

    private void onDoneClick(View v) {
        saveAndClose();
    }

    private void onBackClick(View v) {
        FragmentNavigator.popBackStack(getActivity());
    }

    private static void setItemChecked(boolean res, IOT4NormalTimeItem item) {
        item.setChecked(res);
    }

    @Override
    public void refreshTheme() {
        // Delegates through openArtist to openAlbum, where the styling happens.
        openArtist();
    }

    private void openArtist() {
        openAlbum();
    }

    /**
     * The null checks are needed because refreshTheme runs from onCreateView even when getListView
     * left the views unset.
     */
    private void openAlbum() {
        // 设置背景色
        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBackgroundColor);    //Background color
        }
        // 设置标题颜色
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.textColor);    //Title color
        }

        // 设置返回按钮图标
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        // The back icon is skinned, then tinted with the text/accent color pair, and set only if a
        // drawable results.
        drawable = SkinStrings.applySkin(drawable);
        int textColor = ThemeColors.textColor;
        int accentColor = ThemeColors.accentColor;
        ColorStateList color = SkinStrings.colorStateList(textColor, accentColor);
        drawable = SkinStrings.tint(drawable, color);

        if (drawable != null) {
            if (backButton != null) {
                backButton.setBackground(drawable);
            }
        }

        applyDoneButtonStyle();
    }

    private void applyDoneButtonStyle() {
        // The Done background is the skin shape tinted with the done start/end color pair, applied
        // only if both the button and the drawable exist.
        int textColor = ThemeColors.doneStartColor;
        int accentColor = ThemeColors.doneEndColor;
        ColorStateList color = SkinStrings.colorStateList(textColor, accentColor);
        Drawable drawableIcon = SkinStrings.getDrawable("shape_iot_login_bg");
        Drawable drawable = SkinStrings.tint(drawableIcon, color);
        if (doneButton != null && drawable != null) {
            doneButton.setBackground(drawable);
        }
    }

    private boolean isTurnOffChecked() {
        // Reads the first type 0 switch row and returns false when there is none. isTurnOnChecked
        // does the same for type 2.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                IOT4NormalTimeLightSwitchItem item = items.get(i);
                if (item instanceof IOT4NormalTimeItem && item.getType() == 0) {
                    return ((IOT4NormalTimeItem) item).isChecked();
                }
            }
        }

        return false;
    }

    private boolean isTurnOnChecked() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                IOT4NormalTimeLightSwitchItem item = items.get(i);
                if (item instanceof IOT4NormalTimeItem && item.getType() == 2) {
                    return ((IOT4NormalTimeItem) item).isChecked();
                }
            }
        }

        return false;
    }

    /**
     * Posts the delayed close in saveAndClose.
     */
    private Handler handler = new Handler();

    private void saveAndClose() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, null);
        // Hides the loading dialog and leaves the page 1000 ms later; the commands below are sent
        // in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                FragmentNavigator.popBackStack(getActivity());
            }
        }, 1000);

        // Commands go out in list order, so with the default rows the type 1 row's command comes
        // before the type 3 row's.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                IOT4NormalTimeLightSwitchItem item = items.get(i);
                if (item instanceof IOT4NormalRateItem) {
                    // The type 1 row belongs to "turn off": if the switch is on, its schedule is
                    // sent, otherwise that schedule is ended. Type 3 pairs with "turn on" the
                    // same way.
                    if (((IOT4NormalRateItem) item).getType() == 1) {
                        if (isTurnOffChecked()) {
                            sendRateCommand((IOT4NormalRateItem) item);
                        } else {
                            sendSwitchCommand(true);
                        }
                    } else if (((IOT4NormalRateItem) item).getType() == 3) {
                        if (isTurnOnChecked()) {
                            sendRateCommand((IOT4NormalRateItem) item);
                        } else {
                            sendSwitchCommand(false);
                        }
                    }
                }

                try {
                    // Pauses 50 ms after every item, switch rows included, which spaces the socket
                    // commands apart; the four default rows add about 200 ms.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the payload from a 12-hour item and sends it with its row's command: buildGobed for
     * type 1, buildGetup otherwise. It returns without sending if the device, service or socket is
     * missing.
     */
    private void sendRateCommand(IOT4NormalRateItem item) {
        if (device == null) {
            return;
        }

        DeviceService service = CallbackRegistry.getInstance().get(device.uuid);

        if (service == null) {
            return;
        }

        SocketThread socket = service.getSocketThread();

        if (socket == null) {
            return;
        }

        // Payload: 24-hour "HHmm" followed by the weekday mask
        StringBuffer bf = new StringBuffer();
        // Examples: 12:30 AM gives "0030", 7:05 AM gives "0705", 10:00 AM gives "1000", 3:05 PM
        // gives hour 15 and "1505", and 12:15 PM gives 24, written "1215". Any label other than
        // the AM string counts as PM.
        int hour = item.getHour();
        if (item.getApm().equals(SkinStrings.getString("alarm_AM"))) {
            if (hour < 10) {
                bf.append("0" + hour);
            } else if (hour == 12) {
                bf.append("00");
            } else {
                bf.append(hour);
            }
        } else {
            hour += 12;
            if (hour == 24) {
                bf.append("12");
            } else {
                bf.append(hour);
            }
        }

        int miniute = item.getMintue();
        if (miniute < 10) {
            bf.append("0" + miniute);
        } else {
            bf.append(miniute);
        }

        bf.append(item.getWeekdayNum());

        if (item.getType() == 1) {
            socket.sendCommand(IOT4NormalCommands.buildGobed(bf.toString()));
        } else {
            socket.sendCommand(IOT4NormalCommands.buildGetup(bf.toString()));
        }
    }

    /**
     * true ends the type 1 schedule with buildGobedEnd; false ends the type 3 schedule with
     * buildGetupEnd.
     */
    private void sendSwitchCommand(boolean isChecked) {
        if (device == null) {
            return;
        }

        DeviceService service = CallbackRegistry.getInstance().get(device.uuid);

        if (service == null) {
            return;
        }

        SocketThread socket = service.getSocketThread();

        if (socket == null) {
            return;
        }

        if (isChecked) {
            socket.sendCommand(IOT4NormalCommands.buildGobedEnd());
        } else {
            socket.sendCommand(IOT4NormalCommands.buildGetupEnd());
        }
    }

    /**
     * Rebuilds a schedule row's label and mask from the day list. Enabled days add their
     * abbreviation, and their numbers are parsed as hex and summed; e.g. enabled days numbered
     * "01" and "04" sum to 5, written "05". A space follows every position but the last, whether
     * the day is enabled or not. Returns early for non-schedule rows or an empty list.
     */
    private void updateWeekdays(IOT4NormalTimeLightSwitchItem item, List<IOT4NormalWeekdayItem> mCurrList) {
        if (!(item instanceof IOT4NormalRateItem)) {
            return;
        }

        if (mCurrList == null || mCurrList.size() <= 0) {
            return;
        }

        StringBuffer bf = new StringBuffer();
        int numSum = 0;
        for (int i = 0; i < mCurrList.size(); i++) {
            if (mCurrList.get(i).isEnable()) {
                bf.append(mCurrList.get(i).getAbbreviation());
                numSum += Integer.parseInt(mCurrList.get(i).getNumber(), 16);
            }

            if (i < mCurrList.size() - 1) {
                bf.append(" ");
            }
        }

        ((IOT4NormalRateItem) item).setRate(bf.toString());
        // Weekday mask as two-digit upper-case hex
        String h = Integer.toHexString(numSum);
        if (StringUtils2.isEmpty(h)) {
            return;
        }
        if (h.length() == 1) {
            h = "0" + h;
        }

        ((IOT4NormalRateItem) item).setWeekdayNum(h.toUpperCase());

        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateEventMessage(IOT4NormalEventMessage event) {
        for (int i = 0; i < items.size(); i++) {
            IOT4NormalTimeLightSwitchItem item = items.get(i);
            if (event.getType() == item.getType()) {
                updateWeekdays(item, event.getmCurrList());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IOT4NormalRateItem item) {
        onRateChanged(item);
    }

    /**
     * A type 3 message turns the type 2 switch on and copies its time and weekdays into the type 3
     * row. A type 1 message does the same for the type 0 switch and the type 1 row. Other types
     * change nothing but still refresh the list.
     */
    private void onRateChanged(IOT4NormalRateItem rateItem) {
        for (int i = 0; i < items.size(); i++) {
            IOT4NormalTimeLightSwitchItem item = items.get(i);
            if (rateItem.getType() == 3) {
                if (item.getType() == 2) {
                    if (item instanceof IOT4NormalTimeItem) {
                        ((IOT4NormalTimeItem) item).setChecked(true);
                    }
                } else if (item.getType() == 3) {
                    if (item instanceof IOT4NormalRateItem) {
                        copyRateSettings(rateItem, (IOT4NormalRateItem) item);
                    }
                }
            } else if (rateItem.getType() == 1) {
                if (item.getType() == 0) {
                    if (item instanceof IOT4NormalTimeItem) {
                        ((IOT4NormalTimeItem) item).setChecked(true);
                    }
                } else if (item.getType() == 1) {
                    if (item instanceof IOT4NormalRateItem) {
                        copyRateSettings(rateItem, (IOT4NormalRateItem) item);
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts the 24-hour source hour to 12-hour with AM/PM: 0 gives 12 AM, 9 gives 9 AM, 12
     * gives 12 PM, 18 gives 6 PM. An hour outside 0 to 23 leaves the target's hour and AM/PM
     * unchanged, but the minute and weekdays are still copied. The label is rebuilt from the mask
     * by parseWeekday.
     */
    private void copyRateSettings(IOT4NormalRateItem src, IOT4NormalRateItem dst) {
        int hour = src.getHour();
        int miniute = src.getMintue();
        String weekdayNum = src.getWeekdayNum();

        dst.setMintue(miniute);
        dst.setWeekdayNum(weekdayNum);
        dst.setRate(IOT4NormalWeekdayItem.parseWeekday(weekdayNum));
        if (hour == 0) {
            dst.setHour(12);
            dst.setApm(SkinStrings.getString("alarm_AM"));
        } else if (hour > 0 && hour < 12) {
            dst.setHour(hour);
            dst.setApm(SkinStrings.getString("alarm_AM"));
        } else if (hour == 12) {
            dst.setHour(12);
            dst.setApm(SkinStrings.getString("alarm_PM"));
        } else if (hour > 12 && hour < 24) {
            dst.setHour(hour - 12);
            dst.setApm(SkinStrings.getString("alarm_PM"));
        }
    }

}
