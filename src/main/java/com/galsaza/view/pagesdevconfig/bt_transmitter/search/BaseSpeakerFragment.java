/*
 * Base fragment for the Bluetooth speaker pages, holding the inflated root view and application
 * resources for subclasses; its Observer update does nothing.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.search;

import android.content.res.Resources;
import android.view.View;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.PresetFragment;

import java.util.Observable;
import java.util.Observer;

public class BaseSpeakerFragment extends PresetFragment implements Observer {
    public View rootView = null;
    public Resources resources = WAApplication.appResources;

    public void update(Observable observable, Object data) {
    }
}
