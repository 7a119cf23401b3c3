package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Bass and treble: the page asks the speaker for its levels every few seconds and shows the ones
 * it reports, with the virtual-surround row on the models that have it.
 */
@RunWith(RobolectricTestRunner.class)
public class BassTrebleActivityTest {
    private static final String UUID = "uuid:bass-speaker";

    private ActivityController<BassTrebleActivity> page;

    @After
    public void close() {
        page.pause().stop().destroy();
        CallbackRegistry.getInstance().unregister(UUID);
    }

    /** A speaker of a model with virtual surround, made the current one. */
    private static DeviceItem surroundSpeaker() {
        DeviceItem item = new DeviceItem();
        item.uuid = UUID;
        item.project = "AudioPro_A26";
        WAApplication.instance.lastDevice = item;
        return item;
    }

    @Test
    public void showsTheLevelsTheSpeakerReportsAfterTheOpening() throws Exception {
        DeviceItem item = surroundSpeaker();
        item.IP = "127.0.0.1";
        CallbackRegistry.getInstance().register(UUID, new DeviceService(null, item));
        page = Robolectric.buildActivity(BassTrebleActivity.class).setup();
        SeekBar bass = page.get().findViewById(R.id.sb_bass);

        // The speaker's answer to the page's first request.
        item.bassValue = 3;
        item.vsValue = 2;
        item.bass_trebleResult = "MCU+PAS+B03&";
        for (long end = System.currentTimeMillis() + 10000; bass.getProgress() != 8 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(8, bass.getProgress());
        assertEquals(2, ((SeekBar) page.get().findViewById(R.id.sb_vs)).getProgress());
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.ll_vs).getVisibility());
    }

    @Test
    public void trebleAndSurroundMovedWhileTheSpeakerIsNotReachedKeepThePage() throws Exception {
        DeviceItem item = surroundSpeaker();
        item.bass_trebleResult = "MCU+PAS+B00&";
        page = Robolectric.buildActivity(BassTrebleActivity.class).setup();
        SeekBar treble = page.get().findViewById(R.id.sb_treble);
        SeekBar surround = page.get().findViewById(R.id.sb_vs);
        // The user drags each thumb to four fifths of its bar and lets go.
        for (SeekBar bar : new SeekBar[] {treble, surround}) {
            UserDriver.touch(bar, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
        }
        assertEquals(treble.getProgress() - 5, item.trebleVlue);
        assertEquals(surround.getProgress(), item.vsValue);
    }
}
