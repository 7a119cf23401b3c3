/*
 * Pairs a fixed key and payload, set only in the constructor, with a mutable value, description
 * and priority. Priority defaults to 0, and value and description stay null until set.
 */
package com.galsaza.model.values;

public class NamedValue {
    String key = "";

    Object payload = "";

    String value;

    String description;

    int priority;

    public NamedValue(String key, Object payload) {
        this.key = key;
        this.payload = payload;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }
}
