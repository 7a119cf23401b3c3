/*
 * Adds local-file fields to the shared album record: file id, directory, path, track count, folder
 * and genre, which defaults to "unknown".
 */
package com.galsaza.model.localmusic;

import com.galsaza.model.AlbumInfo;

public class LocalMusicAlbumInfo extends com.galsaza.model.AlbumInfo {
	public int fileId = 0;
	public String firDir = "";
	public String filePath = "";
	public int songNum = 0;
	public String folderName = "";
	public String genre_name = "unknown";
}
