/*
 * Pairs a message type with a payload object, set in the constructor and read through getters
 * only, since no setters exist.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

import java.io.Serializable;

public class MCUMsgObject implements Serializable {

    MCUMsgType type;
    Object message;

    public MCUMsgObject(MCUMsgType type, Object message){
        this.type = type;
        this.message = message;
    }

    public MCUMsgType getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }
}
