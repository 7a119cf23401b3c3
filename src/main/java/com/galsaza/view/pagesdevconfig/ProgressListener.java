package com.galsaza.view.pagesdevconfig;

/**
 * Receives stage and percentage updates from FirmwareUpdater.
 */
public interface ProgressListener {
    /**
     * @param step     upgrade stage; negative values report a failure or a timeout
     * @param progress percentage from 0 to 100
     */
    void onProgress(int step, int progress);
}
