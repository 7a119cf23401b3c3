/*
 * Single-method listener that FirmwareCheckAction.check calls once per check.
 */
package com.galsaza.action.firmwarecheck;

/**
 * Told on the main thread whether the speaker found a newer firmware to install.
 */
public interface FirmwareCheckCallback {
    void onResult(boolean hasNewFirmware);
}
