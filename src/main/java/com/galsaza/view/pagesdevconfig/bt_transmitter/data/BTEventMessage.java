/*
 * Serializable message that pairs an integer pair status with an ad string; the no-argument
 * constructor leaves them at 0 and an empty string.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.io.Serializable;

public class BTEventMessage implements Serializable {
    private int mPairStatus;
    private String ad = "";

    public BTEventMessage() {

    }

    public BTEventMessage(int mPairStatus, String ad) {
        this.mPairStatus = mPairStatus;
        this.ad = ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getAd() {
        return ad;
    }

    public void setPairStatus(int mPairStatus) {
        this.mPairStatus = mPairStatus;
    }

    public int getBTPairStatus() {
        return this.mPairStatus;
    }

    @Override
    public String toString() {
        // For example, status 2 and ad "x" render as {status=2, ad=x}.
        return "{status=" + mPairStatus + ", ad=" + ad + "}";
    }
}
