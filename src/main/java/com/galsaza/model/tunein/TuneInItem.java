/*
 * Tree node of a directory page. A section holds its entries in children, which starts as an empty
 * mutable list; title and subtext start empty, and the other strings start null.
 */
package com.galsaza.model.tunein;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a TuneIn directory page: a link to another page, a playable station ("audio"), or
 * a section whose entries are in children.
 */
public class TuneInItem {

    public String title = "";
    /** "link", "audio", or null for a section */
    public String type;
    public String url;
    public String key;
    /** a logo URL, or a skin drawable name for the custom URL entry */
    public String image;
    public String subtext = "";
    public String guideId;
    public List<TuneInItem> children = new ArrayList<TuneInItem>();
}
