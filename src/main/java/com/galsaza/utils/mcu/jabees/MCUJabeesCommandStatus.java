package com.galsaza.utils.mcu.jabees;

/**
 * A status report from the MCU of a Jabees speaker, as MenuSlideNotifier.notifyJabeesMcu takes it.
 */
public class MCUJabeesCommandStatus {
}
