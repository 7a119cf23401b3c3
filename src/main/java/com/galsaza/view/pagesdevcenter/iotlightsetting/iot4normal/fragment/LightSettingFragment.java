/*
 * Shows the light settings page for the last-used device: a power switch row and three rows that
 * open the adjustment, lighting mode and schedule pages. While resumed it is registered on
 * EventBus and asks the device for its light status. An IotLightSettingModel event with mode 1
 * then sets the switch row's on flag and refreshes the list. Toggling the switch flips the row
 * flag, posts a refresh through the handler and sends a power command over the device's socket
 * thread. Rows are told apart by fixed key strings, and layouts by the typeSwitch and typeAdjust
 * values.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zentalia.uart.SocketThread;
import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IotLightSettingModel;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.PresetFragment;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightSettingFragment extends PresetFragment {

    /**
     * These are the row layout types, and getView tests the literals 0 and 1, so these values must
     * stay in step with it.
     */
    private final int typeSwitch = 0;
    private final int typeAdjust = 1;

    /**
     * Keys that identify rows in onItemClick; they are compared with equals and never displayed,
     * since visible titles come from SkinStrings.
     */
    private final String titleLight = "Light";
    private final String titleAdjust = "Light Adjustment";
    private final String titleMode = "Lighting Mode";
    private final String titleTime = "Time Light Switch";

    /**
     * Taken from WAApplication.instance.lastDevice on the first initViews and kept for the
     * fragment's lifetime.
     */
    private DeviceItem device = null;
    private View header;
    private TextView titleView;
    private Button backButton;
    private ListView listView;
    private LightItemAdapter adapter;

    List<LightItem> items;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is inflated only once, but initViews runs on every call, so each view
        // creation builds a fresh adapter and row list and bindListeners attaches its listeners
        // again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_iot4normal_light_setting, null);
        }

        initViews();
        bindListeners();
        applyTheme();

        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering before the status query ensures the reply's event can be received.
        // Unregistering in onPause limits status updates to the time the page is resumed.
        EventBus.getDefault().register(this);
        queryLightState();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews() {
        if (device == null) {
            device = WAApplication.instance.lastDevice;
        }
        header = contentView.findViewById(R.id.vheader);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        listView = (ListView) contentView.findViewById(R.id.list);
        initPageView(contentView);

        adapter = new LightItemAdapter(getActivity());
        // The adapter stores the same list object as items, so row changes made through items show
        // up after notifyDataSetChanged.
        adapter.setItems(buildItems());
        listView.setAdapter(adapter);

        // 设置 title
        String title = SkinStrings.getString("iot_Light_Settings");
        titleView.setText(title);
    }

    private List<LightItem> buildItems() {
        // The list is cleared and refilled rather than replaced, so references to it stay valid.
        // Every rebuild resets the switch row to off until a status event arrives.
        if (items == null) items = new ArrayList<>();
        items.clear();
        // Light
        LightItem item1 = new LightItem();
        // This is the only typeSwitch row, and onEventMessage updates the first such row it finds.
        item1.type = typeSwitch;
        item1.key = titleLight;
        item1.title = SkinStrings.getString("iot_Light_On_Off");
        items.add(item1);
        // Light Adjustment
        LightItem item2 = new LightItem();
        item2.type = typeAdjust;
        item2.key = titleAdjust;
        item2.title = SkinStrings.getString("iot_Adjustment");
        item2.description = SkinStrings.getString("iot_Adjust_the_color_and_brightness_of_your_light");
        items.add(item2);
        // Lighting Mode
        LightItem item3 = new LightItem();
        item3.type = typeAdjust;
        item3.key = titleMode;
        item3.title = SkinStrings.getString("iot_Lighting_Mode");
        items.add(item3);
        // Time Light Switch
        LightItem item4 = new LightItem();
        item4.type = typeAdjust;
        item4.key = titleTime;
        item4.title = SkinStrings.getString("iot_Scheduling");
        item4.description = SkinStrings.getString("iot_Set_a_schedule_for_your_light_to_turn_on_off_during_the_day");
        items.add(item4);
        return items;
    }

    @Override
    public void bindListeners() {

        // 返回
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back closes the whole hosting activity, not just this fragment.
                    getActivity().finish();
                }
            });
        }


        if (adapter != null) {
            adapter.setToggleListener(new ItemToggleListener() {
                @Override
                public void onToggle(boolean buttonIsChecked, LightItem item) {
                    // Flipping the flag instead of copying buttonIsChecked relies on the switch
                    // having been bound from item.on, so the two normally agree.
                    item.on = !item.on;
                    // Message 1 makes the handler rebind the list so the track color follows the
                    // new flag; the power command then carries the switch's checked value.
                    handler.sendEmptyMessage(1);
                    sendPowerState(buttonIsChecked);
                }
            });
        }

        // ListView item 点击事件
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows without a key are ignored. The Light row has a key, but tapping it does
                    // nothing, and only its switch acts.
                    if (StringUtils.isEmpty(adapter.getItemAt(position).key)) return;
                    String key = adapter.getItemAt(position).key;
                    if (key.equals(titleLight)) {

                    } else if (key.equals(titleAdjust)) { // Adjust color and brightness
                        LightingAdjustFragment frag = new LightingAdjustFragment();
                        // Each tap creates a new page instance and adds it into
                        // activity_container.
                        FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
                    } else if (key.equals(titleMode)) { // Lighting Mode
                        SituationalModeFragment frag = new SituationalModeFragment();
                        FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
                    } else if (key.equals(titleTime)) { // Time Light Switch
                        IOT4NormalTimeLightSwitchFragment frag = new IOT4NormalTimeLightSwitchFragment();
                        FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
                    }
                }
            });
        }

    }


    @Override
    public void applyTheme() {
        updateTheme();
    }


    // 查询当前选项
    private void queryLightState() {
        // Every guard returns silently, so with no device, service or socket thread the query is
        // dropped and the switch keeps its current state.
        if (device == null) {
            return;
        }
        DeviceService deviceService = CallbackRegistry.getInstance().get(device.uuid);
        if (deviceService == null) {
            return;
        }
        SocketThread socketThread = deviceService.getSocketThread();
        if (socketThread != null) {
            socketThread.sendCommand(IOT4NormalCommands.buildGetLightStatus());
        }
    }

    /**
     * Uses the same lookup chain as queryLightState: the device uuid gives the registered
     * DeviceService, which gives its socket thread. A missing link drops the command, and the row
     * flag stays flipped anyway.
     */
    private void sendPowerState(boolean open) {
        if (device == null) {
            return;
        }
        DeviceService deviceService = CallbackRegistry.getInstance().get(device.uuid);
        if (deviceService == null) {
            return;
        }
        SocketThread socketThread = deviceService.getSocketThread();
        if (socketThread != null) {
            socketThread.sendCommand(IOT4NormalCommands.buildPower(open));
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. What value 1 rebinds the
     * list, and other values are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void updateTheme() {
        applyColors();
    }

    private void applyColors() {
        // 设置主题颜色
        if (header != null) header.setBackgroundColor(ThemeColors.headerBackgroundColor);
        if (titleView != null) titleView.setTextColor(ThemeColors.headerTextColor);
        if (contentView != null) contentView.setBackgroundColor(ThemeColors.pageBackgroundColor);

        // back
        Drawable unselectdDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable drawable = SkinStrings.wrapDrawable(unselectdDrawable);
        ColorStateList colorStateList = SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.inactiveColor);
        drawable = SkinStrings.tintDrawableStates(drawable, colorStateList);
        if (drawable != null && backButton != null) backButton.setBackground(drawable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IotLightSettingModel data) {
        if (items == null || items.size() == 0) return;
        // Events are ignored unless there are rows and the mode is 1; no other field of the event
        // is checked first.
        if (data.getMode() != 1) return;
        for (int i = 0; i < items.size(); i++) {
            LightItem item = items.get(i);
            // Only the first typeSwitch row is updated; buildItems creates exactly one.
            if (item.type == typeSwitch) {
                item.on = data.isPowerOn();
                break;
            }
        }

        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports a user toggle, with the switch's new checked state and the row it belongs to.
     */
    interface ItemToggleListener {
        void onToggle(boolean on, LightItem item);
    }

    // listview item 数据类型;
    class LightItem {
        /**
         * A type of -1 matches neither branch in getView, so such a row would show whatever its
         * recycled view last held.
         */
        public int type = -1;
        public boolean on = false;
        public String key = "";
        public String title = "";
        /**
         * buildItems never sets a subtitle, so the content text on adjust rows is empty.
         */
        public String subtitle = "";
        public String description = "";
    }

    ;

    // listview item 布局;
    class ItemViewHolder {
        // light
        public RelativeLayout root;
        public TextView content;
        public TextView titleView;
        public ImageView moreIcon;
        public Switch toggle;

        // light Adjustment
        private LinearLayout contentLayout;
        /**
         * Shows the optional description on adjust rows and is hidden on the switch row.
         */
        public TextView descView;
    }

    ;

    // listview adopter;
    class LightItemAdapter extends BaseAdapter {

        private Context context;
        /**
         * Starts empty so getCount works before setItems; setItems then keeps the caller's list
         * object itself.
         */
        private List<LightItem> items = new ArrayList<>();

        public LightItemAdapter(Context ctx) {
            context = ctx;
        }

        public void setItems(List<LightItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public LightItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since rows carry no stable identifier.
            return i;
        }

        /**
         * This is adapter-wide state reassigned on each getView call, so it refers only to the row
         * currently being bound.
         */
        private ItemViewHolder holder;
        private ItemToggleListener toggleListener;

        public void setToggleListener(ItemToggleListener listener) {
            this.toggleListener = listener;
        }

        // 适配item数据源响应；
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LightItem item;
            // A new row view stores its holder as the tag, and recycled views reuse it to skip the
            // findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.frag_iot_light_setting_list_item, null);
                holder = new ItemViewHolder();
                // light
                holder.titleView = (TextView) view.findViewById(R.id.vName);
                holder.content = (TextView) view.findViewById(R.id.vContent);
                holder.moreIcon = (ImageView) view.findViewById(R.id.vMore);
                holder.toggle = (Switch) view.findViewById(R.id.onOff);
                holder.root = (RelativeLayout) view;
                // light Adjustment
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.line_content);
                holder.descView = (TextView) view.findViewById(R.id.tv_desc1);

                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            // The listener attached below captures this item, so a toggle always reports the row
            // this view was last bound to.
            item = items.get(i);

            // light
            if (item.type == 0) {
                // setup texts
                holder.titleView.setText(item.title);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.toggle.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
                holder.descView.setVisibility(View.GONE);

                // switch toggle colors
                Drawable trackDrawable = SkinStrings.getDrawableByName(WAApplication.instance, 0, "global_switch_track");
                int onOffcolor;
                int offOncolor;
                // Both states of the color list get the same color, chosen from item.on: accent
                // when on and inactive when off. The track color therefore follows the row flag
                // rather than the switch's own checked state.
                if (item.on) {
                    onOffcolor = offOncolor = ThemeColors.accentColor;
                } else {
                    onOffcolor = offOncolor = ThemeColors.inactiveColor;
                }

                ColorStateList colorStateList = SkinStrings.createCheckedColorStateList(onOffcolor, offOncolor);
                if (colorStateList != null) {
                    trackDrawable = SkinStrings.tintDrawableStates(trackDrawable, colorStateList);
                }
                if (trackDrawable != null) {
                    holder.toggle.setTrackDrawable(trackDrawable);
                }

                // On a recycled view, setChecked can fire the previous row's listener, and the
                // isPressed check there stops that from sending a command.
                holder.toggle.setChecked(item.on);

                // change text colors
                // title
                int textColor = ThemeColors.itemTextColor;
                holder.titleView.setTextColor(textColor);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinStrings.getDimensionByName(WAApplication.instance, 0, "font_16"));

                // The toggle was made visible just above, so a fresh listener bound to this row's
                // item is attached on every bind.
                if (holder.toggle.getVisibility() == View.VISIBLE) {
                    holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean buttonIsChecked) {
                            // Only real user presses pass, because programmatic setChecked calls
                            // during binding also reach this callback.
                            if (!compoundButton.isPressed()) return;
                            if (toggleListener != null) toggleListener.onToggle(buttonIsChecked, item);
                        }
                    });
                }
            }
            // light Adjustment
            else if (item.type == 1) {
                // setup texts
                holder.titleView.setText(item.title);
                holder.content.setText(item.subtitle);
                holder.contentLayout.setVisibility(View.VISIBLE);
                // Adjust rows hide the switch and show the more icon, the content text and the
                // optional description.
                holder.toggle.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                // An empty description hides the view, so a recycled row doesn't keep text from an
                // earlier row.
                if (!StringUtils.isEmpty(item.description)) {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(item.description);
                } else {
                    holder.descView.setVisibility(View.GONE);
                }

                // change texts colors
                // title
                int textColor = ThemeColors.itemTextColor;
                holder.descView.setTextColor(textColor);
                holder.titleView.setTextColor(textColor);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinStrings.getDimensionByName(WAApplication.instance, 0, "font_16"));

            }

            return view;
        }
    }

    ;


}
