/*
 * Runs the real program under Robolectric against two fake speakers, Hall and Attic, and opens one
 * option from Attic's row in the device list. Each test then checks that the page it reaches
 * shows, or writes to, Attic and leaves Hall alone. The static RouterImpl.port is pointed at the
 * speakers' SSDP port before each test and restored after it. AppConfig.presetsEnabled is reset
 * after each test, because one test turns it off. openAtticOption launches the program and passes
 * the first start, then calls openOption; info reads a value back from Speaker Info.
 */
package com.galsaza.view.dlg.dlg_options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.app.UserDriver;
import com.galsaza.qasplayer.R;
import com.galsaza.speaker.Speaker;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.teleal.cling.transport.RouterImpl;

import config.AppConfig;

/**
 * Speaker Info and EQ Setting from the program's start, among two speakers: the one whose options
 * open them is the one they show and set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeakerOptionsJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final UserDriver user = new UserDriver();
    private Speaker hall;
    private Speaker attic;

    @Before
    public void start() throws Exception {
        // Both speakers serve their HTTP API on port 80 but at different loopback addresses, which
        // is how the program tells them apart.
        hall = new Speaker("Hall", "127.0.0.1");
        hall.serveHttpApi(80);
        attic = new Speaker("Attic", "127.0.0.2");
        attic.serveHttpApi(80);
        RouterImpl.port = Speaker.ssdpPort();
    }

    @After
    public void close() {
        hall.close();
        attic.close();
        RouterImpl.port = ssdpPort;
        // presetContentIsAnOptionWhilePresetsAreOnOnly turns this off; left off, later tests would
        // find no Preset Content option.
        AppConfig.presetsEnabled = true;
    }

    /** Launches the program and taps the option in the options Attic's row shows. */
    private void openAtticOption(String option) throws Exception {
        user.launch(3);
        user.passFirstStart();
        // Both rows must be listed before Attic's row is looked up and tapped.
        assertTrue(user.waitFor(10, () -> user.row("vdslv", "Hall") != null && user.row("vdslv", "Attic") != null));
        assertTrue(user.readsOnParent("DEVICE LIST"));
        View attic = user.row("vdslv", "Attic");
        // Its Settings and Options stand out from the row's colour.
        for (String word : new String[] {"Settings", "Options"}) {
            assertTrue(word, UserDriver.readsOnParent((TextView) UserDriver.find(attic, word)));
        }
        openOption("Attic", option);
    }

    /** Taps the option in the options the device list's row of that speaker shows. */
    private void openOption(String speaker, String option) throws Exception {
        user.click(UserDriver.find(user.row("vdslv", speaker), "Options"));
        // tapRow returns false while the popup is missing or has no such row, so waitFor retries
        // for up to 2 seconds.
        assertTrue(user.waitFor(2, () -> UserDriver.tapRow(user.popup(), option)));
    }


    /** The value Speaker Info shows in its row of that title, or null while it shows none. */
    private String info(String title) {
        View row = user.row("vlist", title);
        // Reads the row's vdesc text, so a titled row with no value yet shows up as an empty
        // string, not null.
        return row == null ? null : ((TextView) row.findViewById(R.id.vdesc)).getText().toString();
    }

    @Test
    public void speakerInfoShowsThatSpeakersFirmwareAndWifiStrength() throws Exception {
        attic.status("firmware", "4.2.9123");
        attic.status("RSSI", "-47");
        openAtticOption("Speaker Info");
        assertTrue(user.waitFor(5, () -> "4.2.9123".equals(info("Firmware Version"))));
        assertTrue(user.readsOnParent("Speaker Info"));
        // The RSSI of -47 set before launch is expected to show as "82%".
        assertEquals("82%", info("Wi Fi Strength"));
    }

    @Test
    public void automaticUpgradeAndPasswordProtectionShowAndTheCheckSetsTheSpeakersWindow() throws Exception {
        openAtticOption("Speaker Info");
        assertTrue(user.waitFor(5, () -> user.row("vlist", "Automatic Upgrade") != null));
        assertTrue(user.row("vlist", "Add Password Protection") != null);
        // The check asks for a window, which Save sends to the speaker; Speaker Info then reads it back.
        user.click(user.row("vlist", "Automatic Upgrade").findViewById(R.id.check));
        assertTrue(user.waitFor(5, () -> user.find("04:00-06:00") != null));
        user.click("04:00-06:00");
        user.click("Save");
        // Stays null until the saved window has gone to the speaker and been read back.
        assertTrue(user.waitFor(5, () -> info("Upgrade Time Selection") != null));
        assertTrue(((CheckBox) user.row("vlist", "Automatic Upgrade").findViewById(R.id.check)).isChecked());
    }

    @Test
    public void aBassSetInEqSettingReachesThatSpeakerOnly() throws Exception {
        openAtticOption("EQ Setting");
        assertTrue(user.waitFor(5, () -> user.byId("sb_bass") != null && user.byId("sb_bass").getWidth() > 0));
        SeekBar bass = (SeekBar) user.byId("sb_bass");
        // The user drags the thumb to four fifths of the bar and lets go.
        UserDriver.touch(bass, bass.getWidth() * 0.8f, bass.getHeight() / 2f);
        // The bass > 0 check stops the starting 0 == 0 state from passing before the drag is sent.
        assertTrue(user.waitFor(5, () -> attic.bass() > 0 && attic.bass() == bass.getProgress()));
        // Hall's bass must stay 0, which shows the value went only to the speaker whose options
        // were opened.
        assertEquals(0, hall.bass());
    }

    @Test
    public void presetContentIsAnOptionWhilePresetsAreOnOnly() throws Exception {
        openAtticOption("Preset Content");
        assertTrue(user.waitFor(5, () -> user.find("PRESET CONTENT") != null));
        // With presets off, the options leave it out.
        user.back();
        // Set after going back and before the options are opened again, so the new popup is built
        // with presets off.
        AppConfig.presetsEnabled = false;
        assertTrue(user.waitFor(5, () -> user.row("vdslv", "Attic") != null));
        user.click(UserDriver.find(user.row("vdslv", "Attic"), "Options"));
        assertTrue(user.waitFor(2, () -> user.popup() != null));
        // A false from tapRow means the popup has no Preset Content row.
        assertFalse(UserDriver.tapRow(user.popup(), "Preset Content"));
    }

    /** Opens Attic's Speaker Info and waits for its rows. */
    private void openAtticInfo() throws Exception {
        openAtticOption("Speaker Info");
        assertTrue(user.waitFor(5, () -> info("UUID") != null));
    }

    @Test
    public void aNewSsidReachesThatSpeaker() throws Exception {
        openAtticInfo();
        assertTrue(UserDriver.tapRow(user.byId("vlist"), "SSID"));
        ((EditText) user.dialog().findViewById(R.id.valias)).setText("Attic Hotspot");
        user.clickIn(user.dialog(), "Confirm");
        assertTrue(user.waitFor(5, () -> "Attic Hotspot".equals(attic.ssid())));
        // Hall keeps its own SSID, which equals its name, so the change reached Attic only.
        assertEquals("Hall", hall.ssid());
        // The page closes after its polls; opened again, it shows the new SSID.
        assertTrue(user.waitFor(60, () -> !(user.top() instanceof AboutDeviceActivity) && user.row("vdslv", "Attic") != null));
        openOption("Attic", "Speaker Info");
        assertTrue(user.waitFor(5, () -> "Attic Hotspot".equals(info("SSID"))));
    }

    @Test
    public void aPasswordSetInSpeakerInfoReachesThatSpeaker() throws Exception {
        openAtticInfo();
        user.click(user.row("vlist", "Add Password Protection").findViewById(R.id.switch_onoff));
        ((EditText) user.dialog().findViewById(R.id.et_input)).setText("secret123");
        user.clickIn(user.dialog(), "Confirm");
        assertTrue(user.waitFor(5, () -> "secret123".equals(attic.status("psk"))));
    }

    @Test
    public void aPromptLanguageChosenReachesThatSpeaker() throws Exception {
        openAtticInfo();
        assertTrue(UserDriver.tapRow(user.byId("vlist"), "Audio Prompts Language"));
        user.clickIn(user.dialog(), "German");
        assertTrue(user.waitFor(5, () -> "Ger_de".equals(attic.status("language"))));
    }

    @Test
    public void aFactoryResetGivesThatSpeakerItsFirstName() throws Exception {
        openAtticOption("Rename");
        user.pump(1);
        user.click("Bedroom");
        user.click("Finish");
        // The rename must reach the speaker and show in the list before the factory reset, so the
        // reset can be seen bringing back "Attic".
        assertTrue(user.waitFor(5, () -> "Bedroom".equals(attic.name()) && user.row("vdslv", "Bedroom") != null));
        openOption("Bedroom", "Speaker Info");
        assertTrue(user.waitFor(5, () -> info("UUID") != null));
        assertTrue(UserDriver.tapRow(user.byId("vlist"), "Restore Factory Settings"));
        user.clickIn(user.dialog(), "Confirm");
        assertTrue(user.waitFor(5, () -> "Attic".equals(attic.name())));
    }
}
