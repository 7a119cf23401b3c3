/*
 * Reloads the media server's songs and then starts the server; an exception from either step is
 * printed and does not stop the other.
 */
package com.galsaza.app;

import org.lanvalia.mediaserver.PhoneMediaServer;

class ScanThread extends Thread {

    @Override
    public void run() {
        try {
            PhoneMediaServer.reloadSongs(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            PhoneMediaServer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
