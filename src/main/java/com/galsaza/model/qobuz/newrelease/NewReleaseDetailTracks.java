/*
 * Holds one track of a release and turns it into an AlbumInfo for playback, tagged with the Qobuz
 * source type and a wiimu_search URI built from the track id.
 */
package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.utils.SsidUtils;

public class NewReleaseDetailTracks extends QobuzBaseItem {
	public String id = "";
	public String composer_id = "";
	public String composer_name = "";
	public String performers = "";
	public String duration = "";
	public String title = "";
	public String performer_id = "";
	public String performer_name = "";
	public String copyright = "";
	public String media_number = "";
	public String track_number = "";
	public String version = "";
	public boolean purchasable = false;
	public boolean streamable = false;
	public boolean previewable = false;
	public boolean sampleable = false;
	public boolean downloadable = false;
	public boolean displayable = false;
	public String purchasable_at = "";
	public String streamable_at = "";
	public String maximum_sampling_rate = "";
	public String maximum_bit_depth = "";
	public boolean hires = false;

	/**
	 * Reads the argument, not this object. An argument that is not a NewReleaseDetailTracks yields
	 * a fresh AlbumInfo with none of these fields set.
	 */
	@Override
	public AlbumInfo convertAlbums(QobuzBaseItem baseItem) {
		AlbumInfo infoItem = new AlbumInfo();
		if (baseItem instanceof NewReleaseDetailTracks) {
			NewReleaseDetailTracks item = (NewReleaseDetailTracks) baseItem;

			infoItem.title = item.title;
			infoItem.sourceType = "Qobuz";
			if (SsidUtils.isNumeric(item.id)) {
				infoItem.song_id = Long.parseLong(item.id);
			}
			infoItem.playUri = "wiimu_search://" + infoItem.song_id;
		}
		return infoItem;
	}
}
