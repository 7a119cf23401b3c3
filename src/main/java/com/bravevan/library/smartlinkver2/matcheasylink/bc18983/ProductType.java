/*
 * The selected value lives in SdkConfig.productType, which starts as MAINMUZO.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

/** Which speakers' announcements a link session accepts. */
public enum ProductType {
    MAINMUZO,
    ALIBABA,
    LOCAL_TESTER
}
