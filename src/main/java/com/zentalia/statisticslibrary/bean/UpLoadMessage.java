/*
 * Mirrors the reply's JSON as message plus api.data, read through getters only; every field stays
 * null when its key is missing.
 */
package com.zentalia.statisticslibrary.bean;

import java.util.List;

/**
 * Reply of the log-upload request: short-lived storage credentials, the bucket and key to put the
 * log under, its download address and the metadata keys of the feedback mail.
 */
public class UpLoadMessage {

    private String message;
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
    }

    /**
     * A member of UpLoadMessage, not of ApiBean, so it is named UpLoadMessage.DataBean even though
     * ApiBean holds it.
     */
    public static class DataBean {
        private String id;
        private String cert;
        private String token;
        private String bucketName;
        private String fileKey;
        private String downloadUrl;
        /**
         * Elements keep whatever types the JSON parser gives them, so each must be checked or cast
         * before use.
         */
        private List<Object> S3Metadata;

        public String getId() {
            return id;
        }

        public String getCert() {
            return cert;
        }

        public String getToken() {
            return token;
        }

        public String getBucketName() {
            return bucketName;
        }

        public String getFileKey() {
            return fileKey;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public List<Object> getS3Metadata() {
            return S3Metadata;
        }
    }
}
