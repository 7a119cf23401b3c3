/*
 * Wraps one image uri, which is null until filled.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * An image reference of a browse response.
 */
public class ImageBean {
    private String uri;

    public String getUri() {
        return uri;
    }
}
