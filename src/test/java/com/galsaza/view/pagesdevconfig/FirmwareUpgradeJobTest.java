package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.app.UserDriver;
import com.galsaza.qasplayer.R;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

import java.time.Duration;

/**
 * Firmware upgrade from the program's start: the row of a speaker offered a new version shows the
 * update badge, whose prompt's Upgrade opens the upgrade page; the page shows the download and the
 * burn the speaker reports, and then its reboot. Reading a speaker again (after a new SSID) opens
 * the upgrade page that starts at once, which gives up on a speaker that does not come back.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final UserDriver user = new UserDriver();
    private Speaker speaker;

    @After
    public void close() {
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    private View badge() {
        View row = user.row("vdslv", "Hall");
        return row == null ? null : row.findViewById(R.id.vdev_update_new);
    }

    /** Whether the page shows a percent for that stage. */
    private boolean percent(int id) {
        TextView stage = user.top().findViewById(id);
        return stage != null && stage.getText().toString().endsWith("%");
    }

    /** The top of the page's view with that id, in the window. */
    private int top(String id) {
        int[] at = new int[2];
        user.byId(id).getLocationInWindow(at);
        return at[1];
    }

    /** Starts Hall, which offers newer firmware, and the program past its first start. */
    private void launchWithHallOfferingFirmware() throws Exception {
        speaker = new Speaker("Hall", "127.0.0.1");
        speaker.offerFirmware("4.6.500000");
        speaker.serveHttpApi(80);
        RouterImpl.port = Speaker.ssdpPort();
        user.launch(3);
        user.passFirstStart();
    }

    @Test
    public void upgradesToTheOfferedVersion() throws Exception {
        launchWithHallOfferingFirmware();
        assertTrue(user.waitFor(10, () -> badge() != null && badge().getVisibility() == View.VISIBLE));
        user.click(badge());
        assertTrue(user.waitFor(2, () -> user.dialog() != null && UserDriver.find(user.dialog(), "Upgrade") != null));
        user.clickIn(user.dialog(), "Upgrade");

        assertTrue(user.waitFor(20, () -> percent(R.id.id_txt_download_precent)));
        // Each stage's percent stands on its name's line.
        assertTrue(top("id_txt_download_precent") == top("id_txt_download") && top("id_txt_reboot_precent") == top("id_txt_reboot"));
        // The overall wheel shows inside the window.
        View wheel = user.byId("id_progresswheel");
        assertTrue(wheel.getGlobalVisibleRect(new Rect()) && wheel.getHeight() > 0);
        assertTrue(user.waitFor(20, () -> percent(R.id.id_txt_update_precent)));
        assertTrue(user.waitFor(20, () -> percent(R.id.id_txt_reboot_precent)));
    }

    @Test
    public void upgradePageStopsWaitingForASpeakerThatStaysAway() throws Exception {
        launchWithHallOfferingFirmware();
        assertTrue(user.waitFor(10, () -> user.row("vdslv", "Hall") != null));
        user.click(UserDriver.find(user.row("vdslv", "Hall"), "Options"));
        assertTrue(user.waitFor(2, () -> UserDriver.tapRow(user.popup(), "Speaker Info")));
        assertTrue(user.waitFor(5, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "SSID")));
        ((EditText) user.dialog().findViewById(R.id.valias)).setText("Hall 2");
        user.clickIn(user.dialog(), "Confirm");
        assertTrue(user.waitFor(20, () -> user.top() instanceof DeviceForceUpgradeActivity && user.find("Rebooting...") != null));
        speaker.close();
        // Two minutes on, the page says the upgrade failed and stops looking for the speaker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(user.find("Upgrade failed") != null);
        assertTrue(user.waitFor(3, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof FirmwareUpdater.DeviceReadyWaiter)));
    }
}
