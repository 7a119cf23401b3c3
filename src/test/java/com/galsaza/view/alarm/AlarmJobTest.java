/*
 * Runs the whole app through UserDriver against a MediaServer holding one folder with one track
 * and a Speaker with its HTTP API. It points the cling router's static SSDP port at the speaker
 * and restores it afterwards. The test goes from the device list's Options popup to Alarm Clock.
 * It builds a new alarm whose music is picked by browsing the media server, and waits for the list
 * to show it at 07:30 PM. Then it opens that alarm, turns its wheels and expects the single row to
 * read 09:30 AM. Every step waits on what the screen shows next, since discovery, browsing and the
 * speaker's replies come asynchronously.
 */
package com.galsaza.view.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galsaza.app.UserDriver;
import com.galsaza.speaker.MediaServer;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

/**
 * Alarm Clock from the program's start: a speaker's options open its alarms, New Clock takes music
 * from a media server on the home network, and the speaker then lists the new alarm; opened by a
 * tap on its row and changed, it lists it at its new time.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {
    /**
     * The shared static port as it was before the test, for close to restore.
     */
    private final int ssdpPort = RouterImpl.port;
    private final UserDriver user = new UserDriver();
    private Speaker speaker;
    private MediaServer server;

    @After
    public void close() {
        server.close();
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void aNewAlarmIsListedByTheSpeakerAndChangedToANewTime() throws Exception {
        server = new MediaServer("Shelf NAS");
        String folder = server.folder("0", "Morning");
        // The given bytes are the track's content that the server holds.
        server.track(folder, "Sunrise", "Band", "Dawn", "sun".getBytes("UTF-8"));
        speaker = new Speaker("Nursery", "127.0.0.1");
        speaker.serveHttpApi(80);
        // The port is read from the Speaker class, not from this speaker instance.
        RouterImpl.port = Speaker.ssdpPort();
        user.launch(3);
        user.passFirstStart();
        // The speaker's row appears in the device list only once discovery has found it.
        assertTrue(user.waitFor(10, () -> user.row("vdslv", "Nursery") != null));
        View row = user.row("vdslv", "Nursery");
        // The row's settings view is looked up by resource name at runtime, in the row's own
        // package.
        user.click(row.findViewById(row.getResources().getIdentifier("vmenu_setting_device", "id", row.getContext().getPackageName())));
        assertTrue(user.waitFor(2, () -> user.popup() != null && UserDriver.find(user.popup(), "Alarm Clock") != null));
        user.clickIn(user.popup(), "Alarm Clock");
        assertTrue(user.waitFor(5, () -> user.find("New Clock") != null));
        // The alarm list's page, once laid out, fills the screen's width.
        assertTrue(user.waitFor(2, () -> user.byId("alarm_listview").getWidth() > 0));
        // The list's width must match the window's decor view.
        assertEquals(user.top().getWindow().getDecorView().getWidth(), user.byId("alarm_listview").getWidth());
        user.click("New Clock");
        assertTrue(user.waitFor(5, () -> user.find("Done") != null));
        // Done before any music is picked only asks for music.
        user.click("Done");
        user.pump(1);
        // The Music row shows on the laid-out screen at the page's full width.
        View music = user.byId("relative_music");
        assertTrue(music.getGlobalVisibleRect(new Rect()) && music.getWidth() == user.top().getWindow().getDecorView().getWidth());
        user.click(music);
        assertTrue(user.waitFor(5, () -> user.find("Home Music Share") != null));
        user.click("Home Music Share");
        assertTrue(user.waitFor(5, () -> user.find("Shelf NAS") != null));
        user.click("Shelf NAS");
        assertTrue(user.waitFor(5, () -> user.find("Morning") != null));
        user.click("Morning");
        assertTrue(user.waitFor(5, () -> user.find("Sunrise") != null));
        user.click("Sunrise");
        assertTrue(user.waitFor(5, () -> user.find("Done") != null));
        user.click("Done");
        // The child count is checked too, so the ListView has laid out a real row for getChildAt
        // below.
        assertTrue(user.waitFor(10, () -> user.row("alarm_listview", "07:30 PM") != null
                && ((ListView) user.byId("alarm_listview")).getChildCount() > 0));

        // The closed row hides the Delete button under it; a tap on the row opens the alarm, its
        // hour wheel turned two rows on, its AM/PM wheel one row back, and Done save it.
        View alarmRow = ((ListView) user.byId("alarm_listview")).getChildAt(0);
        assertNull(UserDriver.find(alarmRow, "Delete"));
        tap(alarmRow);
        assertTrue(user.waitFor(5, () -> user.find("EDIT CLOCK") != null && user.byId("pickerscrlllview1").getHeight() > 0));
        // A negative count drags upward; with the AM/PM wheel's one row, this turns 07:30 PM into
        // 09:30 AM.
        turn(user.byId("pickerscrlllview1"), -2);
        turn(user.byId("pickerscrlllview"), 1);
        user.click("Done");
        // The save travels to the speaker and the list is read back from it, so this waits longer
        // than the other steps.
        assertTrue(user.waitFor(30, () -> user.row("alarm_listview", "09:30 AM") != null));
        // A single item shows that the edit changed the alarm rather than adding a second one.
        assertEquals(1, ((ListView) user.byId("alarm_listview")).getAdapter().getCount());
    }

    /** Taps the view's left part through the activity, at its place on the screen. */
    private void tap(View view) {
        int[] at = new int[2];
        // The touch is given in screen coordinates, so it goes to the decor view, which hands it
        // on to whatever view lies there.
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 4f;
        float y = at[1] + view.getHeight() / 2f;
        UserDriver.touch(user.top().getWindow().getDecorView(), x, y);
    }

    /** Drags a wheel by the given rows, a fifth of its height each. */
    private static void turn(View wheel, int rows) {
        float y = wheel.getHeight() / 2f;
        // Each row is a fifth of the wheel's height: on a 500-pixel wheel, rows of -2 drags from
        // 250 to 50, 200 pixels upward.
        float to = y + rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up with rising event times make one drag, at x 10 near the wheel's left
        // edge.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }
}
