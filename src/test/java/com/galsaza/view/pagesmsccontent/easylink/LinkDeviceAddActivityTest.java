package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NoWifiFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The set-up flow's first decision, as the splash starts it: without Wi-Fi it opens the no-Wi-Fi
 * page, with Wi-Fi it goes straight to the search for speakers.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkDeviceAddActivityTest {

    private static Fragment firstPage(String linkLoader) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkDeviceAddActivity.class);
        intent.putExtra("LinkLoader", linkLoader);
        LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    @Test
    public void withoutWifiOpensTheNoWifiPage() {
        Fragment page = firstPage("no wifi");
        assertTrue(String.valueOf(page), page instanceof NoWifiFragment);
    }

    @Test
    public void withWifiOpensTheSpeakerSearch() {
        Fragment page = firstPage("home oncreated");
        assertTrue(String.valueOf(page), page instanceof SearchFragment);
    }
}
