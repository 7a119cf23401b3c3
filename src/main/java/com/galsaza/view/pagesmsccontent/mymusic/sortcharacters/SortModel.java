/*
 * Holds a list entry's name and its index letter as plain properties with no checks. Serializable
 * lets an entry be saved or passed between components as it is.
 */
package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import java.io.Serializable;

/**
 * A list entry that can be sorted and indexed by letter: its display name and the index letter
 * ("A" to "Z", or "#").
 */
public class SortModel implements Serializable {
    private String name;
    private String sortLatters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLatters() {
        return sortLatters;
    }

    public void setSortLatters(String sortLatters) {
        this.sortLatters = sortLatters;
    }
}
