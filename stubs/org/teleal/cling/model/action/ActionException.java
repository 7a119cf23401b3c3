/* Stand-in for Cling's ActionException, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.action;

import org.teleal.cling.model.types.ErrorCode;

/** The failure of an action invocation, with its UPnP error code. */
public class ActionException extends Exception {
    private final int errorCode;

    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ActionException(ErrorCode code, String message) {
        this(code.getCode(), code.getDescription() + ". " + message);
    }

    public ActionException(ErrorCode code, String message, Throwable cause) {
        super(code.getDescription() + ". " + message, cause);
        this.errorCode = code.getCode();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
