/*
 * Lets the user pick a device time with three wheels: AM/PM, hour 1 to 12 and minute 00 to 59. The
 * wheels start on the phone's current time. Each wheel's select listener writes its value into an
 * AlarmTimeBean. Pressing Done reads that bean, builds today's date with the chosen time, formats
 * it and sends it to the last device through DeviceCommands.setDeviceTime. A loading dialog is
 * shown while the command runs, then a toast reports the result, and the screen closes only on
 * success. onCreate must run initViews before bindListeners and initData, because both use the
 * picker views it looks up.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.alarm.util.AlarmDateFormatter;
import com.galsaza.view.alarm.bean.AlarmTimeBean;
import com.galsaza.view.alarm.bean.ItemPicker;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class AlarmSettingTimeActivity extends FragmentActivity {
    Resources resources;

    private String amText = null;

    private String pmText = null;
    /**
     * Item lists backing the three wheels; list1 holds hour labels "1" to "12" and list2 holds
     * minute labels "00" to "59", so a wheel index maps directly to a list position.
     */
    private List<ItemPicker> ampmItems, list1, list2;
    private PickerScrollView ampmPicker, pickerscrlllview1, pickerscrlllview2;
    /**
     * Holds the time the user selected, written only by the wheel listeners and read by saveAlarm.
     */
    private AlarmTimeBean alarmTime;
    private RelativeLayout headerLayout, pickerLayout;
    private TextView titleView;
    private Button cancelButton, doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_time);
        initViews();
        bindListeners();
        initData();
        applyTheme();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        amText = "AM";
        pmText = "PM";
        titleView = (TextView) findViewById(R.id.vtitle);
        ampmPicker = (PickerScrollView) findViewById(R.id.pickerscrlllview);
        pickerscrlllview1 = (PickerScrollView) findViewById(R.id.pickerscrlllview1);
        pickerscrlllview2 = (PickerScrollView) findViewById(R.id.pickerscrlllview2);
        headerLayout = (RelativeLayout) findViewById(R.id.vheader);
        pickerLayout = (RelativeLayout) findViewById(R.id.picker_rel);
        ampmPicker.setVisibility(View.VISIBLE);
        ampmPicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        ampmPicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));
        pickerscrlllview1.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        pickerscrlllview1.setmMinTextSize(resources.getDimension(R.dimen.font_14));
        pickerscrlllview2.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        pickerscrlllview2.setmMinTextSize(resources.getDimension(R.dimen.font_14));
        cancelButton = (Button) findViewById(R.id.vback);
        doneButton = (Button) findViewById(R.id.vmore);

        titleView.setText(SkinStrings.getString("devicelist_Setting_Time"));
        cancelButton.setText(SkinStrings.getString("alarm_Cancel"));
        doneButton.setText(SkinStrings.getString("alarm_Done"));
        cancelButton.setBackground(null);
        doneButton.setBackground(null);

        doneButton.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        ampmPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onItemSelected(ItemPicker pickers, int index) {
                // AM is chosen only when the label matches amText exactly; any other label counts
                // as PM.
                if (pickers.getShowContent().equals(amText)) {
                    alarmTime.setAm(true);
                } else {
                    alarmTime.setAm(false);
                }
            }
        });
        pickerscrlllview1.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onItemSelected(ItemPicker pickers, int index) {
                // Hour labels are not zero-padded, so single digits get a leading zero: "7"
                // becomes "07" while "12" is stored as is.
                if (pickers.getShowContent().length() == 2) {
                    alarmTime.setHour(pickers.getShowContent());
                } else {
                    alarmTime.setHour("0" + pickers.getShowContent());
                }
            }
        });
        pickerscrlllview2.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onItemSelected(ItemPicker pickers, int index) {
                alarmTime.setMinute(pickers.getShowContent());
            }
        });
        cancelButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
    }

    private void initData() {
        ampmItems = new ArrayList<>();
        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        alarmTime = new AlarmTimeBean();
        // Hour labels run from 1 to 12, so index = hour - 1; for example "1" is at index 0 and
        // "12" is at index 11.
        for (int i = 1; i <= 12; i++) {
            list1.add(new ItemPicker(String.valueOf(i)));
        }
        // Minutes are zero-padded to two digits, so index 5 shows "05" and the label always equals
        // the two-digit minute.
        for (int i = 0; i < 60; i++) {
            if (i < 10 && i >= 0) {
                list2.add(new ItemPicker("0" + i));
            } else {
                list2.add(new ItemPicker("" + i));
            }

        }
        ampmItems.add(new ItemPicker(amText));
        ampmItems.add(new ItemPicker(pmText));
        ampmPicker.setData(ampmItems);
        pickerscrlllview1.setData(list1);
        pickerscrlllview2.setData(list2);
        // A middle default is selected first (AM/PM index 1, hour index 6, minute index 30); the
        // call below then moves all three wheels to the current time.
        ampmPicker.setSelected(ampmItems.size() / 2);
        pickerscrlllview1.setSelected(list1.size() / 2);
        pickerscrlllview2.setSelected(list2.size() / 2);

        // Select the current system time
        syncPickersToNow();
    }

    /**
     * Calendar.HOUR gives 0 to 11, so 0 stands for 12 o'clock. For example, 3:05 PM gives AM/PM
     * index 1, hour index 2 ("3") and minute index 5 ("05"), while 12:40 AM gives HOUR 0, which
     * maps to index 11 ("12").
     */
    private void syncPickersToNow() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        int hour12 = cal.get(java.util.Calendar.HOUR); // 0-11
        int minute = cal.get(java.util.Calendar.MINUTE);
        int amPm = cal.get(java.util.Calendar.AM_PM); // 0=AM, 1=PM

        // AM/PM selection
        ampmPicker.setSelected(amPm);

        // Hour selection: list1 is 1..12
        int hourIndex = (hour12 == 0) ? 11 : hour12 - 1;
        // Shifting by one keeps hours 1 to 11 aligned with their labels; only hour 0 needs the
        // wrap to the last slot.
        pickerscrlllview1.setSelected(hourIndex);

        // Minute selection: list2 is 0..59
        pickerscrlllview2.setSelected(minute);
    }

    /**
     * Shared by both header buttons: Cancel closes with no change and Done starts the device
     * update; other views are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                finish();
            } else if (v == doneButton) {
                saveAlarm();
            }
        }
    };

    private void applyColors() {
        if (null != headerLayout) {
            headerLayout.setBackgroundColor(ThemeColors.settingHeaderBackgroundColor);
        }
        if (pickerLayout != null) {
            pickerLayout.setBackgroundColor(ThemeColors.settingContentBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.settingTitleTextColor);
        }

        // Both buttons use a normal/highlight state list; if no list is created, the buttons keep
        // their default text color.
        ColorStateList csl = SkinStrings.createColorStateList(ThemeColors.settingButtonTextColor, ThemeColors.highlightTextColor);
        if (null != csl && null != cancelButton && null != doneButton) {
            cancelButton.setTextColor(csl);
            doneButton.setTextColor(csl);
        }

    }

    private void applyTheme() {
        applyColors();
    }

    /**
     * The AM flag turns into Calendar's AM_PM value, 0 for AM and 1 for PM. A hour or minute
     * string that is not numeric falls back to 0.
     */
    private void saveAlarm() {
        int amPm = !alarmTime.isAm() ? 1 : 0;
        int hour = StringUtils2.isNumeric(alarmTime.getHour()) ? Integer.parseInt(alarmTime.getHour()) : 0;
        int minute = StringUtils2.isNumeric(alarmTime.getMinute()) ? Integer.parseInt(alarmTime.getMinute()) : 0;

        // Create a Calendar set to today, with the selected AM/PM, hour, and minute
        java.util.Calendar cal = java.util.Calendar.getInstance();
        AppLogger.log("PLAYER-UI", "ALARM YEAR: " + cal.get(java.util.Calendar.YEAR) + " MONTH: " + cal.get(java.util.Calendar.MONTH));
        // Picker hour 12 is set as HOUR 0 of the chosen half-day, e.g. 12 AM is midnight and
        // 12 PM is noon.
        cal.set(java.util.Calendar.AM_PM, amPm); // 0 = AM, 1 = PM
        // Hour 12 becomes 0 within the half-day, while 1 to 11 pass through; for example "07" with
        // PM gives 19:xx.
        cal.set(java.util.Calendar.HOUR, hour % 12);
        cal.set(java.util.Calendar.MINUTE, minute);

        // Set seconds to preserve existing seconds value
        int seconds = cal.get(java.util.Calendar.SECOND);
        // Date fields, year, month and day, are left at today's values from getInstance.
        cal.set(java.util.Calendar.SECOND, seconds);

        // The formatted string is what the device receives, so its layout is set entirely by
        // AlarmDateFormatter.
        String time = AlarmDateFormatter.formatTime(cal.getTime());

        AppLogger.log("PLAYER-UI", "ALARM date: " + time);

        // Send the chosen time to the current device
        DeviceItem mDevice = WAApplication.instance.lastDevice;
        String dataString = SkinStrings.getString("alarm_Setting____");
        // The loading dialog must be dismissed on both outcomes, which each callback branch does.
        WAApplication.instance.toggleLoadingDialog(this, true, dataString);
        // The command goes to the application's last device, read again at call time.
        DeviceCommands.setDeviceTime(WAApplication.instance.lastDevice, time, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // A null result counts as failure and goes through onFailure, so the dialog is
                // closed and the fail toast shown, while the screen stays open for another try.
                if (result == null) {
                    onFailure(new Exception("error"));
                    return;
                }
                WAApplication.instance.toggleLoadingDialog(AlarmSettingTimeActivity.this, false, null);
                WAApplication.instance.showToast(AlarmSettingTimeActivity.this, true, SkinStrings.getString("alarm_Successfully_Set"));
                AlarmSettingTimeActivity.this.finish();
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                AppLogger.log("PLAYER-UI", "ALARM 修改失败！");
                WAApplication.instance.toggleLoadingDialog(AlarmSettingTimeActivity.this, false, null);
                WAApplication.instance.showToast(AlarmSettingTimeActivity.this, true, SkinStrings.getString("alarm_Set_fail"));
            }
        });
    }
}
