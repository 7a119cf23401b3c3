/*
 * Shows six lighting scenes in a three-column grid, remembers the tapped one, and on Done turns it
 * into a colour command followed 150 ms later by a brightness command, both sent over the device's
 * socket thread. The device is the application's last device, and its socket is found by uuid in
 * the callback registry; each send quietly returns if the device, service or socket is missing.
 * Pressing back first requests the light status and then pops the page. Every onCreateView runs
 * initViews, bindListeners and applyTheme in that order, reusing an already inflated root view.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.uart.SocketThread;
import com.skin.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.view.pagesdevcenter.equalizersettings.EqObserverFragment;
import com.galsaza.view.pagesdevcenter.iotlightsetting.adapter.ModeClickListener;
import com.galsaza.view.pagesdevcenter.iotlightsetting.adapter.ModeGridAdapter;
import com.galsaza.view.pagesdevcenter.iotlightsetting.adapter.ModeListAdapter;
import com.galsaza.view.pagesdevcenter.iotlightsetting.adapter.model.ModeItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene picker page whose selection becomes light commands only when Done is pressed.
 */
public class SituationalModeFragment extends EqObserverFragment {
    /**
     * Stays null until initViews copies the application's last device; the send helpers return
     * early while it is null.
     */
    private DeviceItem device = null;

    private View header;
    private TextView title;
    private Button backButton;
    private RecyclerView list;
    private TextView label;
    private Button doneButton;

    private ModeGridAdapter modeAdapter;
    private ModeListAdapter sceneAdapter;

    /**
     * The same list object is filled by loadModes, handed to the grid adapter and indexed by
     * applyLightMode, so adapter positions and list indices line up.
     */
    List<ModeItem> modes;

    /**
     * An int field starts at 0, so pressing Done before any tap applies the first scene (Film:
     * yellow at 20).
     */
    private int selectedIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Reusing rootView keeps the earlier view tree when the fragment's view is recreated; the
        // find, bind and theme steps below still run again on it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot4normal_light_situational_mode, null);
        }
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    public void initViews() {
        if (device == null) {
            device = WAApplication.instance.lastDevice;
        }

        header = rootView.findViewById(R.id.vheader);
        title = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        list = rootView.findViewById(R.id.list);
        label = rootView.findViewById(R.id.tv_label);
        doneButton = rootView.findViewById(R.id.btn_done);

        // Three columns, so the six modes fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        list.setLayoutManager(gridLayoutManager);

        modeAdapter = new ModeGridAdapter();
        // loadModes rebuilds the list from scratch, so a repeated initViews does not duplicate
        // entries.
        List<ModeItem> items = loadModes();
        modeAdapter.setModes(items);

        list.setAdapter(modeAdapter);

        label.setTextColor(getResources().getColor(R.color.iot_8F8E94));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_12));

        doneButton.setText(SkinResources.getString("iot_Done"));
        label.setText(SkinResources.getString("iot_You_can_also_tell_Alexa_to_switch_the_lighting_scene__Just_say__Turn_on_xxxx_s_study_mode__to_alexa_"));
        title.setText(SkinResources.getString("iot_Lighting_Mode"));
    }


    public void bindListeners() {
        if (doneButton != null) {
            doneButton.setOnClickListener(this::onDoneClick);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the light's status before leaving the page, so the page below shows it. It is skipped silently if
                // no socket is available.
                sendBaseLightCommand();
                FragmentNavigator.popBackStack(getActivity());
            }
        });

        if (modeAdapter != null) {
            modeAdapter.setItemClickListener(new ModeClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    // Only records and highlights the choice; nothing is sent to the light until
                    // Done.
                    selectedIndex = position;
                    modeAdapter.setSelectedPosition(position);
                    modeAdapter.notifyDataSetChanged();
                }
            });
        }

        if (sceneAdapter != null) {
            sceneAdapter.setItemClickListener(this::onSceneSelected);
        }
    }

    private void onDoneClick(View view) {
        // Forwards the remembered grid position; applyLightMode maps it to colour and brightness.
        applyLightMode(selectedIndex);
    }

    private void onSceneSelected(int position) {
        sceneAdapter.setSelectedPosition(position);
        sceneAdapter.notifyDataSetChanged();
        applyLightMode(position);
    }

    private void sendBaseLightCommand() {
        if (device == null)
            return;
        // The registry is keyed by device uuid; without a service for it, no status request is
        // sent.
        DeviceService deviceService = CallbackRegistry.getInstance().get(device.uuid);
        if (deviceService == null)
            return;

        SocketThread socketThread = deviceService.getSocketThread();
        if (socketThread != null) {
            socketThread.sendCommand(IOT4NormalCommands.buildGetLightStatus());
        }
    }

    /**
     * Clears and refills the shared list in display order, so position 0 holds sortOrder 1 (Film)
     * through position 5 holding sortOrder 6 (Study).
     */
    private List<ModeItem> loadModes() {
        if (modes == null) {
            modes = new ArrayList<>();
        }

        // Without this clear, each call would append another six items and shift nothing, leaving
        // stale duplicates after index 5.
        modes.clear();

        ModeItem ml1 = new ModeItem();
        ml1.label = SkinResources.getString("iot_Film");
        ml1.sortOrder = 1;
        ml1.iconResId = R.drawable.iot_light_mode_film;
        modes.add(ml1);

        ModeItem ml2 = new ModeItem();
        ml2.label = SkinResources.getString("iot_Game");
        ml2.sortOrder = 2;
        ml2.iconResId = R.drawable.iot_light_mode_game;
        modes.add(ml2);

        ModeItem ml3 = new ModeItem();
        ml3.label = SkinResources.getString("iot_Sleep");
        ml3.sortOrder = 3;
        ml3.iconResId = R.drawable.iot_light_mode_sleep;
        modes.add(ml3);

        ModeItem ml4 = new ModeItem();
        ml4.label = SkinResources.getString("iot_Yoga");
        ml4.sortOrder = 4;
        ml4.iconResId = R.drawable.iot_light_mode_yoga;
        modes.add(ml4);

        ModeItem ml5 = new ModeItem();
        ml5.label = SkinResources.getString("iot_Read");
        ml5.sortOrder = 5;
        ml5.iconResId = R.drawable.iot_light_mode_read;
        modes.add(ml5);

        ModeItem ml6 = new ModeItem();
        ml6.label = SkinResources.getString("iot_Study");
        ml6.sortOrder = 6;
        ml6.iconResId = R.drawable.iot_light_mode_study;
        modes.add(ml6);

        return modes;
    }

    public void applyTheme() {
        applyThemeStyle();
    }

    private void applyThemeStyle() {
        applyThemeColors();
    }

    /**
     * Each view is null-checked, so this can run even if a view id was not found in the layout.
     */
    private void applyThemeColors() {
        // 标题背景色
        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (title != null) {
            title.setTextColor(ThemeColors.headerTextColor);
        }
        if (rootView != null) {
            rootView.setBackgroundColor(ThemeColors.pageBgColor);
        }

        // The back icon is tinted with a state list: header text colour normally and the pressed
        // colour while touched.
        Drawable backIcon = SkinResources.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        backIcon = SkinResources.tintDrawable(backIcon, SkinResources.createColorStateList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor));
        if (backIcon != null && backButton != null) {
            backButton.setBackground(backIcon);
        }

        applyDoneButtonStyle();
    }


    /**
     * Done bg
     */
    private void applyDoneButtonStyle() {
        // Normal and pressed button colours become a state list that tints the rounded background;
        // the background is replaced only if tinting returned a drawable.
        int bg_left = ThemeColors.buttonBgColor;
        int bg_right = ThemeColors.buttonBgPressedColor;
        Drawable roundRect = SkinResources.getDrawable("shape_iot_login_bg");
        Drawable newBg = SkinResources.tintDrawable(roundRect, SkinResources.createColorStateList(bg_left, bg_right));

        if (doneButton != null && newBg != null) {
            doneButton.setBackground(newBg);
        }
    }


    /**
     * Sends colour now and brightness after a delay, giving the device two separate commands
     * instead of one combined one.
     */
    private void sendColorAndBrightness(final int color, final int brightness) {
        if (device == null)
            return;
        DeviceService deviceService = CallbackRegistry.getInstance().get(device.uuid);
        if (deviceService == null)
            return;

        // Kept final so the delayed runnable sends its brightness on this same socket, not on one
        // looked up later.
        final SocketThread socketThread = deviceService.getSocketThread();
        if (socketThread == null)
            return;

        // 发送颜色命令
        socketThread.sendCommand(IOT4NormalCommands.buildColor(color));

        // 延迟发送亮度命令
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 150 ms after the colour command, through the inherited handler.
                socketThread.sendCommand(IOT4NormalCommands.buildPercentage(brightness));
            }
        }, 150);
    }


    /**
     * Negative positions are ignored; any position must be below the six loaded modes, or the get
     * call throws.
     */
    private void applyLightMode(int position) {
        if (position < 0)
            return;

        // The scene is chosen by its sortOrder, not by the position, so reordering the list keeps
        // each scene's settings.
        ModeItem mode = modes.get(position);

        // Example: tapping Read (position 4) gives sortOrder 5, so white is sent and then 100 as
        // brightness; Sleep (position 2) gives yellow and then 5.
        if (mode.sortOrder == 1) {
            sendColorAndBrightness(Color.YELLOW, 20);
        } else if (mode.sortOrder == 2) {
            sendColorAndBrightness(Color.YELLOW, 70);
        } else if (mode.sortOrder == 3) {
            sendColorAndBrightness(Color.YELLOW, 5);
        } else if (mode.sortOrder == 4) {
            sendColorAndBrightness(Color.YELLOW, 50);
        } else if (mode.sortOrder == 5) {
            sendColorAndBrightness(Color.WHITE, 100);
        } else if (mode.sortOrder == 6) {
            sendColorAndBrightness(Color.WHITE, 75);
        } else if (mode.sortOrder == 7) {

        }
    }
}
