package com.galsaza.app;

import org.lanvalia.mediaserver.e;

class ScanThread extends Thread {

    @Override
    public void run() {
        try {
            e.a(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Separate try blocks let the second call run even if the first throws.
        try {
            e.a();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
