/*
 * Common base tying the item types to AlbumInfo, with a shared default icon resource id.
 */
package com.galsaza.model.qobuz;

import com.galsaza.model.AlbumInfo;
import com.galsaza.qasplayer.R;

public class QobuzBaseItem extends AlbumInfo {
	public static int defaultIconID = R.drawable.global_images;
	public QobuzBaseItem(){
		
	}
	public AlbumInfo convertAlbums(QobuzBaseItem src){
		return null;
	}
}
