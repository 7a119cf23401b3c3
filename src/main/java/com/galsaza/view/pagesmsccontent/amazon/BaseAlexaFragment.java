/*
 * setDataInfo and setEasyLinkMode forward to setDeviceInfo and setFromEasylink. Those two do
 * nothing in this class, so a value is kept only by a subclass that overrides them.
 */
package com.galsaza.view.pagesmsccontent.amazon;

/**
 * Base of the Alexa pages shown after signing in. Each page keeps its own device data and
 * set-up flag; the other names the callers use hand on to the page's setters.
 */
public class BaseAlexaFragment extends AlexaThemeFragment {

    public void setDeviceInfo(DataInfo deviceInfo) {
    }

    public void setFromEasylink(boolean fromEasylink) {
    }

    public void setDataInfo(DataInfo dataInfo) {
        setDeviceInfo(dataInfo);
    }

    public void setEasyLinkMode(boolean easyLinkMode) {
        setFromEasylink(easyLinkMode);
    }
}
