/*
 * Immutable pair: the constructor stores both values as given, nulls included, and only the
 * getters read them afterwards.
 */
package com.galsaza.action.feedback;

/**
 * A custom field of the feedback ticket form: its id and its title.
 */
public class CustomField {
    private String id;
    private String title;

    public CustomField(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
