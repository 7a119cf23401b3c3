/*
 * Pairs a play-queue source item with its albums; the no-argument constructor leaves both null.
 */
package com.galsaza.model;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class SourceAlbumPair{
	public SourceItemBase sourceItem;
	public List<AlbumInfo> albumInfos;

	public SourceAlbumPair(){
		
	}

	public SourceAlbumPair(SourceItemBase sourceItem,
			List<AlbumInfo> albumInfos) {
		super();
		this.sourceItem = sourceItem;
		this.albumInfos = albumInfos;
	}

}
