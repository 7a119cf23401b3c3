/*
 * Built with the stream name, then given its list of records through setRecords before it is
 * turned into JSON.
 */
package com.zentalia.statisticslibrary.bean;

import java.util.List;
import java.util.UUID;

/**
 * Body of a stream put: the stream's name and its records, each one Base64 data with a partition
 * key. Field names match the JSON keys.
 */
public class UpEventBean {

    private String StreamName;
    private List<RecordsBean> Records;

    public UpEventBean(String streamName) {
        this.StreamName = streamName;
    }

    public void setRecords(List<RecordsBean> records) {
        this.Records = records;
    }

    public static class RecordsBean {
        /**
         * setData stores the text as given, so it must already be Base64.
         */
        private String Data;
        /**
         * A fresh random UUID for each record, made when the record is created.
         */
        private String PartitionKey = UUID.randomUUID().toString();

        public void setData(String data) {
            this.Data = data;
        }
    }
}
