/*
 * Holds the event as a tree of plain beans: result leads to error_report_0, which holds the
 * options list. Only getters are declared, so whatever fills the bean sets the private fields
 * directly.
 */
package com.galsaza.action.prime;

import com.zentalia.amazonmusic_library.bean.ErrorReportData;

import java.util.List;

/**
 * Prime event of the speaker asking for a purchase: its first error report offers the buy link.
 */
public class PrimeEventBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private ErrorReport0Bean error_report_0;

        public ErrorReport0Bean getError_report_0() {
            return error_report_0;
        }

        public static class ErrorReport0Bean {
            private List<OptionsBean> options;

            public List<OptionsBean> getOptions() {
                return options;
            }

            /**
             * This empty subclass gives the list its own element type and keeps every field of the
             * library's option.
             */
            public static class OptionsBean extends ErrorReportData.OptionsBean {
            }
        }
    }
}
