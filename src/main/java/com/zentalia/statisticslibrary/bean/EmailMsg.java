/*
 * Keeps the mail as a list of name/value pairs rather than fixed fields, so a reader looks a
 * parameter up by its name; the list is null until filled from JSON.
 */
package com.zentalia.statisticslibrary.bean;

import java.util.List;

/**
 * The feedback mail that rides along with a log upload: named parameters such as content, subject
 * and recipients.
 */
public class EmailMsg {

    private List<ParameterBean> parameter;

    public List<ParameterBean> getParameter() {
        return parameter;
    }

    public static class ParameterBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
