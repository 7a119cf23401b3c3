/*
 * Drives the app from launch with two HTTP-served speakers on loopback addresses, then groups and
 * ungroups them with synthetic drag gestures on the device list. Before launching, the test fakes
 * a connected Wi-Fi network, starts both speakers and points RouterImpl.port at the speakers'
 * discovery port, so the app can find them. close() releases all of that again. Each step is
 * checked from both sides: the adapter's DeviceItem rows, and what each speaker itself reports,
 * either directly or over its HTTP API through slaveList.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.adapter.DeviceListAdapter;
import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.teleal.cling.transport.RouterImpl;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Grouping from the program's start with two stand-in speakers on the home Wi-Fi: one speaker's row
 * dragged onto the other's joins its group, where its own volume slider and Speaker Info are its
 * own, and dragged onto the row under the group plays alone again. The screen is tall enough for
 * both rows and that drop row; native graphics draw the rows' pictures that their words lie on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupDragJobTest {
    /**
     * Saved before any test changes the static port, so close() can restore it for later tests in
     * the same JVM.
     */
    private final int ssdpPort = RouterImpl.port;
    private final UserDriver user = new UserDriver();
    private Speaker pantry;
    private Speaker loft;

    @After
    public void close() {
        // Runs after the test whether it passed or failed, so the multicast lock, both speakers
        // and the global discovery port never carry over into the next test.
        WAApplication.instance.releaseMulticastLock();
        pantry.close();
        loft.close();
        RouterImpl.port = ssdpPort;
    }

    /** The laid-out row of the list showing the text. */
    private static View shown(ListView list, String text) {
        // Only laid-out children are searched, not the adapter's whole list, so a row that is off
        // screen gives null; the tall screen in @Config keeps every row laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (UserDriver.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Long-presses the speaker's name in the list and drags it onto the middle of the target row. */
    private void drag(ListView list, String speaker, View target) throws Exception {
        View name = UserDriver.find(shown(list, speaker), speaker);
        // Starts at the middle of the name view in its own coordinates; the loop then adds each
        // ancestor's top, up to the list, to turn that into list coordinates. For example, a name
        // 40 high, 10 down inside a row whose top is 120, gives y = 20 + 10 + 120 = 150.
        int y = name.getHeight() / 2;
        for (View v = name; v != list; v = (View) v.getParent()) {
            y += v.getTop();
        }
        int x = list.getWidth() / 2;
        // The target is a direct child of the list, so its own top is already in list coordinates.
        int to = target.getTop() + target.getHeight() / 2;
        // Every event carries this same down time, so the list treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The pause between press and move lets the press count as a long press, which is what
        // starts the drag.
        user.pump(1);
        // Moves through the halfway point before reaching the target, instead of jumping straight
        // to it.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
    }

    /** The slave list the stand-in at that address reports. */
    private static String slaveList(String ip) throws Exception {
        // Asks the speaker directly, bypassing the app, and returns the body unparsed so the test
        // can match it as JSON text.
        try (InputStream in = new URL("http://" + ip + "/httpapi.asp?command=multiroom:getSlaveList").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void aSpeakerDraggedOntoAnotherJoinsItsGroupAndDraggedBelowLeavesIt() throws Exception {
        // The phone is on the home Wi-Fi, as the system tells the app.
        ConnectivityManager cm = (ConnectivityManager) WAApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // One connected Wi-Fi NetworkInfo is set both as the Wi-Fi network and as the active one;
        // the broadcast then makes the app's receivers read it again.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        WAApplication.instance.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Both speakers use port 80 on different loopback addresses. They serve their APIs before
        // the port swap and the launch, so discovery during start-up reaches them.
        pantry = new Speaker("Pantry", "127.0.0.1");
        pantry.serveHttpApi(80);
        loft = new Speaker("Loft", "127.0.0.2");
        loft.serveHttpApi(80);
        RouterImpl.port = Speaker.ssdpPort();
        user.launch(3);
        user.passFirstStart();
        ListView list = (ListView) user.byId("vdslv");
        assertTrue(user.waitFor(10, () -> shown(list, "Pantry") != null && shown(list, "Loft") != null));
        // The adapter's own device list, read again in later checks to see the group state the app
        // keeps for each speaker.
        List<DeviceItem> rows = ((DeviceListAdapter) list.getAdapter()).getDevices();

        drag(list, "Loft", shown(list, "Pantry"));
        // Once Pantry lists Loft as its slave, the app asks for a name for the group.
        assertTrue(user.waitFor(20, () -> user.dialog() != null && UserDriver.find(user.dialog(), "Please enter the group name") != null));
        // Cancelling the name dialog still leaves the group formed, as the checks below show on
        // both the speaker and the app side.
        user.clickIn(user.dialog(), "Cancel");
        assertTrue(slaveList("127.0.0.1").contains("\"ip\":\"127.0.0.2\""));
        // On the app side, Loft's item is marked slave and its Router equals Pantry's uuid.
        assertTrue("Pantry".equals(rows.get(0).Name) && "Loft".equals(rows.get(1).Name) && "slave".equals(rows.get(1).pendSlave)
                && rows.get(0).uuid.equals(rows.get(1).Router));
        // The grouped speaker's own Options stands out from its row.
        assertTrue(user.waitFor(5, () -> UserDriver.find(shown(list, "Loft"), "Options") != null));
        assertTrue(UserDriver.readsOnParent((TextView) UserDriver.find(shown(list, "Loft"), "Options")));

        // Its own volume slider, let go at three quarters, sets its volume and not its master's.
        SeekBar volume = shown(list, "Loft").findViewById(R.id.vdevice_select_volseeker);
        // A touch at 75% of the slider's width. Loft's volume must then rise above 30 and match
        // the slider, while Pantry stays at 30.
        UserDriver.touch(volume, volume.getWidth() * 0.75f, volume.getHeight() / 2f);
        assertTrue(user.waitFor(5, () -> loft.volume() > 30 && loft.volume() == volume.getProgress()));
        assertEquals(30, pantry.volume());
        // Its Options open Speaker Info, which shows its own UUID.
        user.click(UserDriver.find(shown(list, "Loft"), "Options"));
        // The UUID row omits the "uuid:" prefix that udn carries, so the prefix is added before
        // comparing.
        assertTrue(user.waitFor(10, () -> user.row("vlist", "UUID") != null
                && loft.udn.equals("uuid:" + ((TextView) user.row("vlist", "UUID").findViewById(R.id.vdesc)).getText())));
        user.back();

        // Lets the list lay itself out again after returning from Speaker Info, before its
        // children are indexed.
        user.pump(1);
        // The row under the group is where a speaker is dropped to play on its own; it shows its hint alone.
        View under = list.getChildAt(list.indexOfChild(shown(list, "Loft")) + 1);
        assertTrue(UserDriver.find(under, "How to switch between solo and multi mode") != null && UserDriver.find(under, "Options") == null);
        drag(list, "Loft", under);
        // Ungrouped means both items are masters with an empty Router; this can take longer than
        // grouping, hence the longest wait.
        assertTrue(user.waitFor(60, () -> rows.stream().filter(d -> "master".equals(d.pendSlave) && "".equals(d.Router)).count() == 2));
        // Pantry's own answer must be exactly an empty slave list.
        assertEquals("{\"slaves\":0,\"slave_list\":[]}", slaveList("127.0.0.1"));
    }
}
