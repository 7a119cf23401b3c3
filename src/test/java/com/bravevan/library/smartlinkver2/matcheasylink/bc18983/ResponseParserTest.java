/*
 * Checks ResponseParser on one NOTIFY announcement: the fields it must extract, and null when
 * EASYLINK is 0.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A speaker that joined the network through EasyLink announces its address, uuid and security. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParserTest {

    private static final String ANNOUNCEMENT = "NOTIFY * HTTP/1.1\r\n"
            + "LOCATION: http://192.0.2.7:49152/description.xml\r\n"
            + "SERVER: Linux UPnP/1.0 HTTPS 2.0\r\n"
            + "USN: uuid:FF31ED0A-8B5A-4C1D::upnp:rootdevice\r\n"
            + "EASYLINK: 1\r\n";

    @Test
    public void readsTheSpeakersAddressUuidAndSecurity() {
        // The expected values are LOCATION's host, the part of USN between uuid: and ::, and the
        // SERVER text after UPnP/1.0.
        Map<String, Object> map = ResponseParser.parse(ANNOUNCEMENT);
        assertEquals("192.0.2.7", map.get("IP"));
        assertEquals("FF31ED0A-8B5A-4C1D", map.get("UUID"));
        assertEquals("HTTPS 2.0", map.get("SECURITY_MODE"));
    }

    @Test
    public void ignoresAnnouncementsNotFromEasyLink() {
        // Only the EASYLINK header differs, so this test checks that header alone.
        assertNull(ResponseParser.parse(ANNOUNCEMENT.replace("EASYLINK: 1", "EASYLINK: 0")));
    }
}
