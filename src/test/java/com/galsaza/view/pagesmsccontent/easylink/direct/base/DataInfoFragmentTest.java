/*
 * Hosts a DataInfoFragment on a back stack above a placeholder page in a bare FragmentActivity,
 * marks it as opened from the set-up flow, presses its Prev handler, and checks that the back
 * stack empties while the host stays open.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page opened from the set-up flow: Prev goes back one page and keeps the set-up open. */
@RunWith(RobolectricTestRunner.class)
public class DataInfoFragmentTest {

    @Test
    public void prevFromTheSetUpFlowGoesBackOnePage() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FragmentManager pages = host.getSupportFragmentManager();
        // The placeholder gives the replaced page something underneath to return to.
        pages.beginTransaction().add(android.R.id.content, new Fragment()).commitNow();
        DataInfoFragment page = new DataInfoFragment();
        page.setFromEasylink(true);
        pages.beginTransaction().replace(android.R.id.content, page).addToBackStack(null).commit();
        // Runs the queued commit now, so the page is attached before Prev.
        pages.executePendingTransactions();

        page.onPrevClicked();
        // Lets any work Prev queued on the main looper run before checking; the back stack should
        // fall from one entry to zero.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pages.getBackStackEntryCount());
        assertFalse(host.isFinishing());
    }
}
