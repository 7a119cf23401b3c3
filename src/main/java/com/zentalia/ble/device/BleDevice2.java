/*
 * Plain value for a scanned device: the platform handle, its address, its name and its
 * advertisement text. It has no setters, and the constructor is private, so values come only from
 * the nested Builder.
 */
package com.zentalia.ble.device;

import android.bluetooth.BluetoothDevice;

/**
 * 目标蓝牙设备
 */
public class BleDevice2 {

    /**
     * Stays null when the builder never set it, because build passes every unset field through as
     * null.
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * 设备mac地址
     */
    private String address;

    /**
     * 设备名
     */
    private String name;

    /**
     * 广播的数据
     */
    private String rawData;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getAddress() {
        return address;
    }


    private BleDevice2(String address, BluetoothDevice device, String name, String rawData) {
        this.address = address;
        this.bluetoothDevice = device;
        this.name = name;
        this.rawData = rawData;
    }

    /**
     * 生成BleDevice2对象的builder
     */
    public static class Builder {
        private BluetoothDevice bluetoothDevice;
        private String address;
        private String name;
        private String rawData;

        public Builder setBluetoothDevice(BluetoothDevice bluetoothDevice) {
            this.bluetoothDevice = bluetoothDevice;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setRawData(String rawData) {
            this.rawData = rawData;
            return this;
        }

        /**
         * Unset fields stay null, and nothing checks that address matches bluetoothDevice, so
         * callers such as BleManager.connectByDevice fill in both themselves.
         */
        public BleDevice2 build() {
            return new BleDevice2(address, bluetoothDevice, name, rawData);
        }
    }
}
