/*
 * Carries a row type and the chosen weekday items. The list starts empty, so the getter returns
 * null only after a null has been set.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The days picked on RateFragment, posted back to the schedule of the given row type.
 */
public class IOT4NormalEventMessage {
    private int type;
    /**
     * A new empty list for each message, so two messages never share a list unless a caller passes
     * the same one to the setter.
     */
    private List<IOT4NormalWeekdayItem> mCurrList = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<IOT4NormalWeekdayItem> getmCurrList() {
        return mCurrList;
    }

    public void setmCurrList(List<IOT4NormalWeekdayItem> mCurrList) {
        this.mCurrList = mCurrList;
    }
}
