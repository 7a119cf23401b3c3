/*
 * Album holder whose album info object and track list are both created up front, so neither is
 * null even before a reply fills them.
 */
package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An album as Qobuz's album/get returns it: its data and its tracks (NewReleaseDetailTracks).
 */
public class NewReleaseDetailItem extends QobuzBaseItem {
	public NewReleaseDetailAlbumInfoItem mAlbumInfoItem = new NewReleaseDetailAlbumInfoItem();
	public List<QobuzBaseItem> mTracksList = new ArrayList<QobuzBaseItem>();
}
