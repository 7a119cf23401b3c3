/*
 * Holds one playlist as public fields, with counts, duration and timestamps kept as strings and
 * tags and genres in lists that start empty.
 */
package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.playlist.TagsItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzPlaylistItem extends QobuzBaseItem{
	public boolean bClickedDel = false;
	
	
	
	public String title = "";
	public String tracks_count = "";
	public String public_at = "";
	/**
	 * Each image array has four slots whose elements start null, so readers must check an entry
	 * before using it.
	 */
	public String[] image_thumbnail = new String[4];
	public String[]   image_small = new String[4];
	public String[]   image_large = new String[4];
	public boolean 	is_collaborative=false;
	public String users_count = "";
	public String   duration= "";
	public String updated_at="";
	public boolean  is_featured=false;
	public boolean is_public = false;
	public String   description = "";
	public boolean  is_published=false;
	public String position="";
	public String  name = "";
	public String created_at ="";
	public String  id="";
	public String owner_id = "";
	public String owner_name="";
	/**
	 * Both lists start empty rather than null, so callers can add to them directly.
	 */
	public List<TagsItem> mTagsList = new ArrayList<TagsItem>();//tags
	public List<GenresItem> mGenresList = new ArrayList<GenresItem>();//genres
	
	public QobuzPlaylistItem(){
		
	}
	
}
