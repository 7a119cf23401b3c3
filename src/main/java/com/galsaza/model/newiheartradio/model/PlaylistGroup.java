/*
 * Plain holder; label starts empty and items starts as an empty mutable list, ready to append to.
 */
package com.galsaza.model.newiheartradio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled group of playlist entries, shown as one row holding a grid.
 */
public class PlaylistGroup
{
	public String label = "";
	public List<IHeartRadioEntry> items = new ArrayList<>();
}
