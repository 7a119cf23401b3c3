/*
 * Exercises the device list with two local speakers found through discovery. Setup starts both
 * speakers, points discovery at the first one's port, launches the app and waits until both rows
 * show. The tests rename a speaker through its options popup and play a queue on each speaker
 * before pausing both with Pause All. A third test picks an input in the side menu and checks that
 * it stays chosen. Teardown stops the app's services and the multicast lock before closing the
 * speakers.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.transport.RouterImpl;

import java.util.Collections;

/**
 * The device list's jobs from the program's start with two stand-in speakers: a speaker's options
 * popup and its rows, Pause All, and an input chosen in the menu beside the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
    private final int ssdpPort = RouterImpl.port;
    private final UserDriver user = new UserDriver();
    private Speaker pantry;
    private Speaker loft;

    @Before
    public void launch() throws Exception {
        pantry = new Speaker("Pantry", "127.0.0.1");
        pantry.serveHttpApi(80);
        // A second loopback address lets the two speakers serve their HTTP API on the same port
        // 80.
        loft = new Speaker("Loft", "127.0.0.2");
        loft.serveHttpApi(80);
        // Discovery uses the first speaker's port; both rows must still appear before any test
        // runs.
        RouterImpl.port = pantry.ssdpPort();
        user.launch(3);
        user.passFirstStart();
        assertTrue(user.waitFor(10, () -> user.row("vdslv", "Pantry") != null && user.row("vdslv", "Loft") != null));
    }

    @After
    public void close() {
        WAApplication.instance.releaseMulticastLock();
        // The app's services are stopped before the speakers close, so they do not keep polling
        // closed speakers.
        WAApplication.instance.serviceManager.stop();
        pantry.close();
        loft.close();
        RouterImpl.port = ssdpPort;
    }

    /** Taps the options control of the speaker's row and returns the popup it opens. */
    private View options(String speaker) throws Exception {
        View row = user.row("vdslv", speaker);
        // The control's id is resolved by name in the row's own package.
        user.click(row.findViewById(row.getResources().getIdentifier("vmenu_setting_device", "id", row.getContext().getPackageName())));
        // The popup counts as open only once it shows Rename.
        assertTrue(user.waitFor(2, () -> user.popup() != null && UserDriver.find(user.popup(), "Rename") != null));
        return user.popup();
    }

    /** Puts a finger on the middle of the text in its list's row and lifts it. */
    private void tap(String text) throws Exception {
        View shown = user.find(text);
        // The tap starts at the middle of the text view itself.
        int x = shown.getWidth() / 2;
        int y = shown.getHeight() / 2;
        View v = shown;
        // Each parent's offset is added until the list is reached, so the point is in list
        // coordinates. For example, text 100 wide at left 20 in a row at top 300 gives x 70 and y
        // 300 plus half the text's height. The text must sit inside a ListView.
        for (; !(v instanceof ListView); v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        UserDriver.touch(v, x, y);
        user.pump(1);
    }

    @Test
    public void renameFromTheSpeakersOptions() throws Exception {
        user.clickIn(options("Pantry"), "Rename");
        user.pump(1);
        // Bedroom is picked from the rename page's list of names.
        tap("Bedroom");
        user.click("Finish");
        // The new name is read back from the speaker.
        assertTrue(user.waitFor(5, () -> "Bedroom".equals(pantry.name())));
        // The other speaker must keep its name.
        assertEquals("Loft", loft.name());
    }

    /** Plays a one-track queue on the speaker picked in the list, as a song list's tap does. */
    private void playOn(String speaker, Speaker stand) throws Exception {
        // Tapping the row's album area picks that speaker as the target of the queue.
        user.click(user.row("vdslv", speaker).findViewById(R.id.vsong_album));
        SourceItemBase source = new SourceItemBase();
        source.Name = speaker;
        source.Source = "MyMusic";
        AlbumInfo song = new AlbumInfo();
        song.title = "One";
        song.playUri = "http://music.test/1.mp3";
        PlaybackService.playQueue(source, Collections.singletonList(song), 0);
        // The speaker's own transport state shows the queue reached it.
        assertTrue(user.waitFor(5, () -> "PLAYING".equals(stand.transportState())));
    }

    @Test
    public void pauseAllPausesBothSpeakers() throws Exception {
        playOn("Pantry", pantry);
        playOn("Loft", loft);
        TextView pauseAll = (TextView) user.byId("vpauseall");
        // The list checks every 8 s (wall time) whether some speaker plays.
        assertTrue(user.waitFor(60, () -> "Pause All".contentEquals(pauseAll.getText())));

        user.click(pauseAll);
        // Both speakers must report paused, not just the one the list shows first.
        assertTrue(user.waitFor(5, () -> "PAUSED_PLAYBACK".equals(pantry.transportState()) && "PAUSED_PLAYBACK".equals(loft.transportState())));
        user.pump(1);
        // The button label flips back after the pause.
        assertEquals("Play All", pauseAll.getText().toString());
    }

    @Test
    public void anInputChosenInTheMenuStaysChosenAndTheListNamesIt() throws Exception {
        user.click("Back");
        assertTrue(user.waitFor(5, () -> user.find("Search") != null));
        View menu = user.find("Search");
        // The parents are walked up from the Search entry to the adapter view that holds the menu.
        while (!(menu instanceof AdapterView)) {
            menu = (View) menu.getParent();
        }
        // The speaker's inputs join the menu once its status is read; the list is scrolled to its
        // end until the last one shows.
        AdapterView<?> inputs = (AdapterView<?>) menu;
        assertTrue(user.waitFor(10, () -> {
            // Selecting the last position scrolls the menu to its end so the last input gets laid
            // out.
            inputs.setSelection(inputs.getCount() - 1);
            return user.find("Line In2") != null;
        }));
        user.click("Line In2");
        // The speaker's status is read every 2 s: its row stays chosen past the next reading.
        assertFalse(user.waitFor(15, () -> user.row("vlist", "Line In2").findViewById(R.id.vswitchmode).getVisibility() != View.VISIBLE));
        // The device list then names the chosen input.
        assertTrue(user.row("vdslv", "Line In2") != null);
    }
}
