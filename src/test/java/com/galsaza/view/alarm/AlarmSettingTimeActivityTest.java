package com.galsaza.view.alarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Setting Time: Done sends the picked time to the speaker, and a speaker that can't be reached
 * leaves the screen open with no loading dialog over it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTimeActivityTest {

    @Test
    public void doneWithTheSpeakerGoneClosesTheLoadingDialog() throws Exception {
        DeviceItem item = new DeviceItem();
        item.uuid = "uuid:time-speaker";
        // Nothing listens there, so the speaker's answer is a failure.
        item.IP = "127.0.0.98";
        WAApplication.instance.lastDevice = item;
        // The loading dialog spins without end; with frames paused the looper can go idle.
        ShadowChoreographer.setPaused(true);
        ActivityController<AlarmSettingTimeActivity> page = Robolectric.buildActivity(AlarmSettingTimeActivity.class).setup();
        page.get().findViewById(R.id.vmore).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new UserDriver().waitFor(10, () -> !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(page.get().isFinishing());
        page.pause().stop().destroy();
    }
}
