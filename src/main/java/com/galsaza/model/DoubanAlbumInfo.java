/*
 * Adds Douban FM's station, song and like values, all empty strings by default, to the common
 * track info.
 */
package com.galsaza.model;

/**
 * Album info of a Douban FM track: its station, song and whether the user liked it.
 */
public class DoubanAlbumInfo extends AlbumInfo {
    public String StationID = "";
    public String SongID = "";
    public String Songlike = "";
}
