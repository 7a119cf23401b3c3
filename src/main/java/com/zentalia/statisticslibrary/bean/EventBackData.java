/*
 * Gson target for the event-report reply: a count of failed records and one response entry per
 * record. Field names are capitalized to match the reply's keys exactly, since Gson maps keys by
 * field name here.
 */
package com.zentalia.statisticslibrary.bean;

import java.util.List;

public class EventBackData {

    /**
     * Kept as a string, so callers must parse it, for example "0" to 0, before comparing it with a
     * number.
     */
    private String FailedPutCount;
    private List<RequestResponsesBean> RequestResponses;

    public String getFailedPutCount() {
        return FailedPutCount;
    }

    public void setFailedPutCount(String FailedPutCount) {
        this.FailedPutCount = FailedPutCount;
    }

    public List<RequestResponsesBean> getRequestResponses() {
        return RequestResponses;
    }

    public void setRequestResponses(List<RequestResponsesBean> RequestResponses) {
        this.RequestResponses = RequestResponses;
    }

    /**
     * Static, so Gson can create each list element without an enclosing EventBackData instance.
     */
    public static class RequestResponsesBean {

        private String ErrorCode;
        private String ErrorMessage;
        private String RecordId;

        public String getErrorCode() {
            return ErrorCode;
        }

        public void setErrorCode(String ErrorCode) {
            this.ErrorCode = ErrorCode;
        }

        public String getErrorMessage() {
            return ErrorMessage;
        }

        public void setErrorMessage(String ErrorMessage) {
            this.ErrorMessage = ErrorMessage;
        }

        public String getRecordId() {
            return RecordId;
        }

        public void setRecordId(String RecordId) {
            this.RecordId = RecordId;
        }
    }
}
