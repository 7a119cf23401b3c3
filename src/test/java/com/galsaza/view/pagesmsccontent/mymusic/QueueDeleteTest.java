/*
 * Plays Alpha through the shared start, keeps the expected queue, then opens the queue screen
 * through the now-playing screen, deletes Bravo's row and waits until the speaker's queue and the
 * list both match.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccenter.CurrPlayListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue screen, opened from the now-playing screen, lists the speaker's queue; deleting
 * a row removes that song, and no other, on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueDeleteTest extends PhoneSongsStart {

    @Test
    public void deletingAQueueRowRemovesThatSongOnTheSpeaker() throws Exception {
        play("Alpha", 1);
        // A copy of the queue of three; remove(1) takes the int overload and drops the element at
        // index 1, Bravo's URL, leaving Alpha and Charlie.
        List<String> left = new ArrayList<String>(speaker.queueUrls());
        left.remove(1);

        // The mini bar opens the now-playing screen, whose queue button opens the queue screen.
        assertTrue(user.waitFor(10, () -> user.find("Alpha - Ann") != null));
        user.click("Alpha - Ann");
        assertTrue(user.waitFor(5, () -> user.find("Queue") != null));
        user.click("Queue");
        assertTrue(user.waitFor(10, () -> user.top() instanceof CurrPlayListActivity && user.row("vlist", "Bravo") != null));
        View row = user.row("vlist", "Bravo");
        // The delete button is found by its resource name at run time, in the app's package.
        user.click(row.findViewById(row.getResources().getIdentifier("vimg_del", "id", WAApplication.instance.getPackageName())));

        // The speaker's queue must equal the copy: only Bravo's URL gone, the other two still in
        // order.
        assertTrue(user.waitFor(10, () -> left.equals(speaker.queueUrls())));
        assertTrue(user.waitFor(5, () -> user.find("Bravo") == null && user.find("Charlie") != null));
    }
}
