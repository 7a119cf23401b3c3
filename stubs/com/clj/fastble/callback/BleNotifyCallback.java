/*
 * Stand-in for FastBle (com.clj.fastble), a Bluetooth LE library no registry serves: only the
 * members this app calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Notifications of one characteristic. */
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
