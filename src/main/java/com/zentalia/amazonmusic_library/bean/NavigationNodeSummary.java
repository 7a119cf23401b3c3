/*
 * Holds one read-only description string, a node path or a local key.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * Summary of a child node; its description is the path of the node, or a local key.
 */
public class NavigationNodeSummary {
    private String description;

    public String getDescription() {
        return description;
    }
}
