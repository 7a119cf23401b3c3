/*
 * Shows the alarms of the application's last device as a list, with the first alarm's time in a
 * header above it. On each resume, requestAlarmList asks the device for its alarm data. The HTTP
 * reply text is held while a device property query runs, and is then parsed into alarmItem and
 * alarmList. Next, a browse of the device's ActionQueue that answers with a QueueContext posts
 * message 1 to the handler, and that message refreshes the views. The loading dialog opened in
 * initViews is closed when the first request fails or when the property query answers. An
 * AlexaAlarmItem event on the bus runs the whole chain again.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmStatusAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.AlarmTimeUtils;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.AlexaAlarmParser;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlexaAlarmPageFragment extends AlexaAlarmBaseFragment {
    EmptyRecyclerView alarmRecyclerView;
    TextView titleView, alarmLabel, alarmTime;
    Button backButton, moreButton;
    LinearLayout alarmInfoLayout;

    private ImageView alarmIcon;
    private TextView emptyHintView, noAlarmText;
    private View emptyView;

    DeviceItem device;
    private View rootView7;
    AlarmStatusAdapter adapter;
    /**
     * Both start empty and are replaced together by parseAlarmResponse. The adapter keeps the list
     * from initViews until refreshAlarmView or applyAlarmSources passes it the new one.
     */
    AlexaAlarmItem alarmItem = new AlexaAlarmItem();
    List<AlarmStatusInfoItem> alarmList = new ArrayList<>();

    // Message 1 is sent once the alarm queue was browsed and the views should be refreshed
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored; only browseAlarmQueue sends 1.
            if (msg.what == 1) {
                refreshAlarmView();
            }
        }
    };


    /**
     * Callback for the first request. Only an HttpResult carries the reply text on to
     * fetchAlarmStatus, and a failure just closes the loading dialog and logs.
     */
    private EmptyResultCallback alarmResultCallback = new EmptyResultCallback() {
        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            if (result != null) {
                if (result instanceof HttpResult) {
                    HttpResult r = (HttpResult) result;
                    AppLogger.logger.log("DEVICE-OPRATION", "get alexa alarm response: " + r.message);
                    fetchAlarmStatus(r.message);
                }
            }
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            AppLogger.logger.log("DEVICE-OPRATION", "get alexa alarm Exception: " + exception.getMessage());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView7, so a later onCreateView on the same instance
        // reuses it and the set-up steps run once per fragment instance.
        if (rootView7 == null) {
            rootView7 = inflater.inflate(R.layout.frag_alexa_alarms_page, null);
            initViews();
            initListeners();
            initTheme();
        }

        return rootView7;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the pair balanced, since EventBus
        // throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        // Fetched on every resume, so coming back to the page picks up changes made elsewhere.
        requestAlarmList();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Drops a pending refresh message so refreshAlarmView does not run after the page is
            // paused.
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews() {
        // With no last device, every view field stays null and initListeners then sets up no
        // listeners; device also stays null, so requestAlarmList sends nothing.
        if (WAApplication.instance.lastDevice == null) return;
        device = WAApplication.instance.lastDevice;

        alarmInfoLayout = rootView7.findViewById(R.id.alarm_item_info_layout);
        alarmLabel = rootView7.findViewById(R.id.id_alarm_label);
        alarmTime = rootView7.findViewById(R.id.id_alarm_time);

        alarmRecyclerView = rootView7.findViewById(R.id.recycle_view);
        titleView = rootView7.findViewById(R.id.vtitle);
        backButton = rootView7.findViewById(R.id.vback);
        moreButton = rootView7.findViewById(R.id.vmore);
        emptyView = rootView7.findViewById(R.id.id_empty_view);
        alarmIcon = rootView7.findViewById(R.id.iv_alarm);
        noAlarmText = rootView7.findViewById(R.id.tv_alarm_none);
        emptyHintView = rootView7.findViewById(R.id.tv_alarm_empty);

        emptyHintView.setText(Html.fromHtml(HtmlStrings.getAlarmHint(), HtmlStrings.createImageGetter(getActivity()), null));
        // The HTML hint with inline images is prepared here but starts hidden.
        emptyHintView.setVisibility(View.GONE);

        noAlarmText.setText(SkinStrings.getString("alarm_You_haven_t_set_up_any_alarms_yet"));
        titleView.setText(SkinStrings.getString("devicelist_Alarm_Clock").toUpperCase());

        alarmLabel.setText("Time");
        alarmInfoLayout.setVisibility(View.GONE);

        initPageView(rootView7);

        moreButton.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        alarmRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AlarmStatusAdapter(getActivity());
        moreButton.setVisibility(View.GONE);
        adapter.setItems(alarmList);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), OrientationHelper.VERTICAL);
        alarmRecyclerView.addItemDecoration(decoration);
        alarmRecyclerView.setAdapter(adapter);
        // The recycler view is given emptyView for the case where the adapter has no items, as
        // before the first reply arrives.
        alarmRecyclerView.setEmptyView(emptyView);

        // Opened before the first request in onResume; closed by alarmResultCallback's failure or
        // by either branch of fetchAlarmStatus.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("content_Please_wait"));
    }

    private void requestAlarmList() {
        if (device == null) return;
        DeviceCommands.requestSlaveAware(device, alarmResultCallback);
    }


    public void initListeners() {
        if (backButton == null) {
            return;
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, when getActivity returns
                // null.
                if (getActivity() == null) {
                    return;
                }
                getActivity().finish();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmEditor();
            }
        });

        adapter.setClickListener(new AlarmStatusAdapter.AlarmStatusClickListener() {
            @Override
            public void onItemClick(int pos) {
            }
        });
    }

    private void openAlarmEditor() {
        AlarmSourceListFragment fragment = new AlarmSourceListFragment();
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
    }

    public void initTheme() {
        applyPageTheme();
    }

    private void applyPageTheme() {
        Drawable addDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add);
        addDrawable = SkinStrings.wrapDrawable(addDrawable);
        // Tinted with a state list built from the highlight and theme colors, so the add icon's
        // color follows its state.
        addDrawable = SkinStrings.tintDrawable(addDrawable, SkinStrings.createStateColors(ThemeColors.highlightColor, ThemeColors.themeColor));

        // The view checks matter because the view fields stay null when initViews found no device.
        if (addDrawable != null && moreButton != null) {
            moreButton.setBackground(addDrawable);
        }

        Drawable alarmDrawable = WAApplication.appResources.getDrawable(R.drawable.devicemanage_alarmsetting_001_an);
        Drawable drawable = SkinStrings.tintDrawableWithColor(WAApplication.instance, alarmDrawable, ThemeColors.themeColor);
        if (alarmIcon != null && drawable != null) {
            alarmIcon.setImageDrawable(drawable);
        }
    }

    private void parseAlarmResponse(String msg, DeviceProperty dp) {
        // The reply text becomes a new item whose list replaces alarmList. The screen is not
        // updated until the queue browse succeeds.
        alarmItem = AlexaAlarmParser.parse(msg);
        alarmList = alarmItem.getmAlarmsList();
        browseAlarmQueue();
    }

    private void fetchAlarmStatus(final String a) {
        // The reply text a is captured by this callback and parsed only once the property query
        // answers. On error it is dropped, and the list keeps its previous contents.
        DeviceCommands.queryDeviceProperty(device, null, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String uuid, DeviceProperty property) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                parseAlarmResponse(a, property);
            }

            @Override
            public void onError(Throwable throwable) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        });
    }

    private void applyAlarmSources() {
        if (alarmList == null || alarmList.size() <= 0) {
            return;
        }

        // Tone id 6 is written into the parsed item on each refresh that has alarms; this changes
        // only the local alarmItem.
        if (alarmItem != null) {
            alarmItem.setToneid(6);
        }

        // Every alarm gets the same source. If AlarmTimeUtils.defaultSourceItem is set and its
        // Source is non-empty, that Source is used; otherwise the source is set to an empty
        // string, which clears any value the parser gave.
        for (int i = 0, t = alarmList.size(); i < t; i++) {
            AlarmStatusInfoItem item = alarmList.get(i);
            if (AlarmTimeUtils.defaultSourceItem != null && !StringUtils2.isEmpty(AlarmTimeUtils.defaultSourceItem.Source)) {
                item.setSource(AlarmTimeUtils.defaultSourceItem.Source);
            } else {
                item.setSource("");
            }
        }
        // Hands the parsed list to the adapter; without this step the adapter would keep the list
        // from initViews.
        adapter.setItems(alarmList);
        adapter.notifyDataSetChanged();
    }

    private void refreshAlarmView() {
        if (adapter == null) {
            return;
        }
        // With no alarms, the time header is hidden and the adapter gets the empty or null list.
        if (alarmList == null || alarmList.size() == 0) {
            alarmInfoLayout.setVisibility(View.GONE);
            adapter.setItems(alarmList);
            adapter.notifyDataSetChanged();
            return;
        }
        // Only the first alarm's time goes into the header, while the list shows all alarms.
        AlarmStatusInfoItem item = alarmList.get(0);
        showAlarmTime(item);
        applyAlarmSources();
    }

    private void showAlarmTime(AlarmStatusInfoItem infoItem) {
        if (infoItem == null) {
            return;
        }

        alarmInfoLayout.setVisibility(View.VISIBLE);

        // Fall back to the plain time when no local time is set
        String localTime = infoItem.getLocalTime();
        if (StringUtils2.isEmpty(localTime)) {
            localTime = infoItem.getTime();
        }

        alarmTime.setText(localTime);
    }

    private void browseAlarmQueue() {
        // Looks up the service registered under this device's uuid. Without one, the chain stops
        // here and the view keeps its old contents.
        DeviceService deviceService = CallbackRegistry.getInstance().get(device.uuid);
        if (deviceService == null) {
            return;
        }

        deviceService.browseQueue("ActionQueue", new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                if (map == null) return;
                // Only a reply holding QueueContext triggers a refresh; other replies and failures
                // leave the view as it is.
                if (!map.containsKey("QueueContext")) return;
                AppLogger.logger.log("MUZO-UI", "browse presstype queue: " + map.get("QueueContext"));
                // The refresh goes through handler instead of running inside this callback, so
                // onPause can cancel it.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLogger.logger.log("MUZO-UI", "alexa alarm browse queue exception: " + throwable.getMessage());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlarmEventMessage(AlexaAlarmItem item) {
        requestAlarmList();
    }
}
