package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.List;

/** A ScanListener under the short names its callers use: a() at the start, a(files) at the end. */
public abstract class f implements ScanListener {
    public abstract void a();

    public abstract void a(List<File> files);

    @Override
    public void onScanStart() {
        a();
    }

    @Override
    public void onScanFinished(List<File> files) {
        a(files);
    }
}
