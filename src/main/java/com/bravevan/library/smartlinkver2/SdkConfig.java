package com.bravevan.library.smartlinkver2;

import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;

/** Settings of the link SDK shared by its parts. */
public class SdkConfig {
    /** Kind of speaker the running session looks for. */
    public static ProductType productType = ProductType.MAINMUZO;
}
