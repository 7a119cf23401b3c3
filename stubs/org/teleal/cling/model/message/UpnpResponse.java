/* Stand-in for Cling's UpnpResponse, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.message;

/** The HTTP status of a UPnP reply. */
public class UpnpResponse {
    private final int statusCode;
    private final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "(HTTP " + statusCode + ") " + statusMessage;
    }
}
