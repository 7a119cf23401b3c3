package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

/**
 * The kind of an MCU message carried by MCUMsgObject; it tells the receiver how to cast the
 * message.
 */
public enum MCUMsgType {
}
