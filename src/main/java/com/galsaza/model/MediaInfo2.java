/*
 * Plain holder for a media title, duration and URL, all unset by default.
 */
package com.galsaza.model;

public class MediaInfo2 {
    public String title = null;
    public long duration = 0;
    public String url = null;
}
