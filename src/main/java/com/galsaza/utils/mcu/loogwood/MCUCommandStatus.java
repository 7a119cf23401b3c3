package com.galsaza.utils.mcu.loogwood;

/**
 * A status report from the MCU of a Loogwood speaker, handed to MenuSlideNotifier's observers as
 * the message of a TYPE_LOOGWOOD_MCU notice.
 */
public class MCUCommandStatus {
}
