/*
 * Saves one speaker service, then a copy built from it with another IP and UUID, and checks that a
 * lookup by the first record returns the second save's IP and UUID.
 */
package com.zentalia.bonjour.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zentalia.bonjour.model.ZentaLiaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * The cache of resolved speakers keeps the latest details of each service name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceDatabaseTest {

    @Test
    public void aSpeakerSeenAgainUnderItsNameKeepsItsNewDetails() {
        ServiceDatabase database = new ServiceDatabase(RuntimeEnvironment.getApplication());
        ZentaLiaService first = new ZentaLiaService.Builder(0, 0, "Kitchen", "_zentalia._tcp", "local.").setIp("127.0.0.1").setPort(8819).setUuid("FF31ED0A").setTime(new Date()).build();
        database.saveService(first);
        // Built from first, so only the IP and UUID differ between the two saves.
        database.saveService(new ZentaLiaService.Builder(first).setIp("127.0.0.2").setUuid("FF31ED0B").build());

        ZentaLiaService kept = database.findService(first);
        assertEquals("127.0.0.2 FF31ED0B", kept.getIp() + " " + kept.getUuid());
    }
}
