/*
 * Serializable data holder for a resolved online service. Its fields start empty or zero, and
 * nsdTxtRecordItem is created up front, so callers can fill its fields without a null check.
 */
package com.galsaza.service.online_service.modle;

import java.io.Serializable;

public class OnlineResolvedServiceInfoItem implements Serializable {
    public String ServiceName = "";
    public String ServiceType = "";
    public long port = 0;
    public String host = "";

    public OnlineTxtRecordItem nsdTxtRecordItem = new OnlineTxtRecordItem();

    public OnlineResolvedServiceInfoItem() {
    }

    @Override
    public String toString() {
        return "ServiceName="+ServiceName + ",ServiceType="+ServiceType + ",port="+port + ",host="+host + "," + nsdTxtRecordItem.toString();
    }
}
