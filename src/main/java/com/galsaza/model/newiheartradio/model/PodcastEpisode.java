/*
 * Plain episode holder; strings start empty and duration starts at 0, so an episode of unknown
 * length reads as zero seconds long.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * An episode of a podcast. duration is in seconds; stationId is the podcast's id and songId the
 * episode id as the speaker reports it.
 */
public class PodcastEpisode
{
	public String id = "";
	public String episodeId = "";
	public String stationId = "";
	public String songId = "";
	public String title = "";
	public String artist = "";
	public String imageUrl = "";
	public long duration = 0;
}
