package com.galsaza.app;

import java.io.File;
import java.util.List;

import org.lanvalia.mediaserver.audio.d;
import org.lanvalia.mediaserver.audio.f;
import org.lanvalia.mediaserver.e;

class AudioScanThread extends Thread {

    /**
     * Used only for its application context.
     */
    private final WAApplication application;

    AudioScanThread(WAApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        // isLoadingFiles is cleared both after d.a returns and in the callback, whether or not e.a
        // throws.
        d.a(application.getApplicationContext(), null, new f() {
            @Override
            public void a() {
            }

            @Override
            public void a(List<File> files) {
                try {
                    e.a(null);
                } catch (Exception ex) {
                    WAApplication.isLoadingFiles = false;
                    ex.printStackTrace();
                }
                WAApplication.isLoadingFiles = false;
            }
        });
        WAApplication.isLoadingFiles = false;
    }
}
