package com.galsaza.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The password typed for a network is filled in again on a later set-up, whichever form of its
 * name the page has: quoted from Android, hex from the speaker's scan, or plain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiPasswordStoreTest {

    @Test
    public void findsThePasswordUnderEveryFormOfTheNetworkName() {
        new WifiPasswordStore(RuntimeEnvironment.getApplication()).savePassword("\"Home Wi-Fi\"", "pa55word");

        WifiPasswordStore store = new WifiPasswordStore(RuntimeEnvironment.getApplication());
        assertEquals("pa55word", store.getPassword("486f6d652057692d4669"));
        assertEquals("pa55word", store.load("Home Wi-Fi"));
        assertEquals("", store.getPassword("Other"));
    }

    @Test
    public void anEmptyPasswordForgetsTheNetwork() {
        WifiPasswordStore store = new WifiPasswordStore(RuntimeEnvironment.getApplication());
        store.savePassword("Home", "pa55word");
        store.save("Home", "");
        assertEquals("", store.getPassword("Home"));
    }
}
