package com.galsaza.utils.mcu.youzhuan;

/**
 * A status report from the MCU of a Youzhuan speaker, handed to MenuSlideNotifier's observers as
 * the message of a TYPE_YOUZHUAN_MCU notice.
 */
public class MCUYZHCommandStatus {
}
