/*
 * Stand-in for FastBle (com.clj.fastble), a Bluetooth LE library no registry serves: only the
 * members this app calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Result of an MTU request. */
public abstract class BleMtuChangedCallback {
    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
