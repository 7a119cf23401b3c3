/*
 * Holds an error report's text and its offered options, each a label and a uri; no field has a
 * setter.
 */
package com.zentalia.amazonmusic_library.bean;

import java.util.List;

/**
 * An error report of the music service: a title, an explanation and the options offered.
 */
public class ErrorReportData {
    private String brief;
    private String explanation;
    /**
     * May be null, so callers check before iterating.
     */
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
