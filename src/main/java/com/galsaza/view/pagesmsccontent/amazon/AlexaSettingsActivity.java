/*
 * Takes its device from a static field that setDeviceItem sets before the activity starts. It then
 * opens LanguageChooseFragment in a frame with the id R.id.vfrag. A DataInfo carries the device
 * and that frame id to the fragment.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * Alexa settings of the device given to setDeviceItem before it starts: the Alexa language.
 */
public class AlexaSettingsActivity extends FragmentActivity {
    /**
     * Static, so it outlives the activity and holds the last device that was set.
     */
    private static DeviceItem deviceItem;

    public static void setDeviceItem(DeviceItem item) {
        deviceItem = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The frame needs this id because the fragment is placed by it and DataInfo.frameId points
        // to it.
        frame.setId(R.id.vfrag);
        setContentView(frame);
        if (deviceItem == null) {
            // Without a device there is nothing to set, so the activity closes at once.
            finish();
            return;
        }
        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would stack two.
        if (savedInstanceState == null) {
            DataInfo info = new DataInfo();
            info.deviceItem = deviceItem;
            info.frameId = R.id.vfrag;
            LanguageChooseFragment fragment = new LanguageChooseFragment();
            fragment.setDataInfo(info);
            FragmentNavigator.replaceFragment(this, R.id.vfrag, fragment, false);
        }
    }
}
