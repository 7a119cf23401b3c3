/*
 * Base for the Bluetooth set-up pages: it logs each page's creation and routes the back action to
 * goBack, which subclasses override along with nextStep.
 */
package com.galsaza.view.pagesmsccontent.easylink.bleconnect;

import android.os.Bundle;

import com.galsaza.action.log.AppLogger;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

public class BleSetupBaseFragment extends BaseLinkFragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment name and "onCreate" are joined with no separator in the log line.
        AppLogger.logInfo("BLE-SETUP", this.getFragmentName() + "onCreate");

    }

    /** Back on a Bluetooth set-up page runs the page's {@link #goBack()}. */
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        goBack();
    }

    /** Leaves the page backwards; pages override it. */
    public void goBack() {
    }

    /** Goes on to the next step; pages override it. */
    public void nextStep() {
    }
}
