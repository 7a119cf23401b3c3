/*
 * Mirrors the registration reply's JSON in nested classes, from reply to api to data. It offers
 * getters only, so it is filled from the parsed JSON and not changed through this class. Each
 * field name must equal its JSON key, e.g. data.streamname and data.amz_target, or the value stays
 * at its default.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * Reply of the app registration: whether to collect, which levels to report, and the stream's
 * endpoint and short-lived credentials with the time they expire (milliseconds since the epoch).
 */
public class DeviceBackData {

    private String message;
    /**
     * Null when the reply has no api object, and getData() can be null likewise, so check both
     * before reading the data.
     */
    private ApiBean api;

    public String getMessage() {
        return message;
    }

    public ApiBean getApi() {
        return api;
    }

    public static class ApiBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            /**
             * Zero when the key is missing.
             */
            private int XZentaliaCollect;
            private String appLevel;
            private String endpoint;
            private String content_type;
            private String amz_target;
            private String streamname;
            private String service;
            private String region;
            private String id;
            private String cert;
            private String token;
            /**
             * A long, because milliseconds since the epoch are far beyond the int range; 0 when
             * the key is missing.
             */
            private long expiration;

            public int getXZentaliaCollect() {
                return XZentaliaCollect;
            }

            public String getAppLevel() {
                return appLevel;
            }

            public String getEndpoint() {
                return endpoint;
            }

            public String getContent_type() {
                return content_type;
            }

            public String getAmz_target() {
                return amz_target;
            }

            public String getStreamname() {
                return streamname;
            }

            public String getService() {
                return service;
            }

            public String getRegion() {
                return region;
            }

            public String getId() {
                return id;
            }

            public String getCert() {
                return cert;
            }

            public String getToken() {
                return token;
            }

            public long getExpiration() {
                return expiration;
            }
        }
    }
}
