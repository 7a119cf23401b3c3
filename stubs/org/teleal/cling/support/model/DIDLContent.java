/* Stand-in for Cling's DIDLContent and its DIDL-Lite parser, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** The containers and items of a DIDL-Lite document. */
public class DIDLContent {
    private final List<Container> containers = new ArrayList<Container>();
    private final List<Item> items = new ArrayList<Item>();

    public List<Container> getContainers() {
        return containers;
    }

    public List<Item> getItems() {
        return items;
    }

    /** Reads a DIDL-Lite document; a music track's class gives a MusicTrack. */
    public static DIDLContent parse(String xml) throws Exception {
        DIDLContent content = new DIDLContent();
        if (xml == null || xml.trim().isEmpty()) {
            return content;
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String name = localName(e);
            DIDLObject o;
            if ("container".equals(name)) {
                Container c = new Container();
                if (e.hasAttribute("childCount")) {
                    c.setChildCount(Integer.valueOf(e.getAttribute("childCount")));
                }
                content.containers.add(c);
                o = c;
            } else if ("item".equals(name)) {
                String cls = childText(e, "class");
                // Only a music track gets a subclass here; Cling's DIDLParser picks a subclass for
                // many classes, such as audio, video and image items and music albums, and builds
                // containers the same way.
                Item item = cls != null && cls.startsWith(MusicTrack.CLASS) ? new MusicTrack() : new Item();
                content.items.add(item);
                o = item;
            } else {
                continue;
            }
            o.setId(e.getAttribute("id"));
            o.setParentID(e.getAttribute("parentID"));
            for (Node p = e.getFirstChild(); p != null; p = p.getNextSibling()) {
                if (!(p instanceof Element)) {
                    continue;
                }
                Element pe = (Element) p;
                String pn = localName(pe);
                String text = pe.getTextContent().trim();
                if ("title".equals(pn)) {
                    o.setTitle(text);
                } else if ("creator".equals(pn)) {
                    o.setCreator(text);
                } else if ("class".equals(pn)) {
                    o.setClazz(new DIDLObject.Class(text, pe.getAttribute("name")));
                } else if ("searchClass".equals(pn) && o instanceof Container) {
                    ((Container) o).getSearchClasses().add(new DIDLObject.Class(text, pe.getAttribute("name")));
                } else if ("res".equals(pn)) {
                    // Only protocolInfo and the URI are kept here; Cling's parser also reads
                    // resource attributes such as size, duration and bitrate.
                    o.getResources().add(new Res(pe.getAttribute("protocolInfo"), text));
                } else if ("artist".equals(pn)) {
                    o.getProperties().add(new DIDLObject.Property(pn, new PersonWithRole(text, pe.getAttribute("role"))));
                } else {
                    o.getProperties().add(new DIDLObject.Property(pn, text));
                }
            }
        }
        return content;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst(".*:", "");
    }

    private static String childText(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName(n))) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }
}
