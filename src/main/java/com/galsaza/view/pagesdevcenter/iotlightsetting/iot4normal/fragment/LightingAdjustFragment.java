/*
 * Drives a light-adjustment screen: a brightness slider plus a two-page pager with a recommended
 * page and a colour-wheel page. On resume it registers with EventBus and sends a get-light-status
 * command. Replies come back as IotLightSettingModel events on the main thread. They either move
 * the slider or pass colour data to the colour-wheel page. Releasing the slider sends a percentage
 * command, with sends spaced at least 200 ms apart. Every command goes from the current device's
 * uuid, through CallbackRegistry to its DeviceService, and then to that service's SocketThread; if
 * any link is null the command is dropped.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.skin.SkinStrings;
import com.galsaza.adapter.PageChangeListenerAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.view.custom_view.viewpager.CustomViewPager;
import com.galsaza.view.custom_view.viewpager.PagerSlidingTabStrip;
import com.galsaza.view.custom_view.viewpager.ViewPagerScroller;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IotLightSettingModel;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.PresetFragment;
import com.zentalia.uart.SocketThread;
import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightingAdjustFragment extends PresetFragment {

    View header_view;
    TextView title;
    TextView tv_brightness;
    Button back_button;
    SeekBar vseek_brightness;

    PagerSlidingTabStrip tabs;
    CustomViewPager pager;

    /**
     * Entries are used unchanged as tab titles. The array length is the page count, and the order
     * must match the positions in getItem.
     */
    private final String[] titles = {"frag_Recommand", "frag_Color"};
    DeviceItem device = null;
    /**
     * Index of the last page reported by onPageSelected; it is fed to updateDots.
     */
    private int currItem = 0;
    /**
     * Last power state from a mode 1 event. While it is false, brightness events pin the slider to
     * 0 instead of showing the reported brightness.
     */
    boolean onState = true;

    //限制发送命令频率相关变量
    private long endTime = 0;
    /**
     * Time of the last brightness send that got past the throttle. endTime is overwritten on every
     * call, so only this field holds state across calls.
     */
    private long starTime = 0;

    RadioGroup radiogroup;
    RadioButton radio_btn_1;
    RadioButton radio_btn_2;

    /**
     * Both dot drawables are loaded once from the skin by updateDots and then reused. If the skin
     * has no such drawable, the field stays null and the lookup is tried again on the next call.
     */
    Drawable pagerDrawable2 = null;
    Drawable pagerDrawable1 = null;

    /**
     * Created lazily and held by LightingPagerAdapter.getItem, so onEventMessage can reach the
     * colour-wheel page directly.
     */
    RecommendedFragment recommendedFragment;
    ColorWheelFragment colorWheelFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, but initViews, bindListeners and
        // applyTheme still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot4normal_lighting_adjust, null);
        }
        // bindListeners and applyTheme both use the view fields assigned here, so initViews has to
        // run first.
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; EventBus rejects registering the same subscriber
        // twice.
        EventBus.getDefault().register(this);
        // Asks the device for its current state so the slider is refreshed through onEventMessage.
        sendDefaultCommand();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews() {
        // A device that is already set is kept; only a null one is replaced by the application's
        // last device.
        if (device == null) {
            device = WAApplication.instance.lastDevice;
        }
        header_view = rootView.findViewById(R.id.vheader);
        title = (TextView) rootView.findViewById(R.id.vtitle);
        back_button = (Button) rootView.findViewById(R.id.vback);
        vseek_brightness = (SeekBar) rootView.findViewById(R.id.vseek_brightness);
        tv_brightness = (TextView) rootView.findViewById(R.id.tv_brightness);
        radiogroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radio_btn_1 = (RadioButton) rootView.findViewById(R.id.radio_btn_1);
        radio_btn_2 = (RadioButton) rootView.findViewById(R.id.radio_btn_2);

        String titlename = SkinStrings.formatTitle(SkinStrings.getString("iot_Adjustment"));
        title.setText(titlename);
        tv_brightness.setText(SkinStrings.getString("iot_Brightness"));

        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        pager = (CustomViewPager) rootView.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(new LightingPagerAdapter(getChildFragmentManager()));
        tabs.setViewPager(pager);

        ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext());
        scroller.installInto(pager);
        pager.setCurrentItem(0);
        // The dot group is hidden, but updateDots still sets its backgrounds.
        radiogroup.setVisibility(View.GONE);

        pager.setCanScroll(false);
        // Marks the second dot, even though the pager has just been set to page 0.
        updateDots(1);


    }

    @Override
    public void bindListeners() {
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status request is sent before the fragment is popped.
                sendDefaultCommand();
                FragmentNavigator.popBackStack(LightingAdjustFragment.this.getActivity());
            }
        });

        tabs.setOnPageChangeListener(new PageChangeListenerAdapter() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currItem = position;
                updateDots(currItem);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                super.onPageScrollStateChanged(position);
            }
        });


        // Progress runs from 0 to 100 and is sent as-is to buildPercentage.
        vseek_brightness.setMax(100);
        vseek_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                sendBrightness(progress);
            }
        });

    }

    @Override
    public void applyTheme() {
        applyThemeStyle();
    }

    private void applyThemeStyle() {
        applyThemeColors();
    }


    /**
     * Sends the get-light-status command. It returns quietly when there is no device, no service
     * for its uuid, or no socket thread.
     */
    private void sendDefaultCommand() {
        if (device == null) {
            return;
        }
        DeviceService ds = CallbackRegistry.getInstance().getService(device.uuid);
        if (ds == null) {
            return;
        }
        SocketThread st = ds.getSocketThread();
        if (st != null) {
            st.sendCommand(IOT4NormalCommands.buildGetLightStatus());
        }
    }


    /**
     * Events arrive on the main thread, so the slider and the child fragment can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IotLightSettingModel item) {
        // Mode 2 carries brightness, mode 1 carries power, and mode 3 is ignored. Any other mode
        // is treated as colour data.
        if (item.getMode() == 2) {//表示亮度
            if (onState) {
                vseek_brightness.setProgress(item.getBrightness());
            } else {
                vseek_brightness.setProgress(0);
            }
        } else if (item.getMode() == 1) {//表示开关
            // The stored power state decides how later mode 2 events are shown.
            onState = item.isPowerOn();
            if (!onState) {
                vseek_brightness.setProgress(0);
            }
        } else if (item.getMode() == 3) {//不处理
        } else {
            // The adapter creates colorWheelFragment for position 1, so the model goes to it only
            // while the pager shows it.
            if (1 == pager.getCurrentItem()) {
                if (colorWheelFragment != null) {
                    colorWheelFragment.setColorModel(item);
                    colorWheelFragment.setUserVisibleHint(true);
                }

            }
        }

    }


    /**
     * The throttle check runs before the device checks. A call that passes it moves starTime
     * forward even if no command goes out.
     */
    private void sendBrightness(int progress) {
        endTime = System.currentTimeMillis();
        // Example: calls at 1000, 1150 and 1250 ms with starTime 0. The first sends (gap 1000).
        // The second is dropped (gap 150). The third sends because its gap to 1000 is 250.
        if ((endTime - starTime) < 200) {
            return;
        }
        starTime = endTime;
        if (device == null) {
            return;
        }
        DeviceService ds = CallbackRegistry.getInstance().getService(device.uuid);
        if (ds == null) {
            return;
        }
        SocketThread st = ds.getSocketThread();
        if (st != null) {
            st.sendCommand(IOT4NormalCommands.buildPercentage(progress));
        }
    }

    /**
     * Hands out the two child fragments, reusing the instances cached on the outer fragment
     * instead of building new ones each time.
     */
    public class LightingPagerAdapter extends FragmentPagerAdapter {


        public LightingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 is RecommendedFragment and position 1 is ColorWheelFragment, in the order
            // of the titles array.
            switch (position) {
                case 0:
                    if (recommendedFragment == null)
                        recommendedFragment = new RecommendedFragment();
                    return recommendedFragment;
                case 1:
                    if (colorWheelFragment == null)
                        colorWheelFragment = new ColorWheelFragment();
                    return colorWheelFragment;


                default:
                    // Positions at or beyond getCount are never requested, so this branch is not
                    // reached in normal paging.
                    return null;
            }
        }
    }

    /**
     * Each view is null-checked, so this can run whether or not initViews has assigned the views.
     */
    private void applyThemeColors() {
        if (header_view != null)
            header_view.setBackgroundColor(ThemeColors.headerBackgroundColor);

        if (title != null) {
            title.setTextColor(ThemeColors.headerTextColor);
        }

        if (rootView != null) {
            rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);
        }

        if (tv_brightness != null) {
            tv_brightness.setTextColor(ThemeColors.contentTextColor);
        }

        Drawable back_drawale = WAApplication.instance.getResources()
                .getDrawable(R.drawable.select_icon_menu_back);
        // Wraps the back icon and tints it with a colour state list built from the normal and
        // pressed header colours.
        back_drawale = SkinStrings.wrapDrawable(back_drawale);
        back_drawale = SkinStrings.tintDrawable(back_drawale, SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor));
        if (back_drawale != null && back_button != null) {
            back_button.setBackground(back_drawale);
        }

        styleSeekBar();
    }

    /**
     * Replaces the slider's track and thumb with drawables built from the theme colours.
     */
    private void styleSeekBar() {
        if (vseek_brightness == null) {
            return;
        }

        Drawable background = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        Drawable secondaryProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        // The scale is 1.0 horizontally and -1 vertically, meaning no vertical scaling. The fill
        // therefore grows from the left with the progress level and keeps the full height.
        Drawable progress = new ScaleDrawable(new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT, 1.0f, -1.0f);

        LayerDrawable statusDrawable = new LayerDrawable(new Drawable[]{background, secondaryProgress, progress});
        // These ids let SeekBar find the background, secondary and progress layers; the progress
        // layer is the one whose level follows the value.
        statusDrawable.setId(0, android.R.id.background);
        statusDrawable.setId(1, android.R.id.secondaryProgress);
        statusDrawable.setId(2, android.R.id.progress);

        // The new drawable takes the old drawable's bounds, so it draws in the same place straight
        // away instead of waiting for the next layout.
        Rect rect = vseek_brightness.getProgressDrawable().getBounds();
        vseek_brightness.setProgressDrawable(statusDrawable);
        vseek_brightness.getProgressDrawable().setBounds(rect);

        // The thumb is an oval of the width_12 dimension on both axes, filled with the theme thumb
        // colour.
        GradientDrawable thumbColor = new GradientDrawable();
        thumbColor.setShape(GradientDrawable.OVAL);
        int width = (int) WAApplication.appResources.getDimension(R.dimen.width_12);
        int height = (int) WAApplication.appResources.getDimension(R.dimen.width_12);
        thumbColor.setSize(width, height);
        thumbColor.setColor(ThemeColors.seekThumbColor);
        vseek_brightness.setThumb(thumbColor);
    }

    /**
     * Resets both dots to the dot002 drawable, then gives the selected one dot001. With position
     * 1, button 1 keeps dot002 and button 2 gets dot001; any position other than 0 or 1 leaves
     * both unselected.
     */
    private void updateDots(int position) {
        if (pagerDrawable1 == null)
            pagerDrawable1 = SkinStrings.getDrawable("light_adjustment_dot002");
        if (pagerDrawable2 == null)
            pagerDrawable2 = SkinStrings.getDrawable("light_adjustment_dot001");
        if (pagerDrawable1 != null) {
            radio_btn_1.setBackground(pagerDrawable1);
            radio_btn_2.setBackground(pagerDrawable1);
        }

        if (pagerDrawable2 != null) {
            if (position == 0) {
                radio_btn_1.setBackground(pagerDrawable2);
            } else if (1 == position) {
                radio_btn_2.setBackground(pagerDrawable2);
            }
        }
    }

}
