/*
 * Holds one playlist search result as public fields and converts it into a QobuzPlaylistItem
 * through covert. The three image arrays start with four null slots each. These arrays, along with
 * the tag and genre lists, are handed over by reference.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.playlist.TagsItem;

import java.util.ArrayList;
import java.util.List;

public class SearchPlaylistsItem extends QobuzBaseItem{
    public int local_type = -1;
    public String title = "";

    public String tracks_count = "";

    public String public_at = "";

    public String published_from = "";

    public String published_to = "";

    /**
     * Each of these arrays has four slots whose entries stay null until filled, and nothing here
     * checks their length.
     */
    public String[] images = new String[4];

    public String[] image_150 = new String[4];

    public String[] image_300 = new String[4];

    public boolean is_collaborative = false;

    public String users_count = "";

    public String duration = "";

    public String updated_at = "";

    public boolean is_featured = false;

    public boolean is_public = false;

    public boolean is_published = false;

    public String timestamp_position = "";

    public String description = "";

    public String name = "";

    public String created_at = "";

    public String id = "";

    public String owner_id = "";

    public String owner_name = "";

    /**
     * These are plain strings, unlike the typed tag and genre lists below.
     */
    public List<String> featured_artists = new ArrayList<>();

    public List<TagsItem> mTagsList = new ArrayList<>();

    public List<GenresItem> mGenresList = new ArrayList<>();

    /**
     * Reads only the argument. images, image_150 and image_300 become image_thumbnail, image_small
     * and image_large respectively.
     */
    public QobuzPlaylistItem covert(SearchPlaylistsItem item){
        QobuzPlaylistItem playlistItem = new QobuzPlaylistItem();
        playlistItem.title = item.title;
        playlistItem.tracks_count = item.tracks_count;
        playlistItem.public_at = item.public_at;
        // Arrays and lists are assigned, not copied, so later changes to them show in both
        // objects.
        playlistItem.image_thumbnail = item.images;
        playlistItem.image_small = item.image_150;
        playlistItem.image_large = item.image_300;
        playlistItem.is_collaborative = item.is_collaborative;
        playlistItem.users_count = item.users_count;
        playlistItem.duration = item.duration;
        playlistItem.updated_at = item.updated_at;
        playlistItem.is_featured = item.is_featured;
        playlistItem.is_public = item.is_public;
        playlistItem.description = item.description;
        playlistItem.is_published = item.is_published;
        playlistItem.name = item.name;
        playlistItem.created_at = item.created_at;
        playlistItem.id = item.id;
        playlistItem.owner_id = item.owner_id;
        playlistItem.owner_name = item.owner_name;
        playlistItem.mTagsList = item.mTagsList;
        playlistItem.mGenresList = item.mGenresList;
        // published_from, published_to, timestamp_position and featured_artists have no assignment
        // here and do not reach the playlist item.
        return playlistItem;
    }
}
