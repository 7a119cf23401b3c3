/* Stand-in for Cling's ErrorCode, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.types;

/** UPnP action error codes. */
public enum ErrorCode {
    ACTION_FAILED(501, "Action failed");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
