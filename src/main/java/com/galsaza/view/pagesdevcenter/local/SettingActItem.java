/*
 * One entry of the settings list: a display title and description, plus a key in mCompareTxt.
 * LocalSettingActivity matches that key against these constants with equals to decide what a tap
 * opens.
 */
package com.galsaza.view.pagesdevcenter.local;

import java.io.Serializable;

public class SettingActItem implements Serializable {
    public String mTitle = "";
    public String mDiscription = "";
    /**
     * Should match one of the constants below; any other value matches no branch in the click
     * handler.
     */
    public String mCompareTxt = "";
    public int mCurrItemType = 0;
    public boolean moreVisible = false;

    public final static String Compare_EULA = "compare eula";
    public final static String Compare_About = "compare about";
    public final static String Compare_Feedback = "compare feedback";
    public final static String Compare_Ver = "compare ver";
    public final static String Compare_FAQ = "compare faq";
    public final static String Compare_Network_Module = "compare network module";
    public final static String Compare_IOT = "compare IOT";
    public final static String Compare_product_support = "product support";




}
