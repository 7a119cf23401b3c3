/*
 * Builds the screen that creates or edits one device alarm. The user picks an hour, a minute, an
 * AM/PM label, a volume, a repeat rule and a music source. When the view is created, the picker
 * lists are built and then preset from the alarm held by the hosting AlarmSettingMainActivity.
 * Pressing Done first reads the pickers into a 24-hour time, then fetches the device's own date
 * and time. It then builds a play-queue XML for the chosen source and sends the alarm with a UTC
 * time; the queue is created on the device first when there is one. The fragment also observes
 * AlbumInfoNotifier, so choices made on the music and repeat sub-screens are written back into its
 * labels.
 */
package com.galsaza.view.alarm;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.tidal.TidalDataManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.SourceAlbumPair;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.view.alarm.bean.AlarmDays;
import com.galsaza.view.alarm.bean.AlarmTimeBean;
import com.galsaza.view.alarm.bean.ItemPicker;
import com.galsaza.view.dlg.DialogTextUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.PlayQueueXml;
import org.teleal.cling.support.playqueue.callback.SourceQueueXml;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymapping.KeyMappingItem;
import org.teleal.cling.support.playqueue.callback.model.QueueModel;
import org.teleal.cling.support.playqueue.callback.util.SourceNames;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * Registers as an Observer in onCreate and unregisters in onDestroy. Between those calls, messages
 * from the music and repeat screens update the labels here.
 */
public class AlarmPickerFragment extends AlarmFragmentBase implements View.OnClickListener, Observer {
    private TextView titleView;
    private View rootView4;
    private Button cancelButton, doneButton;
    /**
     * The minute picker's item index equals the minute value, because its list runs "00".."59".
     * The hour picker's index depends on use24Hour; see hourToPickerIndex.
     */
    private PickerScrollView amPmPicker, hourPicker, minutePicker;//数值选择器
    private RelativeLayout musicLayout, repeatLayout; //铃声、重复
    private SeekBar volumeSeekBar;
    private TextView volumeText, repeatText, musicText;
    TextView musicLabel, rateLabel, volumeLabel;
    /**
     * Runs the loading-dialog timeouts and UI updates that are posted from callbacks. Each timeout
     * is cancelled with removeCallbacks or removeCallbacksAndMessages once a reply arrives.
     */
    Handler handler4 = new Handler();
    /**
     * Created fresh in refreshTheme, filled by collectTime, and converted to UTC in sendAlarmInfo.
     */
    private AlarmTimeBean alarmTime;
    private List<ItemPicker> amPmItems; //选择am还是pm
    private List<ItemPicker> hourItems; //小时
    private List<ItemPicker> minuteItems; //分钟的
    /**
     * Loaded in getListView. It must be set before openAlbum builds the AM/PM list and before
     * collectTime compares against it.
     */
    private String amText = null;
    private String pmText = null;
    /**
     * Set by the picker listeners when the user scrolls, or by showHour, showMinute and showAmPm
     * when an existing alarm time is shown. collectTime reads these three fields.
     */
    private ItemPicker selectedAmPm; //选择am还是pm
    private ItemPicker selectedHour; //小时
    private ItemPicker selectedMinute; //分钟的
    private ImageView deviceImage;
    /**
     * The alarm context with its "clock_<digit>" prefix removed. It is stored in
     * WAApplication.currentTag, which later serves as the key for the saved queue XML.
     */
    private String queueName;
    String queueXml = null;
    /**
     * The device's "date time" string, fetched when Done is pressed. toUtcTime uses it so the
     * alarm time is converted against the device clock.
     */
    private String deviceTime = "";
    private boolean use24Hour = false;

    /**
     * Must be called before the view is created, because the hour list and AM/PM visibility are
     * decided in onCreateView.
     */
    public void setUse24Hour(boolean hour2) {
        use24Hour = hour2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumInfoNotifier.getInstance().addObserver(this);
    }

    /**
     * Inflates the layout once and reuses it on later calls. All setup then runs again on every
     * call, so the picker data and the shown alarm are rebuilt each time the view comes back.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView4 == null) {

            if (AppConfig.newAlarmLayout)
                rootView4 = inflater.inflate(R.layout.frag_alarm_picker_layout_new, null);//返回的view
            else
                rootView4 = inflater.inflate(R.layout.frag_alarm_picker_layout_new, null);//返回的view

        } else {

            // A reused view still attached to its old container must be detached first. Adding a
            // view that already has a parent throws IllegalStateException.
            if (rootView4.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView4.getParent();
                parent.removeView(rootView4);
            }
        }


        // The order matters. getListView finds the views and loads amText and pmText, getGridView
        // wires listeners onto those views, and refreshTheme builds the AM/PM list from the loaded
        // strings.
        getListView();
        getGridView();
        refreshTheme();
        applySkinColors();
        return rootView4;
    }

    private boolean editMode = false;

    public void setEditMode(boolean flag) {
        editMode = flag;
    }

    /**
     * Returns editMode. saveAlarm uses it to decide whether a missing music choice may fall back
     * to the alarm's existing context.
     */
    private boolean initDeezerOptions() {
        return editMode;
    }

    @Override
    public void onDestroy() {
        AlbumInfoNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Looks up every view in rootView4, applies the localized labels and sets the picker text
     * sizes. Optional labels are null-checked; the pickers and buttons are assumed present in the
     * layout.
     */
    @Override
    public void getListView() {
        amText = SkinStrings.getString("alarm_AM");
        pmText = SkinStrings.getString("alarm_PM");
        musicLabel = (TextView) rootView4.findViewById(R.id.textView11);
        if (musicLabel != null) {
            musicLabel.setText(SkinStrings.getString("alarm_Music"));
        }
        rateLabel = (TextView) rootView4.findViewById(R.id.alarm_rate_text);
        if (rateLabel != null) {
            rateLabel.setText(SkinStrings.getString("alarm_Rate"));
        }
        volumeLabel = (TextView) rootView4.findViewById(R.id.vtxt_volume);
        if (volumeLabel != null) {
            volumeLabel.setText(SkinStrings.getString("alarm_Volume"));
        }

        deviceImage = (ImageView) rootView4.findViewById(R.id.vdevice_select_volimg1);

        amPmPicker = (PickerScrollView) rootView4.findViewById(R.id.pickerscrlllview);//am/pm

        amPmPicker.setClickable(false);

        hourPicker = (PickerScrollView) rootView4.findViewById(R.id.pickerscrlllview1);  //小时
        minutePicker = (PickerScrollView) rootView4.findViewById(R.id.pickerscrlllview2);  //分钟

        doneButton = (Button) rootView4.findViewById(R.id.vmore);
        cancelButton = (Button) rootView4.findViewById(R.id.vback);
        titleView = (TextView) rootView4.findViewById(R.id.vtitle);

        cancelButton.setText(SkinStrings.getString("alarm_Cancel"));
        doneButton.setText(SkinStrings.getString("alarm_Done"));
        doneButton.setVisibility(View.VISIBLE);

        initPageView(rootView4);

        cancelButton.setBackground(null);
        doneButton.setBackground(null);

        musicLayout = (RelativeLayout) rootView4.findViewById(R.id.relative_music);
        repeatLayout = (RelativeLayout) rootView4.findViewById(R.id.relative_pinglu);
        volumeText = (TextView) rootView4.findViewById(R.id.alarm_volume_text);
        volumeSeekBar = (SeekBar) rootView4.findViewById(R.id.vdevice_select_volseeker1);
        repeatText = (TextView) rootView4.findViewById(R.id.choos_music_text1);
        musicText = (TextView) rootView4.findViewById(R.id.choos_music_text);
        // The AM/PM picker is only forced visible in 12-hour mode. In 24-hour mode it keeps
        // whatever visibility the layout gives it.
        if (!use24Hour) {
            amPmPicker.setVisibility(View.VISIBLE);
        }
        amPmPicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        amPmPicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14));
        hourPicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        hourPicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14));
        minutePicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        minutePicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14));

        // The title distinguishes a new alarm from an edit, so setEditMode must also run before
        // the view is created.
        if (!editMode) {
            titleView.setText(SkinStrings.getString("alarm_New_Clock").toUpperCase());
        } else {
            titleView.setText(SkinStrings.getString("alarm_Edit_clock").toUpperCase());
        }
        headerLayout = (RelativeLayout) rootView4.findViewById(R.id.vheader);
        pickerLayout = (RelativeLayout) rootView4.findViewById(R.id.picker_rel);
    }

    private RelativeLayout headerLayout;
    private RelativeLayout pickerLayout;

    /**
     * Attaches all click, select and seek listeners. It needs the views found by getListView.
     */
    @Override
    public void getGridView() {
        doneButton.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        // Consuming every touch on the root stops taps from falling through to views laid out
        // beneath this fragment.
        rootView4.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        amPmPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onItemSelected(ItemPicker pickers, int value) {
                selectedAmPm = pickers;
            }
        });
        hourPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onItemSelected(ItemPicker pickers, int value) {
                selectedHour = pickers;
            }
        });
        minutePicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onItemSelected(ItemPicker pickers, int value) {
                selectedMinute = pickers;
            }
        });
        // Only the release of the thumb updates the percentage text. The value actually sent is
        // read from the seek bar in sendAlarmInfo.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeText.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
        // Cancel tells the activity to reset its pending alarm state and leaves without saving.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlarmSettingMainActivity mainActivity = (AlarmSettingMainActivity) getActivity();
                mainActivity.reset();
                FragmentNavigator.popBackStack(mainActivity);
            }
        });
    }

    /**
     * Builds fresh picker lists and a new AlarmTimeBean, then selects each list's middle item as a
     * default. For example, size 2/2 = 1 selects PM, 12/2 = 6 selects "7" (or 24/2 = 12 selects
     * "12"), and 60/2 = 30 selects "30". showAlarmInfo then overrides these with the stored
     * alarm's values when it has a parsable local time.
     */
    @Override
    public void refreshTheme() {
        amPmItems = openAlbum();
        hourItems = initIHeartRadioOptions();
        minuteItems = openArtist();
        alarmTime = new AlarmTimeBean();
        amPmPicker.setData(amPmItems);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        amPmPicker.setSelected(amPmItems.size() / 2);
        hourPicker.setSelected(hourItems.size() / 2);
        minutePicker.setSelected(minuteItems.size() / 2);
        showAlarmInfo(((AlarmSettingMainActivity) (getActivity())).getAlarmInfo());
    }

    /**
     * Hour labels: in 24-hour mode "00".."23", made by padding with "%2s" and replacing the space
     * with "0" (5 becomes " 5", then "05"). In 12-hour mode the labels are "1".."12", so index =
     * hour - 1.
     */
    private List<ItemPicker> initIHeartRadioOptions() {
        List<ItemPicker> pickerList = new ArrayList<ItemPicker>();
        if (use24Hour) {
            for (int i = 0; i < 24; i++) {
                String st = String.format("%2s", i).replace(" ", "0");
                pickerList.add(new ItemPicker(st));
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                pickerList.add(new ItemPicker(String.valueOf(i)));
            }
        }
        return pickerList;
    }


    /**
     * 设置显示数据 (60min)
     */
    private List<ItemPicker> openArtist() {
        List<ItemPicker> list = new ArrayList<ItemPicker>();
        for (int i = 0; i < 60; i++) {
            if (i < 10 && i >= 0) {
                list.add(new ItemPicker("0" + i));
            } else {
                list.add(new ItemPicker("" + i));
            }
        }
        return list;
    }

    /**
     * Index 0 is AM and index 1 is PM. showAmPm relies on this order.
     */
    private List<ItemPicker> openAlbum() {
        List<ItemPicker> amPmList = new ArrayList<ItemPicker>();
        amPmList.add(new ItemPicker(amText));
        amPmList.add(new ItemPicker(pmText));
        return amPmList;
    }

    /**
     * Tints the device icon and headings with the theme colours and restyles the volume bar. Both
     * rely on views found in getListView.
     */
    private void applySkinColors() {
        Drawable d = SkinStrings.tint(SkinStrings.wrap(WAApplication.instance.getResources().getDrawable(R.drawable.devicemanage_alarmsetting_002_an)), SkinStrings.createColorStateList(ThemeColors.tintColor, ThemeColors.tintColor));
        if (deviceImage != null && d != null) {
            deviceImage.setImageDrawable(d);
        }
        if (musicLabel != null) {
            musicLabel.setTextColor(ThemeColors.textColorHeading);
        }
        if (rateLabel != null) {
            rateLabel.setTextColor(ThemeColors.textColorHeading);
        }
        if (volumeLabel != null) {
            volumeLabel.setTextColor(ThemeColors.textColorHeading);
        }

        applySeekBarStyle();

        View emptyView = rootView4.findViewById(R.id.v_empty_1);
        if (emptyView != null)
            emptyView.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Replaces the seek bar's progress drawable with three layers. A grey background and a grey
     * secondary progress sit under a theme-coloured progress layer. The progress layer is a
     * ScaleDrawable anchored left that scales only its width (scaleHeight -1), so the bar's level
     * stretches it from the left.
     */
    private void applySeekBarStyle() {
        if (volumeSeekBar == null) {
            return;
        }

        ColorDrawable bg = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        ColorDrawable bgSecond = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        ScaleDrawable bgFg = new ScaleDrawable(new ColorDrawable(ThemeColors.light), Gravity.LEFT, 1, -1);//这个可用这个拉伸的
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bg, bgSecond, bgFg});
        // The layer ids tell the ProgressBar which layer is background, secondary progress and
        // progress. Without them the level would not be applied to the coloured layer.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        // The new drawable starts with empty bounds. Copying the old bounds keeps the bar drawn at
        // its size until the next layout.
        Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
        volumeSeekBar.setProgressDrawable(layerDrawable);
        volumeSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Done saves the alarm, the music row opens the source chooser, and the repeat row opens the
     * day chooser seeded with the activity's current AlarmDays.
     */
    @Override
    public void onClick(View v) {
        AlarmSettingMainActivity mainActivity = (AlarmSettingMainActivity) getActivity();
        if (v == doneButton) {
            // The picker values are captured before the asynchronous device query, so saveAlarm
            // always uses the time shown when Done was pressed.
            collectTime();

            // With no current device the tap does nothing beyond collecting the time; no message
            // is shown.
            DeviceItem dev = WAApplication.instance.lastDevice;
            if (dev == null) {
                return;
            }
            DeviceCommands.fetchDeviceProperty(dev, new DeviceCommands.PropertyCallback() {
                @Override
                public void onResult(String data, DeviceProperty p) {
                    // saveAlarm runs only after the device time is known, because sendAlarmInfo
                    // needs deviceTime for the UTC conversion. On an error nothing is saved and no
                    // message is shown.
                    deviceTime = p.date + " " + p.time;
                    saveAlarm();
                }

                @Override
                public void onError(Throwable error) {

                }
            });

        } else if (v == musicLayout) {
            FragmentNavigator.addFragment(mainActivity, R.id.vfrag, new AlarmMusicFragment(), true);
        } else if (v == repeatLayout) {
            AlarmRateFragment f = new AlarmRateFragment();
            f.setDays(mainActivity.getAlarmBean());
            FragmentNavigator.addFragment(mainActivity, R.id.vfrag, f, true);
        }
    }

    /**
     * 把选中的时间换算成24小时制
     */
    private void collectTime() {
        int hour = Integer.valueOf(selectedHour.getShowContent());//小时
        int minute = Integer.valueOf(selectedMinute.getShowContent());//分钟
        if (!use24Hour) {
            if (selectedAmPm.getShowContent().equals(amText)) {
                if (hour == 12)
                    hour = 0;
            } else {
                if (hour == 12)
                    hour = 12;
                else
                    hour += 12;
            }
        }
        AppLogger.log("APP-UI", "ALARM hour: " + hour + "  minute:" + minute);
        alarmTime.setHour(String.valueOf(hour));
        alarmTime.setMinute(String.valueOf(minute));
    }

    /**
     * Fills the screen from a stored alarm: repeat text, volume, music label, picker time and the
     * queue name. Any exception inside the try shows the "alarm_Fail" toast. The preset lookup
     * after the try still runs.
     */
    private void showAlarmInfo(AlarmInfo dataBean) {
        try {
            AlarmSettingMainActivity mainActivity = (AlarmSettingMainActivity) getActivity();
            repeatText.setText(formatRepeatDays(mainActivity.getAlarmBean()));
            int volume = readVolume(dataBean);
            volumeText.setText(volume + "%");
            volumeSeekBar.setProgress(volume);
            // Two regexes run on the context. For display, "clock_" plus one digit plus an
            // optional underscore is removed. For queueName only "clock_" plus the digit is
            // removed, so "clock_1_Living" shows "Living" but gives queueName "_Living".
            musicText.setText((dataBean.getContext()).replaceAll("clock_\\d[_]?", ""));
            queueName = dataBean.getContext().replaceAll("clock_\\d", "");
            WAApplication.currentTag = queueName;
            AppLogger.log("APP-UI", "current queueName= " + queueName);
            // Fetches the device's current XML for this queue and keeps it in sessionValues under
            // queueName. sendAlarmInfo later recreates the queue from this copy through
            // backupQueue.
            PlaybackService.browseQueue(WAApplication.instance.lastDevice, queueName, new PlaybackService.BrowseQueueCallback() {
                @Override
                public void onSuccess(String contextXml) {
                    WAApplication.sessionValues.put(queueName, contextXml);
                    AppLogger.log("APP-UI", "save queueName   queueContext = " + queueName + "    ");
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    AppLogger.log("APP-UI", "queueName_queueContext browseQueue   onFailed  " + t.getMessage());
                }
            });
            String locTime = dataBean.getLocalTime();
            AppLogger.log("APP-UI", "ALARM locTime: " + locTime);
            // The local time is expected as "<date> HH:MM..." separated by a space (char 32). For
            // "<date> 07:30:00", the second token gives hour "07" and minute "30". Without both a
            // space and a colon the pickers keep their middle defaults.
            String blank = String.valueOf((char) 32);
            if (locTime != null && locTime.contains(blank) && locTime.contains(":")) {
                String sub = locTime.split(blank)[1];
                showHour(sub.split(":")[0]);
                showMinute(sub.split(":")[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();

            WAApplication.instance.showToast(null, true, SkinStrings.getString("alarm_Fail"));
        }
        // In edit mode a context of at most two characters is a preset key number such as "3". Its
        // display name is then looked up from the device's key mapping. Longer contexts are queue
        // names already shown above.
        if (editMode && dataBean.getContext() != null) {
            if (dataBean.getContext().length() > 2) {
                return;
            }
            loadPresetQueue(dataBean);
        }
    }

    /**
     * Shows a loading dialog with a 10-second fallback that hides it. It then asks the device for
     * its key mappings and labels the music row with the preset whose 1-based number is the alarm
     * context.
     */
    private void loadPresetQueue(final AlarmInfo info) {
        WAApplication.instance.toggleLoadingDialog(this.getActivity(), true, null);
        handler4.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(AlarmPickerFragment.this.getActivity(), false, null);
            }
        }, 10 * 1000);

        PlaybackService.getKeyMapping(WAApplication.instance.lastDevice, new PlaybackService.QueueListCallback() {
            @Override
            public void onSuccess(final List<KeyMappingItem> keyItems) {
                WAApplication.instance.toggleLoadingDialog(AlarmPickerFragment.this.getActivity(), false, null);
                // Each reply cancels the pending 10-second timeout so the dialog is not toggled
                // again later. The label update is posted to handler4.
                if (handler4 == null) return;
                handler4.removeCallbacksAndMessages(null);
                handler4.post(new Runnable() {
                    @Override
                    public void run() {
                        int preset_key = WAApplication.instance.lastDevice.devStatus.preset_key;
                        // The device's preset count is capped at AppConfig.maxPresetCount before
                        // the mapping list is trimmed to it.
                        if (preset_key > AppConfig.maxPresetCount) {
                            preset_key = AppConfig.maxPresetCount;
                        }
                        List<KeyMappingItem> mappings = DialogTextUtils.limitToPresetCount(keyItems, preset_key);
                        try {
                            // Context "3" gives index 2, and "0" or negatives are clamped to 0. A
                            // non-numeric context or an index past the list end throws, and the
                            // label is then left unchanged.
                            int idx = Integer.parseInt(info.getContext()) - 1;
                            if (idx < 0) {
                                idx = 0;
                            }
                            KeyMappingItem item = mappings.get(idx);
                            musicText.setText(DialogTextUtils.toDisplayName(item.name));
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.toggleLoadingDialog(AlarmPickerFragment.this.getActivity(), false, null);
                handler4.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Starts from the device's current volume when a device is known. The alarm's own volume
     * replaces it whenever it parses as an integer.
     */
    private int readVolume(AlarmInfo info) {
        int volume = 0;
        DeviceItem dev = WAApplication.instance.lastDevice;
        if (dev != null) {
            volume = dev.devInfoExt.getDlnaCurrentVolume();
        }
        try {
            volume = Integer.parseInt(String.valueOf(info.getVolume()));
        } catch (Exception e) {
        }
        return volume;
    }

    /**
     * Selects the hour picker item and sets selectedHour to match. In 12-hour mode it also selects
     * AM for hours 0..11 and PM for 12..23.
     */
    private void showHour(String hour) {
        int n = Integer.valueOf(hour);
        int idx = hourToPickerIndex(n);
        hourPicker.setSelected(idx);
        if (use24Hour) {
            selectedHour = new ItemPicker(String.valueOf(hour));
        } else {
            selectedHour = hourToPicker(n);
            if (n >= 12) {
                showAmPm(1);
            } else {
                showAmPm(0);
            }
        }
    }

    /**
     * Maps a 0..23 hour to an index in the hour list. In 24-hour mode the index is the hour
     * itself. In 12-hour mode, 0 and 12 map to 11 (the "12" label), 1..11 map to hour - 1, and
     * 13..23 map to hour - 13 (15 gives 2, the "3" label).
     */
    private int hourToPickerIndex(int n) {
        if (use24Hour) {
            return n;
        } else {
            if (n >= 12) {
                if (n == 12) {
                    return 11;
                } else {
                    return (n - 12) - 1;
                }
            } else {
                if (n == 0) {
                    return 11;
                } else {
                    return n - 1;
                }
            }
        }
    }

    /**
     * Produces the 12-hour label for a 0..23 hour. 0 and 12 give "12", 13..23 drop 12 (15 gives
     * "3"), and 1..11 stay as they are.
     */
    private ItemPicker hourToPicker(int n) {
        String h;
        if (n >= 12) {
            if (n == 12) {
                h = "12";
            } else {
                h = String.valueOf(n - 12);
            }
        } else {
            if (n == 0) {
                h = "12";
            } else {
                h = String.valueOf(n);
            }
        }

        return new ItemPicker(h);
    }

    /**
     * The minute string doubles as the picker index, because list index equals minute. It is
     * zero-padded to two characters, so "5" becomes "05".
     */
    private void showMinute(String min) {
        minutePicker.setSelected(Integer.valueOf(min));
        String st = String.format("%2s", min).replace(" ", "0");
        selectedMinute = new ItemPicker(st);
    }

    /**
     * Index 0 selects the AM label and any other index the PM label, matching the order built in
     * openAlbum.
     */
    private void showAmPm(int idx) {
        amPmPicker.setSelected(idx);
        String str = (idx == 0) ? amText : pmText;
        selectedAmPm = new ItemPicker(str);
    }


    /**
     * Builds the repeat label: "Once", "Everyday", or a comma-separated list of selected days. For
     * the list, day index i below 6 takes name weeks[i + 1] and index 6 takes weeks[0]. The array
     * entries are themselves string keys that are resolved again through SkinStrings. The final
     * deleteCharAt drops the trailing comma.
     */
    public static String formatRepeatDays(AlarmDays days) {
        StringBuffer showStr = new StringBuffer();
        if (days.isOnce())//只一次
        {
            showStr.append(SkinStrings.getString("alarm_Once"));
        } else if (days.isEveryday())//全选
        {
            showStr.append(SkinStrings.getString("alarm_Everyday"));
        } else//多选择
        {
            String[] weeks = SkinStrings.getStringArray("alarm_Rate_Weeks");
            for (int i = 0; i < weeks.length; i++)
                if (days.isDaySelected(i)) {
                    if (i < 6) {
                        showStr.append(SkinStrings.getString(weeks[i + 1]) + ",");
                    } else {
                        showStr.append(SkinStrings.getString(weeks[0]) + ",");
                    }
                }
            showStr.deleteCharAt(showStr.length() - 1);
        }
        return showStr.toString();
    }


    /**
     * Hides the loading dialog if the device has not answered within the delay set in sendAlarm.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.toggleLoadingDialog(AlarmPickerFragment.this.getActivity(), false, null);
        }
    };

    /**
     * Shared between saveAlarm, sendAlarm and sendAlarmInfo. They are set in saveAlarm and read
     * when the alarm is sent.
     */
    String setFailMessage;
    String deviceName = null;
    String playlistName = null;
    String alarmName = null;

    /**
     * 点完成--根据所选音源生成队列并保存闹钟
     */
    private void saveAlarm() {
        handler4.removeCallbacks(timeoutRunnable);
        setFailMessage = SkinStrings.getString("alarm_Set_fail");
        AlarmSettingMainActivity mainActivity = (AlarmSettingMainActivity) (getActivity());
        NamedValue value = mainActivity.getAlbum();
        deviceName = mainActivity.getMediaTitle();
        if (initDeezerOptions()) {
            if (value != null) {
                playlistName = deviceName + "_" + value.getValue();
            } else {
                playlistName = mainActivity.getAlarmInfo().getContext();
            }
        } else {
            if (value == null) {
                WAApplication.instance.showToast(this.getActivity(), true, SkinStrings.getString("alarm_Content_is_empty__please_choose_a_valid_music"));
                return;
            }

            playlistName = deviceName + "_" + value.getValue();
        }
        alarmName = playlistName;

        // Each source key expects its own payload type and builds its XML differently. Sources
        // that send with an XML create that queue on the device before the alarm. PresetSongs and
        // Douban send no XML, so queueXml is cleared for them.
        String key = (value != null) ? value.getKey() : null;
        if (key != null) {
            if (key.equals(SourceNames.TTPOD)) {
                String ttpodCollocationsMode = value.getDescription();
                if (value.getPayload() != null) {
                    List dataAlbums = (List) value.getPayload();
                    queueXml = PlayQueueXml.withTracks(new QueueModel(alarmName, SourceNames.TTPOD, ttpodCollocationsMode), dataAlbums);
                    sendAlarm(false);
                }
            } else if (key.equals("MyFavouriteQueue")) {//My Favourite
                if (value.getPayload() instanceof AlbumInfo) {
                    AlbumInfo albumInfo = (AlbumInfo) value.getPayload();
                    List<AlbumInfo> list = new ArrayList<>();
                    list.add(albumInfo);
                    queueXml = PlayQueueXml.withFavouriteTracks(new QueueModel(alarmName, "MyFavouriteQueue", albumInfo.playUri), list);
                    sendAlarm(false);
                }
            } else if (key.equals("PresetSongs")) {//PresetSongs
                // A preset alarm names its key number, taken from the value's priority, as
                // context. It is sent as a key-map alarm.
                queueXml = null;
                playlistName = String.valueOf(value.getPriority());
                sendAlarm(true);
            } else if (key.equals("iHeartRadio")) {//iHeartRadio
                if (value.getPayload() instanceof IHeartRadioAlbumInfo) {
                    IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) value.getPayload();
                    QueueModel qm = new QueueModel(alarmName, "iHeartRadio", albumInfo.presetSearchUrl);
                    // The queue carries the signed-in account name for this device's uuid. The
                    // Rhapsody and Tidal branches do the same.
                    qm.loginUsername = IHeartRadioManager.getInstance().getAccount(WAApplication.instance.lastDevice.uuid).name;
                    queueXml = PlayQueueXml.withoutTracks(qm);
                    sendAlarm(false);
                }
            } else if (key.equals("TuneIn")) {//TuneIn
                if (value.getPayload() != null && value.getPayload() instanceof ArrayList<?>) {
                    List dataAlbums = (List) value.getPayload();
                    SourceItemBase item = new SourceItemBase();
                    item.Name = playlistName;
                    item.Source = "TuneIn";
                    item.SearchUrl = value.getDescription();
                    item.isRadio = true;
                    item.bCustomList = true;
                    queueXml = SourceQueueXml.build(item, dataAlbums, 0);
                    sendAlarm(false);
                }
            } else if (key.equals("Qingtingfm")) {//Qingtingfm
                if (value.getPayload() != null && value.getPayload() instanceof SourceAlbumPair) {
                    SourceAlbumPair pair = (SourceAlbumPair) value.getPayload();
                    SourceItemBase item = pair.sourceItem;
                    item.Name = playlistName;
                    item.bCustomList = true;
                    queueXml = SourceQueueXml.build(item, pair.albumInfos, 0);
                    sendAlarm(false);
                }
            } else if (key.equals("Douban")) {//Douban
                queueXml = null;
                playlistName = value.getValue();
                sendAlarm(false);
            } else if (key.equals("Rhapsody")) {//Rhapsody
                if (value.getPayload() != null && value.getPayload() instanceof QueueModel) {
                    QueueModel qm = (QueueModel) value.getPayload();
                    qm.name = alarmName;
                    qm.source = "Rhapsody";
                    qm.loginUsername = AccountManager.getInstance().getUserInfo(WAApplication.instance.lastDevice.uuid, "Rhapsody").username;
                    queueXml = PlayQueueXml.withRhapsodyTracks(qm, null);
                    sendAlarm(false);
                }
            } else if (key.equalsIgnoreCase("Tidal")) {//Tidal
                if (value.getPayload() != null && value.getPayload() instanceof QueueModel) {
                    QueueModel qm = (QueueModel) value.getPayload();
                    qm.name = alarmName;
                    qm.source = "Tidal";
                    qm.loginUsername = TidalDataManager.getInstance().getUserInfo(WAApplication.instance.lastDevice.uuid).username;
                    queueXml = PlayQueueXml.withTidalTracks(qm, null);
                    sendAlarm(false);
                } else if (value.getPayload() != null && value.getPayload() instanceof SourceAlbumPair) {
                    SourceAlbumPair pair = (SourceAlbumPair) value.getPayload();
                    SourceItemBase item = pair.sourceItem;
                    QueueModel qm = new QueueModel();
                    qm.searchUrl = item.SearchUrl;
                    qm.name = alarmName;
                    qm.source = "Tidal";
                    qm.loginUsername = TidalDataManager.getInstance().getUserInfo(WAApplication.instance.lastDevice.uuid).username;
                    queueXml = PlayQueueXml.withTidalTracks(qm, pair.albumInfos);
                    sendAlarm(false);
                }
            } else if (key.equalsIgnoreCase("Ximalaya")) {//Ximalaya
                if (value.getPayload() != null && value.getPayload() instanceof SourceAlbumPair) {
                    SourceAlbumPair pair = (SourceAlbumPair) value.getPayload();
                    SourceItemBase item = pair.sourceItem;
                    item.Name = playlistName;
                    item.bCustomList = true;
                    queueXml = SourceQueueXml.build(item, pair.albumInfos, 0);
                    sendAlarm(false);
                }
            } else if (key.equalsIgnoreCase("UPnPServer")) {//UPnPServer
                if (value.getPayload() != null && value.getPayload() instanceof SourceAlbumPair) {
                    SourceAlbumPair pair = (SourceAlbumPair) value.getPayload();
                    SourceItemBase item = pair.sourceItem;
                    // A UPnP server queue is named after the media title plus the item's own name,
                    // not the chosen value.
                    item.Name = deviceName + "_" + item.Name;
                    item.bCustomList = true;
                    queueXml = SourceQueueXml.build(item, pair.albumInfos, 0);
                    sendAlarm(false);
                }
            }

        } else {
            // With no source key, a context of at most two characters is treated as a preset key
            // number. In edit mode this covers re-saving an existing preset alarm.
            sendAlarm((playlistName != null && playlistName.length() <= 2));
        }
    }

    /**
     * Starts a 12-second timeout and shows the loading dialog. If there is no queue XML it sends
     * the alarm directly; otherwise it creates the queue first. A synchronous exception shows the
     * failure toast, closes the screen and tells the alarm list to refresh.
     */
    private void sendAlarm(boolean isKeyMap) {
        DeviceService dev = AlarmSettingMainActivity.getCurrentDeviceService();
        handler4.postDelayed(timeoutRunnable, 12 * 1000);
        WAApplication.instance.toggleLoadingDialog(this.getActivity(), true, null);
        try {
            if (queueXml == null) {
                sendAlarmInfo(dev, deviceName, playlistName, isKeyMap, setFailMessage);
            } else {

                ensureQueue(dev, queueXml, deviceName, playlistName, setFailMessage);
            }
        } catch (Exception e) {
            WAApplication.instance.showToast(AlarmPickerFragment.this.getActivity(), true, setFailMessage);
            WAApplication.instance.toggleLoadingDialog(AlarmPickerFragment.this.getActivity(), false, null);
            FragmentNavigator.popBackStack(AlarmPickerFragment.this.getActivity());
            AlbumInfoNotifier.getInstance().notifyAlarmMainChanged();
        }
    }

    /**
     * The alarm is only set after the device accepts the queue, since the alarm refers to the
     * queue by name. If queue creation fails, the toast is shown and the dialog hidden, and the
     * screen stays open.
     */
    private void ensureQueue(final DeviceService service, String queuexml, final String name, final String context, final String msg) {
        service.createQueue(queuexml, new ResponseCallback() {
            @Override
            public void onSuccess(Map result) {
                sendAlarmInfo(service, name, context, false, msg);
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showToast(null, true, msg);
                handler4.removeCallbacks(timeoutRunnable);
                WAApplication.instance.toggleLoadingDialog(AlarmPickerFragment.this.getActivity(), false, null);

            }
        });
    }

    /**
     * Recreates a queue on the device from stored XML. The result is only logged.
     */
    private void backupQueue(final DeviceService service, String queuexml, final String context) {
        service.createQueue(queuexml, new ResponseCallback() {
            @Override
            public void onSuccess(Map result) {
                AppLogger.log("APP-UI", "makeDlnaBackUpQueue success ");
            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.log("APP-UI", "makeDlnaBackUpQueue failure ");
            }
        });

    }

    //utc time
    private void sendAlarmInfo(final DeviceService service, String name, final String context, boolean isKeyMap, final String msg) {
        AlarmSettingMainActivity mainActivity = (AlarmSettingMainActivity) (getActivity());

        AlarmInfo info = new AlarmInfo();
        info.setName(name);

        // The method tells the device whether the context is a preset key number (PlayKeyMap) or a
        // queue name (PlayQueue).
        if (isKeyMap) {
            info.setMethod(AlarmInfo.AlarmMethod.PlayKeyMap);
        } else {
            info.setMethod(AlarmInfo.AlarmMethod.PlayQueue);
        }

        int progress = volumeSeekBar.getProgress();
        AppLogger.log("APP-UI", "ALARM Progress: " + progress);
        if (progress == 0) {
            progress = 50;
        }
        info.setVolume(progress);
        info.setEnable(AlarmInfo.AlarmEnable.Enable);

        AlarmInfo.AlarmTrigger trigger;
        info.setContext(context);

        AlarmDays days = mainActivity.getAlarmBean();
        if (days.isOnce())//只一次
        {
            trigger = AlarmInfo.AlarmTrigger.Once;
        } else//每天
        {
            trigger = AlarmInfo.AlarmTrigger.EveryDay;
        }
        info.setTrigger(trigger);
        info.setDaysSpecial(days.getSpecialDays());
        String sendTime = alarmTime.toUtcTime(WAApplication.instance, deviceTime);
        AppLogger.log("APP-UI", "ALARM sendTime: " + sendTime);
        info.setUTCTime(sendTime);

        if (service != null) {
            service.setAlarm(info, new ResponseCallback() {
                @Override
                public void onSuccess(Map result) {
                    //闹钟添加完成后， 回到闹钟列表
                    handler4.removeCallbacks(timeoutRunnable);
                    // The success and failure branches both recreate the queue saved under
                    // WAApplication.currentTag, the XML fetched in showAlarmInfo. Only success
                    // tells the alarm list to refresh.
                    String key1 = WAApplication.currentTag;
                    String queueContext = WAApplication.sessionValues.get(key1);
                    AppLogger.log("APP-UI", "Alarm save " + key1);
                    backupQueue(service, queueContext, context);
                    WAApplication.instance.toggleLoadingDialog(AlarmPickerFragment.this.getActivity(), false, null);
                    String successString = SkinStrings.getString("alarm_Successfully_Set");
                    WAApplication.instance.showToast(AlarmPickerFragment.this.getActivity(), true, successString);
                    FragmentNavigator.popBackStack(AlarmPickerFragment.this.getActivity());
                    AlbumInfoNotifier.getInstance().notifyAlarmMainChanged();
                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    String key = WAApplication.currentTag;
                    String queueContext = WAApplication.sessionValues.get(key);
                    backupQueue(service, queueContext, context);
                    handler4.removeCallbacks(timeoutRunnable);
                    WAApplication.instance.showToast(AlarmPickerFragment.this.getActivity(), true, msg);
                    WAApplication.instance.toggleLoadingDialog(AlarmPickerFragment.this.getActivity(), false, null);
                    FragmentNavigator.popBackStack(AlarmPickerFragment.this.getActivity());
                }
            });
        } else {
            // Without a device service the failure toast is shown and the screen stays open.
            handler4.removeCallbacks(timeoutRunnable);
            WAApplication.instance.showToast(AlarmPickerFragment.this.getActivity(), true, msg);
            WAApplication.instance.toggleLoadingDialog(AlarmPickerFragment.this.getActivity(), false, null);
        }


    }

    /**
     * Receives AlbumInfoNotifier broadcasts and handles only AlbumMessage payloads.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AlbumMessage) {
            handleAlbumMessage((AlbumMessage) data);
        }
    }

    /**
     * Ignores messages that arrive before a view exists. For an AlarmDays payload the repeat text
     * is rebuilt from the activity's bean, not from the payload. For a NamedValue the music label
     * is set through handler4, so it runs on the handler's thread rather than on the notifier's
     * calling thread.
     */
    private void handleAlbumMessage(AlbumMessage msg) {
        if (rootView4 == null) {
            return;
        }

        if (msg.getType() == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED) {
            final Object dataObj = msg.getPayload();

            if (dataObj == null) {
                return;
            }

            if (dataObj instanceof AlarmDays) {
                if (repeatText != null) {
                    AlarmSettingMainActivity mainActivity = (AlarmSettingMainActivity) (getActivity());
                    repeatText.setText(formatRepeatDays(mainActivity.getAlarmBean()));
                }
            } else if (dataObj instanceof NamedValue) {
                handler4.post(new Runnable() {
                    public void run() {

                        NamedValue arg = (NamedValue) dataObj;
                        musicText.setText(DialogTextUtils.toDisplayName(arg.getValue()));
                    }
                });
            }

        }
    }
}
