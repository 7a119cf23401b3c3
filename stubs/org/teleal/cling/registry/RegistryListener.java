/* Stand-in for Cling's RegistryListener, the members this app calls. Not the Cling library. */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;

/** Told when discovery adds a device to the registry or one leaves it. */
public interface RegistryListener {
    /**
     * Cling's listener also has discovery, update and local-device callbacks.
     */
    void remoteDeviceAdded(Registry registry, RemoteDevice device);

    void remoteDeviceRemoved(Registry registry, RemoteDevice device);
}
