/*
 * Converts each station-entry model (ForYouItem, FavoriteItem, IHeartItem, StationItem,
 * CustomGenreItem, IHeartRadioStation and the search results) into an AlbumInfo. Every convert
 * overload returns null on null input. Otherwise it builds a new instance with title, artist, art
 * URL and presetName, usually fills an IHeartUrls pattern with an id for presetSearchUrl, and
 * stores the source entry in its matching typed field. No convert overload sets StationID,
 * stationType or featuredStationId; parseChildItem copies those three, and AbstractStationMatcher
 * compares StationID.
 */
package com.galsaza.model.newiheartradio.model;

import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.model.AlbumInfo;

public class IHeartRadioAlbumInfo extends AlbumInfo
{
	// ID
	public String StationID = "";
	
	// Type
	public String stationType = "";
	
	// featuredStationId
	public String featuredStationId = "";
	
	// ForYouItem
	public ForYouItem ForYouItem;
	
	// FavoriteItem
	public FavoriteItem FavoriteItem;
	
	// CustomRadioItem
	public CustomGenreItem CustomRadioItem;
	
	// LiveRadioItem
	public IHeartRadioStation LiveRadioItem;
	
	// RecentItem
	public IHeartItem RecentItem;
	
	// StationItem
	public StationItem StationItem;
	
	// SearchStationItem
	public SearchStationItem SearchStationItem;
	
	// SearchArtistItem
	public SearchArtistItem SearchArtistItem;
	
	// SearchSongItem
	public SearchSongItem SearchSongItem;
	
	// SearchPodcastItem
	public SearchPodcastItem SearchPodcastItem;
	
	// presetName
	public String presetName;
	
	// presetSearchUrl
	public String presetSearchUrl;
	
	/**
	 * Copies only the three identifier fields; this instance's title, art, preset data and
	 * source-entry references stay as they were.
	 */
	public void parseChildItem(IHeartRadioAlbumInfo item)
	{
		// ID
		this.StationID = item.StationID;
		
		// Type
		this.stationType = item.stationType;
		
		// featuredStationId
		this.featuredStationId = item.featuredStationId;
	}
	
	
	/**
	 * Picks art and preset URL from item.type with case-sensitive contains checks, testing ARTIST
	 * before LIVE; presetName mirrors the title.
	 */
	public static AlbumInfo convert(ForYouItem item) 
	{
		if(item == null)
		{
			return null;
		}
		
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		// A lower-case type such as "artist" misses both branches and falls to the else, so art
		// comes from item.imageUrl and presetSearchUrl stays null.
		if(item.type.contains("ARTIST"))
		{
			album.albumArtURI = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", item.contentId);	
			album.presetSearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), item.contentId);
		}
		else if(item.type.contains("LIVE"))
		{
			album.albumArtURI = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", item.contentId);
			album.presetSearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), item.contentId);
		}
		else
		{
			album.albumArtURI = item.imageUrl;	
		}
		
		album.title = item.title;
		album.artist = item.subtitle;
		album.ForYouItem = item;
		album.presetName = item.title;
		
		return album;
	}
	
	/**
	 * The type is upper-cased and checked for CR before CT, so "ct" still reaches the show branch.
	 * For CR, stationType then picks artist, track or mood, each keyed by its own id field. A null
	 * type, or a null stationType in the CR branch, throws NullPointerException.
	 */
	public static AlbumInfo convert(FavoriteItem item) 
	{
		if(item == null)
		{
			return null;
		}
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		String _type = item.type;
		String _stationType = item.stationType;
		//type> CT(podcast) ||  CR( category : artist, track, mood)
		if(_type.toUpperCase().contains("CR"))
		{
			// stationType is matched case-sensitively; a CR entry that matches none of the three
			// leaves albumArtURI and presetSearchUrl unassigned.
			if(_stationType.contains("ARTIST"))
			{
				album.albumArtURI = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", item.artistId);
				album.presetSearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), item.artistId);
			}
			else if(_stationType.contains("TRACK"))
			{
				album.albumArtURI = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", item.trackId);
				album.presetSearchUrl = String.format(IHeartUrls.getCreateTrackStationUrl(), item.trackId);
			}
			else if(_stationType.contains("MOOD"))
			{
				album.albumArtURI = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", item.featuredStationId);
				album.presetSearchUrl = String.format(IHeartUrls.getFeaturedStationPlaylistUrl(), item.featuredStationId);
			}
		}
		else if(_type.toUpperCase().contains("CT"))
		{
			album.albumArtURI = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", item.showId);
			album.presetSearchUrl = String.format(IHeartUrls.getCreateShowStationUrl(), item.showId, "");
		}
		else
		{
			// Anything that is neither CR nor CT is treated as a live station keyed by stationId.
			album.albumArtURI = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", item.stationId);
			album.presetSearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), item.stationId);
		}
		
		album.title = item.name;
		album.artist = item.description;
		album.FavoriteItem = item;
		album.presetName = item.name;
		
		return album;
	}
	
	/**
	 * The type is upper-cased and tried in the order ARTIST, MOOD, TRACK, LIVE, TALK_SHOW, and the
	 * first match wins. Every branch keys on contentId except LIVE, which uses stationId. With no
	 * match, presetSearchUrl stays null.
	 */
	public static AlbumInfo convert(IHeartItem item) 
	{
		if(item == null)
		{
			return null;
		}
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		String type = item.type;
		if(type.toUpperCase().contains("ARTIST"))
		{
			album.albumArtURI = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", item.contentId);
			album.presetSearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), item.contentId);
		}
		else if(type.toUpperCase().contains("MOOD"))
		{
			album.albumArtURI = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", item.contentId);
			album.presetSearchUrl = String.format(IHeartUrls.getFeaturedStationPlaylistUrl(), item.contentId);
		}
		else if(type.toUpperCase().contains("TRACK"))
		{
			album.albumArtURI = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", item.contentId);
			album.presetSearchUrl = String.format(IHeartUrls.getCreateTrackStationUrl(), item.contentId);
		}
		else if(type.toUpperCase().contains("LIVE"))
		{
			album.albumArtURI = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", item.stationId);
			album.presetSearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), item.stationId);
		}
		else if(type.toUpperCase().contains("TALK_SHOW"))
		{
			album.albumArtURI = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", item.contentId);
			album.presetSearchUrl = String.format(IHeartUrls.getCreateShowStationUrl(), item.contentId, "");
		}
		
		album.title = item.name;
		album.artist = item.description;
		album.RecentItem = item;
		album.presetName = item.name;
		
		return album;
	}
	
	/**
	 * Art always comes from item.imageUrl; mDevice only matters for featured stations, whose
	 * preset URL also needs that device's profile id.
	 */
	public static AlbumInfo convert(StationItem item, String mDevice) 
	{
		if(item == null)
		{
			return null;
		}
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		album.albumArtURI = item.imageUrl;
		
		String mType = item.type;
		// The checks use lower-cased contains, and "featured" is tested before "live". A type
		// matching neither leaves presetSearchUrl null.
		if(mType.toLowerCase().contains("featured"))
		{
			// The profileId from the manager's user info for this device fills the first
			// placeholder, and stationId fills the second.
			String mProfile = IHeartRadioManager.getInstance().getUserInfo(mDevice).profileId;
			album.presetSearchUrl = String.format(IHeartUrls.getFeaturedStationPlaylistUrl(), mProfile, item.stationId);
		}
		else if(mType.toLowerCase().contains("live"))
		{
			album.presetSearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), item.stationId);
		}
		
		album.title = item.name;
		album.artist = item.description;
		album.StationItem = item;
		album.presetName = item.name;
		
		return album;
	}
	
	/**
	 * Live stations use the logo as art and are keyed by stationId for the preset URL.
	 */
	public static AlbumInfo convert(IHeartRadioStation item) 
	{
		if(item == null)
		{
			return null;
		}
		
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		album.albumArtURI = item.logoUrl;
		album.title = item.name;
		album.artist = item.description;
		album.LiveRadioItem = item;
		album.presetName = item.name;
		album.presetSearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), item.stationId);
		
		return album;
	}
	
	/**
	 * A custom genre item reuses the artist-station URL pattern, filled with item.id.
	 */
	public static AlbumInfo convert(CustomGenreItem item) 
	{
		if(item == null)
		{
			return null;
		}
		
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		album.albumArtURI = item.imageUrl;
		album.title = item.name;
		album.artist = item.description;
		album.CustomRadioItem = item;
		album.presetName = item.name;
		album.presetSearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), item.id);
		
		return album;
	}
	
	/**
	 * Station search results map to the live-station preset URL by stationId.
	 */
	public static AlbumInfo convert(SearchStationItem item) 
	{
		if(item == null)
		{
			return null;
		}
		
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		album.albumArtURI = item.artUrl;
		album.title = item.title;
		album.artist = item.artist;
		album.SearchStationItem = item;
		album.presetName = item.title;
		album.presetSearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), item.stationId);
		
		return album;
	}
	
	/**
	 * Artist search results carry no subtitle, so artist is set explicitly to an empty string.
	 */
	public static AlbumInfo convert(SearchArtistItem item) 
	{
		if(item == null)
		{
			return null;
		}
		
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		album.albumArtURI = item.artUrl;
		album.title = item.title;
		album.artist = "";
		album.SearchArtistItem = item;
		album.presetName = item.title;
		album.presetSearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), item.artistId);
		
		return album;
	}
	
	/**
	 * Song results build a track-station preset from trackId.
	 */
	public static AlbumInfo convert(SearchSongItem item) 
	{
		if(item == null)
		{
			return null;
		}
		
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		album.albumArtURI = item.imageUrl;
		album.title = item.title;
		album.artist = item.artist;
		album.SearchSongItem = item;
		album.presetName = item.title;
		album.presetSearchUrl = String.format(IHeartUrls.getCreateTrackStationUrl(), item.trackId);
		
		return album;
	}
	
	/**
	 * Podcast results map to the show-station preset from showId, the same pattern the CT favorite
	 * and TALK_SHOW recent branches use.
	 */
	public static AlbumInfo convert(SearchPodcastItem item) 
	{
		if(item == null)
		{
			return null;
		}
		
		IHeartRadioAlbumInfo album = new IHeartRadioAlbumInfo();
		album.albumArtURI = item.artUrl;
		album.title = item.title;
		album.artist = item.artist;
		album.SearchPodcastItem = item;
		album.presetName = item.title;
		album.presetSearchUrl = String.format(IHeartUrls.getCreateShowStationUrl(), item.showId, "");
		
		return album;
	}
}
