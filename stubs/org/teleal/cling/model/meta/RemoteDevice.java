/* Stand-in for Cling's RemoteDevice, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.meta;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.types.UDN;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A device found on the network, built from its description document. */
public class RemoteDevice extends Device {

    public RemoteDevice(RemoteDeviceIdentity identity, String type, DeviceDetails details) {
        super(identity, type, details);
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return (RemoteDeviceIdentity) super.getIdentity();
    }

    public void addService(Service service) {
        services.add(service);
        service.setDevice(this);
    }

    /** Fetches and reads the description at the URL: the root device and all its services. */
    public static RemoteDevice read(URL location) throws Exception {
        HttpURLConnection con = (HttpURLConnection) location.openConnection();
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        Document doc;
        try (InputStream in = con.getInputStream()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(in);
        } finally {
            con.disconnect();
        }
        Element root = doc.getDocumentElement();
        String base = text(root, "URLBase");
        URL baseURL = base.isEmpty() ? location : new URL(base);
        Element dev = (Element) root.getElementsByTagNameNS("*", "device").item(0);
        RemoteDevice device = new RemoteDevice(new RemoteDeviceIdentity(new UDN(text(dev, "UDN")), location),
                text(dev, "deviceType"),
                new DeviceDetails(text(dev, "friendlyName"), text(dev, "manufacturer"), text(dev, "modelName")));
        // This searches all descendants, so services of embedded devices end up on the root
        // device; Cling gives embedded devices their own services.
        NodeList services = dev.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < services.getLength(); i++) {
            Element s = (Element) services.item(i);
            // Cling also fetches each service's SCPD to learn its actions; this stub reads only
            // type, ID and control URL.
            device.addService(new Service(text(s, "serviceType"), text(s, "serviceId"),
                    new URL(baseURL, text(s, "controlURL"))));
        }
        return device;
    }

    private static String text(Element parent, String name) {
        NodeList l = parent.getElementsByTagNameNS("*", name);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }
}
