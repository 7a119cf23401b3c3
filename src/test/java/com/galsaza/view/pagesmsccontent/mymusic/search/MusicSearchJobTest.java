/*
 * Drives the phone-songs search through the `user` driver inherited from PhoneSongsStart. It opens
 * the search page from the main list and types two artist queries in turn, checking that each
 * lists its album fully inside the list's bounds. It then types a broader query and checks that
 * each of two matching rows is the view a tap would reach. The private `at` helper walks the view
 * tree from front to back to find that view, so anything drawn over a row makes the test fail.
 */
package com.galsaza.view.pagesmsccontent.mymusic.search;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galsaza.app.UserDriver;
import com.galsaza.view.pagesmsccontent.mymusic.PhoneSongsStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Search from the main menu over the phone's songs: two searches in a row each list the albums
 * that match, the second as well as the first, with the album's name in sight; of several matches
 * the second row shows too, where a finger finds it, and the hint no more. Text is measured as drawn
 * (native graphics), so rows have their true heights.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class MusicSearchJobTest extends PhoneSongsStart {

    @Test
    public void eachOfTwoSearchesListsItsAlbum() throws Exception {
        user.click(UserDriver.find(user.row("vlist", "Search"), "Search"));
        // The search box appears only once the search page has opened, so the wait comes before
        // the click.
        assertTrue(user.waitFor(5, () -> user.byId("vsearch_box") != null));
        user.click(user.byId("vsearch_box"));
        EditText input = (EditText) user.byId("et_input");
        for (String artist : new String[] {"Ann", "Bob"}) {
            input.setText(artist);
            assertTrue(artist, user.waitFor(5, () -> user.row("list_view_album", "Album of " + artist) != null));
            // Laid out, the name lies within the list's height, not below it.
            View list = user.byId("list_view_album");
            // The list is read anew each round and the name is awaited inside it, so its position
            // is taken after the new results are laid out.
            assertTrue(artist, user.waitFor(5, () -> UserDriver.find(list, "Album of " + artist) != null));
            View name = UserDriver.find(list, "Album of " + artist);
            int[] nameAt = new int[2], listAt = new int[2];
            name.getLocationInWindow(nameAt);
            list.getLocationInWindow(listAt);
            // A worked bound: a list at y=300 with height 1000 ends at 1300, so a name at y=1250
            // with height 60 ends at 1310 and fails, and a zero-height name fails as well.
            assertTrue(artist, name.getHeight() > 0 && nameAt[1] + name.getHeight() <= listAt[1] + list.getHeight());
        }
        input.setText("a");
        // The single letter matches several albums, so the hint must be gone before the rows are
        // probed.
        assertTrue(user.waitFor(5, () -> user.find("Find your favorite music") == null));
        for (String second : new String[] {"Bravo", "Album of Bob"}) {
            assertTrue(second, user.waitFor(5, () -> user.find(second) != null));
            View name = user.find(second);
            int[] at = new int[2];
            name.getLocationInWindow(at);
            View page = (View) user.byId("rl_search_container").getParent();
            // Probes the point half way across the name and one pixel above its bottom edge, its
            // last row inside. The search starts at the parent of the search container, so views
            // drawn over the list are considered.
            View top = at(page, at[0] + name.getWidth() / 2, at[1] + name.getHeight() - 1);
            assertTrue(second + " under " + top, top == name);
        }
    }

    /** The view under root that a finger at that point of the window touches: the last drawn shown one. */
    private static View at(View root, int x, int y) {
        // Children are visited from last to first because later children draw over earlier ones. A
        // view that is not a ViewGroup starts at -1 and skips the loop.
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = ((ViewGroup) root).getChildAt(i);
            int[] at = new int[2];
            child.getLocationInWindow(at);
            if (child.getVisibility() == View.VISIBLE && x >= at[0] && y >= at[1]
                    && x < at[0] + child.getWidth() && y < at[1] + child.getHeight()) {
                // Recurses into the first visible child that holds the point, so the result is the
                // deepest such view. When no child holds the point, root itself is returned.
                return at(child, x, y);
            }
        }
        return root;
    }
}
