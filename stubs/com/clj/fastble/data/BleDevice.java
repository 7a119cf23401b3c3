/*
 * Stand-in for FastBle (com.clj.fastble), a Bluetooth LE library no registry serves: only the
 * members this app calls. A Bluetooth LE device found by a scan or made from a BluetoothDevice.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device) {
        this(device, 0, new byte[0]);
    }

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        // Null becomes an empty array here, as in the one-argument form; FastBle stores the given
        // array, null included.
        this.scanRecord = scanRecord == null ? new byte[0] : scanRecord;
    }

    /** The Android device. */
    public BluetoothDevice getDevice() {
        return device;
    }

    /** The raw advertisement bytes. */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    /** Signal strength in dBm when found. */
    public int getRssi() {
        return rssi;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public String getName() {
        return device == null ? null : device.getName();
    }
}
