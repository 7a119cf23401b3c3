package com.galsaza.view.pagesmsccontent.mymusic.search;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galsaza.app.UserDriver;
import com.galsaza.view.pagesmsccontent.mymusic.PhoneSongsStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Search from the main menu over the phone's songs: two searches in a row each list the albums
 * that match, the second as well as the first, with the album's name in sight.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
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
            // Laid out, the name lies within the list's height, not below it.
            View list = user.byId("list_view_album");
            assertTrue(artist, user.waitFor(5, () -> UserDriver.find(list, "Album of " + artist) != null));
            View name = UserDriver.find(list, "Album of " + artist);
            int[] nameAt = new int[2], listAt = new int[2];
            name.getLocationInWindow(nameAt);
            list.getLocationInWindow(listAt);
            assertTrue(artist, name.getHeight() > 0 && nameAt[1] + name.getHeight() <= listAt[1] + list.getHeight());
        }
    }
}
