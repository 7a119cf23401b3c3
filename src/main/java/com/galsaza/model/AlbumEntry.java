/*
 * Pairs an album id with an index, and can also carry an AlbumInfo that is attached after
 * construction through setAlbumInfo.
 */
package com.galsaza.model;

public class AlbumEntry {
    public String albumId;

    public int index;

    public AlbumEntry(String id, int index) {
        this.albumId = id;
        this.index = index;
    }

    /**
     * Null until setAlbumInfo is called.
     */
    private AlbumInfo albumInfo;

    public void setAlbumInfo(AlbumInfo info) {
        this.albumInfo = info;
    }

    public AlbumInfo getAlbumInfo() {
        return this.albumInfo;
    }
}
