/*
 * Plain section holder; mShowNum starts at -1 and mFeatureList starts as an empty mutable list,
 * ready to append to.
 */
package com.galsaza.model.tidal;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a Tidal browse page: its entries, their kind and how many to show (-1: all).
 */
public class TidalWhatsNewMainItem {
	public int mShowNum = -1;
	public String mTrackType = "";
	public List<TiDalMainBaseItem> mFeatureList = new ArrayList<TiDalMainBaseItem>();
}
