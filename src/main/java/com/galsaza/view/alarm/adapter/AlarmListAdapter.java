/*
 * Feeds a swipe-to-reveal list of device alarms. Each row shows the local time, the repeat days
 * and an enable toggle, with a delete button behind the swipe. Toggling or deleting sends a
 * request through the current DeviceService and shows a loading dialog; the callback then updates
 * the alarm locally and calls refreshList. refreshList posts the redraw to the supplied Handler
 * and hides the dialog 500 ms later. Without a Handler, refreshList returns early and skips both
 * the redraw and the dialog dismissal.
 */
package com.galsaza.view.alarm.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.skin.SkinStrings;
import com.views.view.swipelayout.SwipeLayout;
import com.views.view.swipelayout.SwipeListBaseAdapter;
import com.views.view.swipelayout.SwipeListenerAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.view.alarm.AlarmPickerFragment;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.bean.AlarmDays;
import config.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class AlarmListAdapter extends SwipeListBaseAdapter {

    private Context context;
    List<AlarmInfo> alarms = new ArrayList<>();
    /**
     * Chooses the time format used in bindView; it defaults to 24-hour.
     */
    private boolean use24Hour = true;
    private Handler handler;

    public AlarmListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setUse24Hour(boolean use24Hour) {
        this.use24Hour = use24Hour;
    }

    /**
     * Keeps the caller's list itself, so removals in deleteAlarm change that same list.
     */
    public void setAlarms(List<AlarmInfo> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }

    public List<AlarmInfo> getAlarms() {
        return this.alarms;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    /**
     * Returns the position, not the alarm; use getAlarms to reach the data.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_allalarms_swipelayout, null);
    }

    @Override
    public int getSwipeId(int position) {
        return R.id.swipe;
    }

    @Override
    public void bindView(final int position, View view) {

        TextView txtTime = (TextView) view.findViewById(R.id.valarm_time);
        TextView txtRate = (TextView) view.findViewById(R.id.valarm_trigger);
        final ToggleButton toggleEnable = (ToggleButton) view.findViewById(R.id.valarm_enable);
        Button btnDelete = (Button) view.findViewById(R.id.valarm_delete);
        btnDelete.setText(SkinStrings.getString("alarm_Delete"));

        // getSwipeId ignores position, so every row's swipe layout is found by the same id.
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(this.getSwipeId(position));
        final AlarmInfo alarm = alarms.get(position);

        // The trimmed UTC string is passed through AlarmInfo.utc2Local. A null result, or text
        // that does not parse as yyyy-MM-dd HH:mm:ss, leaves strTime empty and the row shows no
        // time.
        String timeUTC = AlarmInfo.utc2Local(alarm.getUTCTime().trim());

        String strTime = "";
        try {
            if (timeUTC != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = format.parse(timeUTC);
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(d);
                // %2s pads to width two with a space, which is then turned into 0. For example,
                // minute 5 becomes 05.
                String min = String.format("%2s", mCalendar.get(Calendar.MINUTE)).replace(" ", "0");
                String hourStr = "";
                if (use24Hour) {
                    String hour = String.format("%2s", mCalendar.get(Calendar.HOUR_OF_DAY)).replace(" ", "0");
                    strTime = hour + ":" + min;
                } else {
                    // 12-hour mapping: hour 0 becomes 12 AM, 1 to 11 stay AM, 12 stays 12 PM, and
                    // 13 to 23 lose 12 and are PM. For example, 13:05 shows as 01:05 PM.
                    int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                    String AMPM = SkinStrings.getString("alarm_AM");
                    if (hour < 12) {
                        if (hour == 0) {
                            hour = 12;
                        }
                    } else {
                        AMPM = SkinStrings.getString("alarm_PM");
                        if (hour != 12) {
                            hour = hour - 12;
                        }
                    }
                    hourStr = String.format("%2s", hour).replace(" ", "0");
                    strTime = hourStr + ":" + min + " " + AMPM;
                }
            }
        } catch (Exception e) {
        }
        txtTime.setText(strTime);


        // rate
        AlarmDays days = new AlarmDays();
        // The repeat text is built from the alarm's special days using AlarmPickerFragment's
        // formatter.
        days.setDays(alarm.getDaysSpecial());
        String rate = AlarmPickerFragment.formatRepeatDays(days);
        txtRate.setText(rate);

        toggleEnable.setChecked(alarm.getEnable() == AlarmInfo.AlarmEnable.Enable);

        txtTime.setTextColor(ThemeColors.contentText);
        txtRate.setTextColor(ThemeColors.contentSubText);

        // The toggle has already flipped when the click arrives, so its new state is sent. On
        // failure, updateAlarmEnable restores the alarm's old flag and the rebind resets the
        // toggle.
        toggleEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = toggleEnable.isChecked();
                updateAlarmEnable(alarm, isChecked);
            }
        });

        // While a row is swiped open, child 1 of its swipe layout and every view inside it are
        // disabled; closing the row enables them again.
        swipeLayout.addSwipeListener(new SwipeListenerAdapter() {
            @Override
            public void onClose(SwipeLayout layout) {
                super.onClose(layout);
                applySwipeState(layout, true);
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);
                applySwipeState(layout, false);
            }

            private void applySwipeState(SwipeLayout layout, boolean enabled) {
                View toggleLayout = layout.getChildAt(1);
                setViewEnabled(toggleLayout, enabled);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAlarm(alarm);
            }
        });
    }

    /**
     * Recursive, so every descendant of a container is enabled or disabled along with it.
     */
    private void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                setViewEnabled(childView, enabled);
            }
        }
    }

    private void updateAlarmEnable(final AlarmInfo alarm, boolean enable) {

        // With no current device service, nothing is sent and no dialog is shown. The toggle keeps
        // its flipped state until the row is bound again.
        DeviceService service = AlarmSettingMainActivity.getCurrentDeviceService();
        if (service == null) {
            return;
        }
        String successSet = SkinStrings.getString("alarm_Successfully_Set");
        WAApplication.instance.toggleLoadingDialog((Activity) context, true, successSet);

        AlarmInfo.AlarmEnable enable2 = AlarmInfo.AlarmEnable.Enable;
        if (!enable) {
            enable2 = AlarmInfo.AlarmEnable.Disable;
        }
        // The previous state is saved so a failure can revert it. The new state is set on the
        // alarm before the alarm is passed to updateAlarm.
        final AlarmInfo.AlarmEnable last = alarm.getEnable();
        alarm.setEnable(enable2);

        service.updateAlarm(alarm, new ResponseCallback() {
            @Override
            public void onSuccess(Map data) {
                // 成功保存数据。
                refreshList();
            }

            @Override
            public void onFailure(Throwable error) {
                // 失败处理。
                String fail = SkinStrings.getString("alarm_Set_fail");
                WAApplication.instance.showToast((Activity) context, true, fail);
                alarm.setEnable(last);
                refreshList();
            }
        });
    }

    private void deleteAlarm(final AlarmInfo alarm) {
        DeviceService service = AlarmSettingMainActivity.getCurrentDeviceService();
        if (service == null) {
            return;
        }
        String deleting = SkinStrings.getString("alarm_Deleting____");
        WAApplication.instance.toggleLoadingDialog((Activity) context, true, deleting);

        // Deletes by alarm name. On success, the alarm is removed from the list, on the Handler
        // when one exists, and listeners are told that the alarm list changed.
        service.deleteAlarm(alarm.getName(), new ResponseCallback() {
            @Override
            public void onSuccess(Map data) {
                String success = SkinStrings.getString("alarm_Delete_success");
                WAApplication.instance.showToast((Activity) context, true, success);
                if (handler != null) {
                    // This removal is posted before refreshList's own post, so on the same Handler
                    // the item is gone before notifyDataSetChanged runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            alarms.remove(alarm);
                        }
                    });
                } else {
                    alarms.remove(alarm);
                }
                refreshList();
                AlbumInfoNotifier.getInstance().notifyAlarmMainChanged();
            }

            @Override
            public void onFailure(Throwable error) {
                // 失败处理。
                String failed = SkinStrings.getString("alarm_Delete_fail");
                WAApplication.instance.showToast((Activity) context, true, failed);
                refreshList();
            }
        });
    }

    /**
     * The redraw and the closing of swiped rows are posted to the Handler rather than run inside
     * the callback.
     */
    private void refreshList() {
        if(handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                closeAllItems();
            }
        });
        dismissLoadingDelayed();
    }

    /**
     * Hides the loading dialog 500 ms after the redraw was posted. It is only reached when handler
     * is non-null.
     */
    private void dismissLoadingDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
            }
        }, 500);
    }

}
