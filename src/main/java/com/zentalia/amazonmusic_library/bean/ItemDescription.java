/*
 * Read-only row of the itemDescriptions table. image is typed, while subtitle, artist and playable
 * are plain Object, so callers must check their runtime type before use.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * One entry of a browse page's itemDescriptions table; references into the other tables start
 * with "#".
 */
public class ItemDescription {
    private String itemLabel;
    private Object subtitle;
    private Object artist;
    private ImageBean image;
    private String navigationNodeSummary;
    private Object playable;

    public String getItemLabel() {
        return itemLabel;
    }

    public Object getSubtitle() {
        return subtitle;
    }

    public Object getArtist() {
        return artist;
    }

    public ImageBean getImage() {
        return image;
    }

    public String getNavigationNodeSummary() {
        return navigationNodeSummary;
    }

    public Object getPlayable() {
        return playable;
    }
}
