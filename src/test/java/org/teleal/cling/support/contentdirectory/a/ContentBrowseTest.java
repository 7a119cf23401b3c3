package org.teleal.cling.support.contentdirectory.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.model.DidlEntry;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A page of a media server's folder is browsed with the ContentDirectory Browse action: folders
 * come first, then the items by track number; a refused browse reports the server's error.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentBrowseTest {
    private static final String TYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";
    private HttpServer server;
    private String request;
    private String soapAction;

    private Service serve(final int code, final String reply) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cd/control", exchange -> {
            soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                buf.write(b);
            }
            request = buf.toString("UTF-8");
            byte[] body = ("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<s:Body>" + reply + "</s:Body></s:Envelope>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        return new Service(TYPE, "urn:upnp-org:serviceId:ContentDirectory", new URL(base + "/cd/control"));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String item(String id, String title, String cls, String track) {
        return "<item id=\"" + id + "\" parentID=\"0\" restricted=\"1\"><dc:title>" + title + "</dc:title>"
                + "<upnp:class>" + cls + "</upnp:class>"
                + (track == null ? "" : "<upnp:originalTrackNumber>" + track + "</upnp:originalTrackNumber>")
                + "<res protocolInfo=\"http-get:*:audio/mpeg:*\">http://127.0.0.1/" + id + ".mp3</res></item>";
    }

    /** Browses the root folder from entry 50 on through the app's runner and waits for the answer. */
    private static Object[] browse(Service service) throws Exception {
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        Container root = new Container();
        root.a("0");
        new ControlPoint(null).a(new b(service, 50, 50, root) {
            @Override
            public void a(ArrayList<DidlEntry> entries) {
                result[0] = entries;
                done.countDown();
            }

            @Override
            public void a(org.teleal.cling.model.action.c invocation, UpnpResponse operation, String defaultMsg) {
                result[0] = defaultMsg;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void folderPageListsFoldersThenTracksInOrder() throws Exception {
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + item("t2", "Second", "object.item.audioItem.musicTrack", "2")
                + "<container id=\"c1\" parentID=\"0\" childCount=\"4\"><dc:title>Albums</dc:title>"
                + "<upnp:class>object.container.storageFolder</upnp:class></container>"
                + item("t1", "First", "object.item.audioItem.musicTrack", "1")
                + item("n1", "Note", "object.item.audioItem", null)
                + "</DIDL-Lite>";
        Service service = serve(200, "<u:BrowseResponse xmlns:u=\"" + TYPE + "\"><Result>" + escape(didl)
                + "</Result><NumberReturned>4</NumberReturned><TotalMatches>54</TotalMatches><UpdateID>1</UpdateID>"
                + "</u:BrowseResponse>");
        List<DidlEntry> entries = (List<DidlEntry>) browse(service)[0];

        assertEquals("\"" + TYPE + "#Browse\"", soapAction);
        assertTrue(request.contains("<ObjectID>0</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag>"));
        assertTrue(request.contains("<StartingIndex>50</StartingIndex><RequestedCount>50</RequestedCount>"));
        assertEquals(4, entries.size());
        assertTrue(entries.get(0).isContainer());
        assertEquals("Albums", entries.get(0).asContainer().c());
        assertEquals("Note", entries.get(1).asItem().c());
        assertEquals("First", entries.get(2).asItem().c());
        assertEquals("Second", entries.get(3).asItem().c());
        assertEquals("http://127.0.0.1/t1.mp3", entries.get(2).asItem().g().get(0).a());
    }

    @Test
    public void refusedBrowseReportsServerError() throws Exception {
        Service service = serve(500, "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>701</errorCode>"
                + "<errorDescription>No such object</errorDescription></UPnPError></detail></s:Fault>");
        String message = (String) browse(service)[0];
        assertTrue(message, message.contains("No such object") && message.contains("701"));
    }
}
