package com.galsaza.view.pagesmsccontent.mymusic.search;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galsaza.app.UserDriver;
import com.galsaza.view.pagesmsccontent.mymusic.PhoneSongsStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search from the main menu over the phone's songs: two searches in a row each list the albums
 * that match, the second as well as the first.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchJobTest extends PhoneSongsStart {

    @Test
    public void eachOfTwoSearchesListsItsAlbum() throws Exception {
        user.click(UserDriver.find(user.row("vlist", "Search"), "Search"));
        assertTrue(user.waitFor(5, () -> user.byId("vsearch_box") != null));
        user.click(user.byId("vsearch_box"));
        EditText input = (EditText) user.byId("et_input");
        for (String artist : new String[] {"Ann", "Bob"}) {
            input.setText(artist);
            assertTrue(artist, user.waitFor(5, () -> user.row("list_view_album", "Album of " + artist) != null));
        }
    }
}
