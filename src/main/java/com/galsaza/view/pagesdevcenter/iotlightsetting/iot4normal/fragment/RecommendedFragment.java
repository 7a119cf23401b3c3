/*
 * Shows a colour arc seek bar for the current device and logs its progress changes; it sends
 * nothing to the device. A new root view is inflated on each creation. With no last device,
 * initViews stops early and the arc listener is never attached.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.custom_view.ColorArcSeekBar;
import com.galsaza.view.pagesmsccontent.PresetFragment;

/**
 * 推荐模式
 */
public class RecommendedFragment extends PresetFragment {

    ColorArcSeekBar arcSeekBar;
    DeviceItem device;
    private long lastSentTime = 0;
    private long currentTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike its siblings, it never reuses an earlier root view.
        rootView = inflater.inflate(R.layout.frag_iot4normal_recommended, null);
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void initViews() {
        device = WAApplication.instance.lastDevice;
        if (device == null) {
            return;
        }
        arcSeekBar = (ColorArcSeekBar) rootView.findViewById(R.id.arcseekbar);
        arcSeekBar.setOnSeekArcChangeListener(new ColorArcSeekBar.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(ColorArcSeekBar arcSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(ColorArcSeekBar arcSeekBar) {

            }

            @Override
            public void onProgressChanged(ColorArcSeekBar arcSeekBar, int currProgress, boolean fromUser) {
                // Progress is only logged here; the start and stop tracking callbacks do nothing.
                AppLogger.log("MUZO-UIColor_SeekBar", "progress:" + currProgress);
            }
        });
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void applyTheme() {

    }
}
