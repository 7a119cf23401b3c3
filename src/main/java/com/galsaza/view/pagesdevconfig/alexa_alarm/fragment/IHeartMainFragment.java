/*
 * Hosts the iHeartRadio choice for an alarm. When made visible, it shows a header with Recently
 * and Favorites tabs that swap child fragments in R.id.viheart_content; otherwise it replaces
 * R.id.vfrag with the iHeartRadio index page. The view is inflated once and cached, so getListView
 * and the visible flag are read only on the first onCreateView. Tab changes post message 1 or 2 to
 * handler, which does the switch, and onPause clears any pending switch.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioIndexFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import config.ThemeColors;

public class IHeartMainFragment extends AlexaAlarmBaseFragment {
    /**
     * Takes effect only if called before the view is first created, because getListView reads the
     * flag once.
     */
    public void setVisible(boolean v) {
        visible = v;
    }

    View  headerView;
    View     radioLayout;
    TextView titleView;
    Button   backButton;
    Button   moreButton;
    RadioGroup radioGroup;
    RadioButton recentlyButton;
    RadioButton favoritesButton;
    DeviceItem device;
    private View rootView7;
    boolean visible = false;
    IHeartRecentFragment recentlyFragment;
    IHeartFavoritesFragment favoritesFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getListView must run before getGridView, which attaches listeners to the views
        // getListView looks up.
        if (rootView7 == null) {
            rootView7 = inflater.inflate(R.layout.frag_alarm_iheart_main, null);
            getListView();
            getGridView();
            refreshTheme();
        }
        return rootView7;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a tab switch that is still queued, so it cannot run while the page is paused.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void getListView() {
        headerView = rootView7.findViewById(R.id.vheader);
        radioLayout = rootView7.findViewById(R.id.radiobtns_layout);
        titleView = rootView7.findViewById(R.id.vtitle);
        backButton = rootView7.findViewById(R.id.vback);
        moreButton = rootView7.findViewById(R.id.vmore);
        radioGroup = rootView7.findViewById(R.id.radiogroup);
        recentlyButton = rootView7.findViewById(R.id.radio_one);
        favoritesButton = rootView7.findViewById(R.id.radio_two);
        titleView.setText("iHeartradio".toUpperCase());
        recentlyButton.setText(SkinStrings.getString("Recently").toUpperCase());
        favoritesButton.setText(SkinStrings.getString("Favorites").toUpperCase());
        recentlyButton.setTextColor(SkinStrings.getColor(ThemeColors.selectedTextColor, ThemeColors.normalTextColor));
        favoritesButton.setTextColor(SkinStrings.getColor(ThemeColors.selectedTextColor, ThemeColors.normalTextColor));
        initPageView(rootView7);

        // Both child fragments are created before any tab can be chosen, because the switch
        // methods use them without null checks.
        initDeezerOptions();

        // Header and tabs start hidden and stay hidden when there is no device or the page is not
        // visible. In the visible case the Recently tab is shown first.
        headerView.setVisibility(View.GONE);
        radioLayout.setVisibility(View.GONE);
        device = WAApplication.instance.lastDevice;
        if (device == null) {
            return;
        }
        deviceUuid = device.uuid;
        if (visible) {
            headerView.setVisibility(View.VISIBLE);
            radioLayout.setVisibility(View.VISIBLE);
            initIHeartRadioOptions();
        } else {
            openAlbum();
        }
    }

    private void initDeezerOptions() {
        if (recentlyFragment == null) {
            recentlyFragment = new IHeartRecentFragment();
        }
        // Each call replaces the child's arguments with a bundle holding one tag entry.
        Bundle bundle = new Bundle();
        bundle.putString("iheart recently tag", "iheart recently tag");
        recentlyFragment.setArguments(bundle);

        if (favoritesFragment == null) {
            favoritesFragment = new IHeartFavoritesFragment();
        }
        Bundle bundle01 = new Bundle();
        bundle01.putString("iheart favorites tag", "iheart favorites tag");
        favoritesFragment.setArguments(bundle01);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void getGridView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                FragmentNavigator.popBackStack(getActivity());
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The switch is posted to handler rather than done inside the listener.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == recentlyButton.getId()) {
                    handler.sendEmptyMessage(1);
                } else if (checkedId == favoritesButton.getId()) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    public void refreshTheme() {
    }

    /**
     * Marks the Recently child visible and then shows it in the content area. openArtist does the
     * same for Favorites, whose setUserVisibleHint recomputes its selection.
     */
    private void initIHeartRadioOptions() {
        recentlyFragment.setUserVisibleHint(true);

        FragmentNavigator.switchFragment(getActivity(), recentlyFragment, R.id.viheart_content);
    }

    private void openArtist() {
        favoritesFragment.setUserVisibleHint(true);

        FragmentNavigator.switchFragment(getActivity(), favoritesFragment, R.id.viheart_content);
    }

    private void openAlbum() {
        // Replaces R.id.vfrag with an index page configured by an IHeartItemInfo that also refers
        // to R.id.vfrag.
        IHeartItemInfo iInfo = new IHeartItemInfo(getActivity(), R.id.vfrag, 1);
        IHeartRadioIndexFragment mFragIndex = new IHeartRadioIndexFragment();
        mFragIndex.setItemInfo(iInfo);
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, mFragIndex, false);
    }

    /**
     * Message 1 shows Recently and message 2 shows Favorites; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initIHeartRadioOptions();
                    break;

                case 2:
                    openArtist();
                    break;
            }
        }
    };
}
