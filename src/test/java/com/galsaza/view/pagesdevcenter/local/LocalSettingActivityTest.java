/*
 * Builds the app's settings screen and taps each of its two rows in turn. After each tap it checks
 * which fragment fills the content area. It pops the back stack between taps so the second tap
 * starts again from the bare list.
 */
package com.galsaza.view.pagesdevcenter.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.qasplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own settings: the screen lists the version and the feedback rows, and a tap on each
 * opens its page over the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingActivityTest {

    @Test
    public void eachRowOpensItsPage() {
        LocalSettingActivity activity = Robolectric.buildActivity(LocalSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.vlist);
        // Idling lets the list lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildCount counts laid-out rows, which here are both of the rows.
        assertEquals(2, list.getChildCount());

        // The second row opens the feedback page.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.vcontent);
        assertTrue(String.valueOf(page), page instanceof FeedbackNewFragment);

        // Popped immediately so the first row's tap does not stack on top of the feedback page.
        activity.getSupportFragmentManager().popBackStackImmediate();
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.getSupportFragmentManager().findFragmentById(R.id.vcontent);
        // The first row opens the about page.
        assertTrue(String.valueOf(page), page instanceof AboutFragment);
    }
}
