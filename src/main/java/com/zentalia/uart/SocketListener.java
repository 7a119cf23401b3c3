package com.zentalia.uart;

/**
 * Callback contract for a SocketThread connection.
 */
public interface SocketListener {
    void onConnected(SocketThread socket);
    /**
     * code is 1 when opening, connecting, registering or reading the channel fails.
     */
    void onError(Exception e, int code);
    void onData(byte[] data);
}
