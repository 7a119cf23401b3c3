/* Stand-in for Cling's ActionCallback, the members this app calls. Not the Cling library. */
package org.teleal.cling.controlpoint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Sends one action to its service's control URL as a SOAP request over HTTP, then hands the reply's
 * values to success(ActionInvocation), or a fault or an HTTP error to
 * failure(ActionInvocation, UpnpResponse, String).
 */
public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation invocation;

    protected ActionCallback(ActionInvocation invocation) {
        this.invocation = invocation;
    }

    public ActionInvocation getActionInvocation() {
        return invocation;
    }

    /** Called with the invocation, its output values filled in, when the action succeeded. */
    public abstract void success(ActionInvocation invocation);

    /** Called when the action failed: operation is null when no HTTP reply came. */
    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    /**
     * Cling sends actions through its own protocol and transport layers; this stub builds the SOAP
     * envelope itself and posts it with HttpURLConnection.
     */
    @Override
    public void run() {
        Service service = invocation.getAction().getService();
        String action = invocation.getAction().getName();
        UpnpResponse response = null;
        try {
            StringBuilder body = new StringBuilder();
            body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(action).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
            for (Map.Entry<String, Object> in : invocation.getInputMap().entrySet()) {
                body.append('<').append(in.getKey()).append('>')
                    .append(escape(in.getValue() == null ? "" : in.getValue().toString()))
                    .append("</").append(in.getKey()).append('>');
            }
            body.append("</u:").append(action).append("></s:Body></s:Envelope>");

            HttpURLConnection con = (HttpURLConnection) service.getControlURL().openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            con.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + action + "\"");
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = con.getOutputStream()) {
                out.write(data);
            }
            int status = con.getResponseCode();
            response = new UpnpResponse(status, con.getResponseMessage());
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            String reply = in == null ? "" : read(in);
            con.disconnect();

            Element bodyElement = reply.isEmpty() ? null : soapBody(reply);
            Element first = bodyElement == null ? null : firstChild(bodyElement);
            if (first != null && "Fault".equals(localName(first))) {
                String code = text(first, "errorCode");
                String desc = text(first, "errorDescription");
                invocation.setFailure(new ActionException(code.isEmpty() ? ErrorCode.ACTION_FAILED.getCode() : Integer.parseInt(code), desc));
                failure(invocation, response, "Error: " + desc + " (" + code + ")");
                return;
            }
            if (status >= 300 || first == null) {
                invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "HTTP " + status));
                failure(invocation, response, response.toString());
                return;
            }
            for (Node n = first.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    // Outputs set here are plain strings, while Cling converts each to its
                    // argument's declared datatype.
                    invocation.setOutput(localName(n), n.getTextContent());
                }
            }
            success(invocation);
        } catch (Exception ex) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, String.valueOf(ex), ex));
            failure(invocation, response, "Error: " + ex);
        }
    }

    /** Reports the failure already held by the invocation. */
    protected void failure(ActionInvocation invocation, UpnpResponse operation) {
        ActionException ex = invocation.getFailure();
        failure(invocation, operation, ex == null ? "Error: unknown" : "Error: " + ex.getMessage());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }

    private static Element soapBody(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        NodeList l = doc.getElementsByTagNameNS("*", "Body");
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    private static Element firstChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst(".*:", "");
    }

    private static String text(Element e, String name) {
        NodeList l = e.getElementsByTagNameNS("*", name);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
