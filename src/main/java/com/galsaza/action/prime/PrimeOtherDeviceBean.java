/*
 * Holds the event as plain beans: requestURL sits at the top, and the report sits two levels down,
 * because result.generalErrorReports wraps a second generalErrorReports. Only getters are
 * declared, so whatever fills the bean sets the private fields directly.
 */
package com.galsaza.action.prime;

import com.zentalia.amazonmusic_library.bean.ErrorReportData;

/**
 * Prime event of the speaker saying another device is playing: a report with options to take
 * the playback over, and the URL the chosen option is sent to.
 */
public class PrimeOtherDeviceBean {
    private String requestURL;
    private ResultBean result;

    public String getRequestURL() {
        return requestURL;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private GeneralErrorReportsBeanX generalErrorReports;

        public GeneralErrorReportsBeanX getGeneralErrorReports() {
            return generalErrorReports;
        }

        public static class GeneralErrorReportsBeanX {
            /**
             * This field has the same key as its enclosing field, one level deeper. Callers reach
             * the report through getResult().getGeneralErrorReports().getGeneralErrorReports().
             */
            private GeneralErrorReportsBean generalErrorReports;

            public GeneralErrorReportsBean getGeneralErrorReports() {
                return generalErrorReports;
            }

            /** An error report of the music service, as {@link ErrorReportData} reads it. */
            public static class GeneralErrorReportsBean extends ErrorReportData {
            }
        }
    }
}
