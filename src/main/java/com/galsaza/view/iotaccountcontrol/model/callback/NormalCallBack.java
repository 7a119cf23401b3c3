/*
 * Base of every account-service reply. Subclasses add a result field, and the code and message are
 * set by deserializing the reply or through these setters.
 */
package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * A reply of the IoT account service: code "0" is success, message tells why not.
 */
public class NormalCallBack {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
