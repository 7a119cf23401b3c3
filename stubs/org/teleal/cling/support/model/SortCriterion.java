/* Stand-in for Cling's SortCriterion, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model;

/** A sort order for Browse, written "+dc:title" or "-dc:title". */
public class SortCriterion {
    private final boolean ascending;
    private final String propertyName;

    public SortCriterion(boolean ascending, String propertyName) {
        this.ascending = ascending;
        this.propertyName = propertyName;
    }

    @Override
    public String toString() {
        return (ascending ? "+" : "-") + propertyName;
    }
}
