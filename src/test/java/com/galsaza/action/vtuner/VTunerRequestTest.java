package com.galsaza.action.vtuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * A vTuner directory page is read into folder and station items, typed fields converted and
 * entries of other kinds left out.
 */
@RunWith(RobolectricTestRunner.class)
public class VTunerRequestTest {

    @Test
    @SuppressWarnings("unchecked")
    public void directoryReadsIntoFoldersAndStations() throws Exception {
        final String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/setupapp/p1/asp/browsexml/navXML.asp", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListOfItems>\n"
                    + "  <ItemCount>3</ItemCount>\n"
                    + "  <Item>\n    <ItemType>Dir</ItemType>\n    <Title>Europe</Title>\n"
                    + "    <UrlDir>http://127.0.0.1/eu</UrlDir>\n    <DirCount>12</DirCount>\n  </Item>\n"
                    + "  <Item>\n    <ItemType>Previous</ItemType>\n    <Title>Back</Title>\n  </Item>\n"
                    + "  <Item>\n    <ItemType>Station</ItemType>\n    <StationId>123456789012</StationId>\n"
                    + "    <StationName>Radio One</StationName>\n    <StationUrl>http://127.0.0.1/s.m3u</StationUrl>\n"
                    + "    <Relia>x</Relia>\n    <HasSchedule>1</HasSchedule>\n  </Item>\n"
                    + "</ListOfItems>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        VTunerUrls.host = "http://127.0.0.1:" + server.getAddress().getPort();
        VTunerUrls.partnerId = "p1";
        final Object[] result = new Object[1];
        VTunerRequest.requestList(VTunerUrls.getPrimaryUnpagedUrl() + "&mac=ab", new VTunerCallback() {
            @Override
            public void onDataLoaded(List<VTunerBaseItem> items) {
                result[0] = items;
            }

            @Override
            public void onError(Throwable throwable) {
                result[0] = throwable;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop(0);

        assertEquals("gofile=LocationLevelOne&mac=ab", query[0]);
        List<VTunerBaseItem> items = (List<VTunerBaseItem>) result[0];
        assertEquals(2, items.size());
        VTunerDirItem dir = (VTunerDirItem) items.get(0);
        assertEquals("Europe", dir.Title);
        assertEquals("http://127.0.0.1/eu", dir.UrlDir);
        assertEquals(12, dir.DirCount);
        VTunerStationItem station = (VTunerStationItem) items.get(1);
        assertEquals(123456789012L, station.StationId);
        assertEquals("Radio One", station.StationName);
        assertEquals(0, station.Relia);
        assertTrue(station.HasSchedule);
    }
}
