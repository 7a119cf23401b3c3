/*
 * Holds one genre entry with display values and an integer path. Its checked flag starts true, so
 * a new genre starts out selected until code clears it.
 */
package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

public class GenresItem extends QobuzBaseItem {
	public boolean bChecked = true;

	public String id = "";
	public String percent = "";
	public String color = "";
	public String name = "";
	public String slug = "";
	public List<Integer> path = new ArrayList<Integer>();
}
