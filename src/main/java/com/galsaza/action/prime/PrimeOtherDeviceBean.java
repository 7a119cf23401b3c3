package com.galsaza.action.prime;

import java.util.List;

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
            private GeneralErrorReportsBean generalErrorReports;

            public GeneralErrorReportsBean getGeneralErrorReports() {
                return generalErrorReports;
            }

            public static class GeneralErrorReportsBean {
                private String brief;
                private String explanation;
                private List<OptionsBean> options;

                public String getBrief() {
                    return brief;
                }

                public String getExplanation() {
                    return explanation;
                }

                public List<OptionsBean> getOptions() {
                    return options;
                }

                public static class OptionsBean {
                    private String label;
                    private String uri;

                    public String getLabel() {
                        return label;
                    }

                    public String getUri() {
                        return uri;
                    }
                }
            }
        }
    }
}
