/*
 * Plain holder; every field, image included, is null until set.
 */
package com.galsaza.model.rhapsody;

/**
 * A Napster radio station.
 */
public class RhapsodyStation {
	public String stationId;
	public String name;
	public String title;
	public String artistName;
	public RhapsodyImage image;
}
